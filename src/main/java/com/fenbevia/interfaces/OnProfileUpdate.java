/*
 * Callback with no arguments that signals an update, leaving the reaction to the implementer.
 */
package com.fenbevia.interfaces;

public interface OnProfileUpdate {
    void onUpdate();
}
