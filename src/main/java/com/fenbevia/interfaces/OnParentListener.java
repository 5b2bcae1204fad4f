/*
 * Callback that hands a child selection up to its parent as a JSON string.
 */
package com.fenbevia.interfaces;

public interface OnParentListener {
    void onChildSelect(String json);
}
