// Stands in for DataPoint of Google Fit in Google Play services (a device/account service that needs
// the Google Play services app): one step count (a recorded delta or a bucket's sum) at a time.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataSource source;
    private final DataType dataType;
    private final long timeMillis;
    private final int value;

    public DataPoint(DataSource source, DataType dataType, long timeMillis, int value) {
        this.source = source;
        this.dataType = dataType;
        this.timeMillis = timeMillis;
        this.value = value;
    }

    public DataType getDataType() {
        return dataType;
    }

    public DataSource getOriginalDataSource() {
        return source;
    }

    /** Every type here has the one field steps, so this is the point's step count. */
    public Value getValue(Field field) {
        return new Value(value);
    }

    public long getTimestampNanos() {
        return TimeUnit.MILLISECONDS.toNanos(timeMillis);
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public int getIntValue() {
        return value;
    }

    @Override
    public String toString() {
        return "DataPoint{" + dataType.getName() + " steps=" + value + " @" + timeMillis + " from " + source.getStreamIdentifier() + "}";
    }
}
