// Stands in for DataSet of Google Fit in Google Play services (a device/account service that needs the
// Google Play services app): the data points of one data source in a bucket.
package com.google.android.gms.fitness.data;

import java.util.List;

public final class DataSet {
    private final List<DataPoint> points;

    public DataSet(List<DataPoint> points) {
        this.points = points;
    }

    public List<DataPoint> getDataPoints() {
        return points;
    }
}
