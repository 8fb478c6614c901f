// Stand-in for Google Maps' BitmapDescriptorFactory (the map library needs Google Play services, which does not run here).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor();
    }
}
