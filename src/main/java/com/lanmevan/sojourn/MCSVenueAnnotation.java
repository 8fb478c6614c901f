package com.lanmevan.sojourn;

/** A venue as shown on the map: name, centre, radius (m), confirmed or not, with beacons or not. */
public class MCSVenueAnnotation {

    private String title;
    private double radius;
    private double latitude;
    private double longitude;
    private Boolean isActive;
    private boolean hasBeacons;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** A venue without an isConfirmed value counts as not confirmed. */
    public boolean isActive() {
        return isActive != null && isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public void setHasBeacons(boolean hasBeacons) {
        this.hasBeacons = hasBeacons;
    }
}
