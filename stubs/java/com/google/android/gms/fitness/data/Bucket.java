// Stands in for Bucket of Google Fit in Google Play services (a device/account service that needs the
// Google Play services app): the aggregated data sets of one time slice of a read.
package com.google.android.gms.fitness.data;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class Bucket {
    private final long endMillis;
    private final List<DataSet> dataSets;

    public Bucket(long endMillis, List<DataSet> dataSets) {
        this.endMillis = endMillis;
        this.dataSets = dataSets;
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }
}
