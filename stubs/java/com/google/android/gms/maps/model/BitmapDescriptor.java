// Stand-in for Google Maps' BitmapDescriptor (the map library needs Google Play services, which does not run here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
