// Stands in for OnDataPointListener of Google Fit in Google Play services (a device/account service
// that needs the Google Play services app): receives live data points from SensorsApi.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataPoint;

public interface OnDataPointListener {
    void onDataPoint(DataPoint dataPoint);
}
