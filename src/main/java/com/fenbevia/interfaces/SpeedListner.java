/*
 * Callback that delivers a selected speed value as a string.
 */
package com.fenbevia.interfaces;

public interface SpeedListner {
    void onSpeedSelect(String speed);
}
