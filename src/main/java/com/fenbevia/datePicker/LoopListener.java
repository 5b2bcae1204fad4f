/*
 * Single-method callback that receives the int position of a selected item.
 */
package com.fenbevia.datePicker;

public interface LoopListener {
    void onItemSelect(int item);
}
