// Stand-in for Google Maps' GoogleMap (the map library needs Google Play services, which does not run here):
// nothing is drawn; it records markers, circles and the camera, and clickMarker is how a test taps a marker.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final SupportMapFragment fragment;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Circle> getCircles() {
        return circles;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update.position;
        handler.post(new Runnable() {
            public void run() {
                if (cameraChangeListener != null)
                    cameraChangeListener.onCameraChange(camera);
            }
        });
    }

    public Projection getProjection() {
        // The map view's size; before it is laid out the map is taken to fill the screen.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        View view = fragment.getView();
        boolean laidOut = view != null && view.getWidth() > 0 && view.getHeight() > 0;
        return new Projection(camera, (laidOut ? view.getWidth() : dm.widthPixels) / dm.density,
                (laidOut ? view.getHeight() : dm.heightPixels) / dm.density);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void clickMarker(Marker marker) {
        // A listener returning false leaves the default: the info window opens and the camera
        // centres on the marker.
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker))
            return;
        marker.showInfoWindow();
        animateCamera(new CameraUpdate(new CameraPosition(marker.getPosition(), camera.zoom)));
    }
}
