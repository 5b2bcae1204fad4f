// Plain stand-in for the Google Play services class com.google.android.gms.location.LocationServices.
package com.google.android.gms.location;

public class LocationServices {

    // Only handed to GoogleApiClient.Builder.addApi.
    public static final Object API = new Object();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
