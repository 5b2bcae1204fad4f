/*
 * Shows a map of the utility office whose address, help text and coordinates are read from saved
 * preferences, and lets the user ask for directions there from their own position. onCreateView
 * reads those values, asks the child map fragment for its map and builds a fused-location client.
 * onStart and onStop connect and disconnect that client. onMapReady stores the map. onConnected
 * places the office marker and starts location updates, which onLocationChanged copies into the
 * current-position fields. The floating button uses those fields as the start of a directions
 * request.
 */
package com.fenbevia.fragment;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenbevia.HomeActivity;
import com.fenbevia.R;
import com.fenbevia.digicorp.TextView;
import com.fenbevia.utill.Utils;
import com.fenbevia.utill.UtilsPref;

/**
 * The office coordinates live in latitude and longitude, and the device position in
 * latitudeCurrent and longitudecurrent. Both pairs default to 0.0 until they are filled.
 */
public class ContactBescomMap extends Fragment implements View.OnClickListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    SupportMapFragment mapFragment;
    GoogleMap googleMap;
    double latitude, longitude;
    double click_start_lat = 0;
    double click_start_long = 0;
    int resId;
    private FloatingActionButton floatButton;
    private GoogleApiClient mGoogleApiClient;
    private LatLng latLng;
    private TextView tvAddress, tvHelp;
    private LocationManager locationManager;
    private LocationRequest mLocationRequest;
    double longitudecurrent,latitudeCurrent;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.contact_bescom, container, false);
        initCompo(rootView);

        return rootView;
    }

    /**
     * Runs once per view creation, so the preference values are re-read each time the view is
     * rebuilt.
     */
    private void initCompo(View rootView) {

        Utils.HideProgress(HomeActivity.DIALOG);
        floatButton = (FloatingActionButton)rootView.findViewById(R.id.fabMsg);
        floatButton.setOnClickListener(this);

        tvAddress = (TextView)rootView.findViewById(R.id.tvAddress);
        tvHelp = (TextView)rootView.findViewById(R.id.tvHelp);
        tvHelp.setText(new UtilsPref(getActivity()).getUtilityHelp());
        tvAddress.setText(Html.fromHtml(new UtilsPref(getActivity()).getUtilityAddress()));
        tvAddress.setText(new UtilsPref(getActivity()).getUtilityAddress());
        // Double.parseDouble throws NullPointerException on a null value and NumberFormatException
        // on a non-numeric one, so both coordinates must be stored as numeric strings before this
        // screen opens.
        latitude=Double.parseDouble(new UtilsPref(getActivity()).getUtilityLat());
        longitude=Double.parseDouble(new UtilsPref(getActivity()).getUtilityLong());
        latLng = new LatLng(latitude, longitude);
        try {
            // The try keeps a failed map lookup from aborting view creation. An example is
            // findFragmentById returning null, which makes the next call throw. If it fails,
            // googleMap stays null and no marker is drawn.
            initilizeMap();
        }catch (Exception e){
            e.printStackTrace();
        }

        locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);

        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // The maps library throws SecurityException here if location permission has not been
        // granted.
        googleMap.setMyLocationEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting the client makes it call onConnected once the connection is up.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    /**
     * function to load map. If map is not created it will create it for you
     */

    private void initilizeMap() {
        if (!isGooglePlayServicesAvailable()) {

        }
        // The null check makes getMapAsync run only once for this fragment instance. Its callback
        // onMapReady fills googleMap later, not during this call.
        if (mapFragment == null) {

            // The layout must hold a SupportMapFragment with id map inside this fragment's child
            // manager.
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }
    }

    private boolean isGooglePlayServicesAvailable() {
        // On any status other than SUCCESS, the error dialog is shown with request code 0 and
        // false is returned.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (status == ConnectionResult.SUCCESS) {
            return true;
        } else {
            GooglePlayServicesUtil.getErrorDialog(status, getActivity(), 0).show();
            return false;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // getLastLocation can return null when no fix is cached, which is why the assignment below
        // is guarded.
        Location mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        // Updates run while the client is connected: onStop disconnects it, onStart connects again.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        // The map arrives asynchronously in onMapReady. If the client connects before the map is
        // ready, googleMap is still null here and this connection adds no marker.
        if (latLng != null && googleMap!=null) {
           googleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_icon)));
           googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
           // The camera is centred on the office first, then zoomed to level 15 around that
           // centre.
           googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
        }

        if (mCurrentLocation != null) {
             latitudeCurrent = mCurrentLocation.getLatitude();
             longitudecurrent = mCurrentLocation.getLongitude();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {

        // Each update overwrites the current-position fields, so the button always starts
        // directions from the latest fix.
        double lat = location.getLatitude();
        double lon = location.getLongitude();

             latitudeCurrent=lat;
             longitudecurrent=lon;
            LatLng mylatLng = new LatLng(lat, lon);
        click_start_lat = mylatLng.latitude;
            click_start_long = mylatLng.longitude;


    }

    @Override
    public void onClick(View view) {

        // Compares by reference, because this fragment is the click listener only for floatButton.
        if(view==floatButton){

            // The start is the device position and the destination is the office. For example,
            // current 12.9, 77.6 and office 13.0, 77.5 give saddr=12.9,77.6&daddr=13.0,77.5. With
            // no fix yet, the start is 0.0,0.0.
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?saddr="+latitudeCurrent+","+longitudecurrent+"&daddr="+latitude+","+longitude));
            startActivity(intent);
        }
    }
}
