// Stand-in for Google Maps' Marker (the map library needs Google Play services, which does not run here):
// a marker the stand-in GoogleMap records, with its position, title and info window.
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private final String title;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
