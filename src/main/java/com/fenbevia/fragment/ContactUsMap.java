/*
 * Fills the Contact Us vendor view from stored preferences and shows the office on a Google map.
 * initCompo copies the stored address, phone, toll-free and e-mail strings into text views, builds
 * latLng from the stored coordinates, then starts the asynchronous map load. onMapReady later uses
 * that latLng for the marker and the camera.
 */
package com.fenbevia.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
 * Vendor tab of Contact Us: the offices, phone numbers, e-mail and the office on a map
 */
public class ContactUsMap extends Fragment implements OnMapReadyCallback {

    private SupportMapFragment mapFragment;
    private GoogleMap googleMap;
    private LatLng latLng;
    private TextView tvAddress, tvBranchAddress, tvPhone, tvTollFree, tvEmail;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.contact_eco, container, false);
        initCompo(rootView);

        return rootView;
    }

    private void initCompo(View rootView) {

        // Hides the shared progress dialog kept in HomeActivity.DIALOG once this view is built.
        Utils.HideProgress(HomeActivity.DIALOG);
        UtilsPref pref = new UtilsPref(getActivity());

        tvAddress = (TextView) rootView.findViewById(R.id.tvAddress);
        tvBranchAddress = (TextView) rootView.findViewById(R.id.tvBranchAddress);
        tvPhone = (TextView) rootView.findViewById(R.id.tvPhone);
        tvTollFree = (TextView) rootView.findViewById(R.id.tvTollFree);
        tvEmail = (TextView) rootView.findViewById(R.id.tvEmail);

        tvAddress.setText(pref.getEcoAddress());
        tvBranchAddress.setText(pref.getEcoBranchAddress());
        tvPhone.setText(pref.getEcoPhone());
        tvTollFree.setText(pref.getEcoTollFree());
        tvEmail.setText(pref.getEcoEmail());

        // Parsed before the map is requested, so onMapReady has a position. This line sits outside
        // the try, so the stored values must be decimal strings.
        latLng = new LatLng(Double.parseDouble(pref.getEcoLat()), Double.parseDouble(pref.getEcoLong()));
        try {
            initilizeMap();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initilizeMap() {
        // The null check makes the lookup and getMapAsync happen once per fragment instance. The
        // map fragment sits inside this fragment's layout, so the child manager finds it; if it is
        // absent, the exception is caught in initCompo and no map is shown.
        if (mapFragment == null) {
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_icon)));
        // Centres the camera at once, then animates the zoom to level 15.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
    }
}
