/*
 * Callback contract for reporting a selected day as a Calendar plus an index.
 */
package com.fenbevia.interfaces;

import java.util.Calendar;

public interface OnDaySelectListener {
    public void onDaySelect(Calendar date, int index);   // Event interface
}
