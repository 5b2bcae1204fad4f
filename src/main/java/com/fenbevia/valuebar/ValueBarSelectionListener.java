package com.fenbevia.valuebar;

/**
 * Told about drags on a ValueBar: while the finger moves, and once it is lifted.
 */
public interface ValueBarSelectionListener {

    void onSelectionUpdate(float val, float maxval, float minval, ValueBar bar);

    void onValueSelected(float val, float maxval, float minval, ValueBar bar);
}
