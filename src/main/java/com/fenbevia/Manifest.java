/*
 * Holds the map-receive permission name as a string constant.
 */
package com.fenbevia;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.fenbevia.permission.MAPS_RECEIVE";
    }
}
