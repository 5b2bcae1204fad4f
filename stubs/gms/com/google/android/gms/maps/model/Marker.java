// Plain stand-in for the Google Play services class com.google.android.gms.maps.model.Marker.
package com.google.android.gms.maps.model;

// What GoogleMap.addMarker returns; the app ignores it, and the map keeps the MarkerOptions.
public class Marker {
}
