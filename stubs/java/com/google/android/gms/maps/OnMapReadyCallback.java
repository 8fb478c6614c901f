// Stand-in for Google Maps' OnMapReadyCallback (the map library needs Google Play services, which does not run here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
