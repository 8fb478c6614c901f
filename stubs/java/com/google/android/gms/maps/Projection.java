// Stand-in for Google Maps' Projection (the map library needs Google Play services, which does not run here):
// the visible region, from the camera and the map view's size in Web Mercator (at zoom z the world is 256 * 2^z dp wide).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final VisibleRegion region;

    Projection(CameraPosition camera, double widthDp, double heightDp) {
        double world = 256 * Math.pow(2, camera.zoom);
        double x = (camera.target.longitude + 180) / 360 * world;
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        region = new VisibleRegion(new LatLngBounds(
                new LatLng(latitude(y + heightDp / 2, world), longitude(x - widthDp / 2, world)),
                new LatLng(latitude(y - heightDp / 2, world), longitude(x + widthDp / 2, world))));
    }

    private static double longitude(double x, double world) {
        return x / world * 360 - 180;
    }

    private static double latitude(double y, double world) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
    }

    public VisibleRegion getVisibleRegion() {
        return region;
    }
}
