// Plain stand-in for the Google Play services class com.google.android.gms.maps.SupportMapFragment.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

// A fragment whose view draws its GoogleMap plainly: a blank map with the markers at their places.
public class SupportMapFragment extends Fragment {

    private GoogleMap map = new GoogleMap();
    private List<OnMapReadyCallback> pending = new ArrayList<>();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapStateView view = new MapStateView(inflater.getContext(), map);
        map.view = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : pending) {
            callback.onMapReady(map);
        }
        pending.clear();
    }

    @Override
    public void onDestroyView() {
        map.view = null;
        super.onDestroyView();
    }

    // Hands the map over now if the view exists, else once it is created.
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map.view != null) {
            callback.onMapReady(map);
        } else {
            pending.add(callback);
        }
    }

    static class MapStateView extends View {

        private GoogleMap map;
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapStateView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // No tiles are drawn, and the view takes no pan or zoom gestures, so the camera moves
            // only through moveCamera or animateCamera.
            canvas.drawColor(Color.rgb(232, 229, 222));
            CameraPosition camera = map.getCameraPosition();
            // Web Mercator: the world is 256dp wide at zoom 0 and doubles with each zoom step.
            float density = getResources().getDisplayMetrics().density;
            double world = 256 * density * Math.pow(2, camera.zoom);
            double centreX = x(camera.target.longitude, world);
            double centreY = y(camera.target.latitude, world);
            for (MarkerOptions marker : map.getMarkers()) {
                float px = (float) (getWidth() / 2f + x(marker.getPosition().longitude, world) - centreX);
                float py = (float) (getHeight() / 2f + y(marker.getPosition().latitude, world) - centreY);
                Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap(getContext());
                if (icon != null) {
                    // The icon's bottom centre sits on the point.
                    canvas.drawBitmap(icon, px - icon.getWidth() / 2f, py - icon.getHeight(), paint);
                } else {
                    // A marker with no icon becomes a red dot of 6dp radius here, where the
                    // library draws its default pin.
                    paint.setColor(Color.RED);
                    canvas.drawCircle(px, py, 6 * density, paint);
                }
            }
        }

        private static double x(double longitude, double world) {
            return (longitude + 180) / 360 * world;
        }

        private static double y(double latitude, double world) {
            double sin = Math.sin(Math.toRadians(latitude));
            return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        }
    }
}
