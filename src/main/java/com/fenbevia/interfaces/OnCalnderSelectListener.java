/*
 * Callback contract for reporting a chosen calendar date together with an index.
 */
package com.fenbevia.interfaces;

import java.util.Calendar;

public interface OnCalnderSelectListener {
    public void onCalenderSelect(Calendar date, int index);
}
