// Stands in for DataReadRequest of Google Fit in Google Play services (a device/account service that
// needs the Google Play services app): an aggregate read of data sources over a time range, bucketed by time.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Builder-made request holding parallel lists of aggregate sources and output types, plus a time
 * range and bucket length converted to milliseconds; fields not set stay zero.
 */
public final class DataReadRequest {
    private final List<DataSource> sources = new ArrayList<DataSource>();
    private final List<DataType> types = new ArrayList<DataType>();
    private long startMillis, endMillis, bucketMillis;

    public static final class Builder {
        private final DataReadRequest request = new DataReadRequest();

        public Builder aggregate(DataSource source, DataType outputType) {
            request.sources.add(source);
            request.types.add(outputType);
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit unit) {
            request.bucketMillis = unit.toMillis(duration);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            request.startMillis = unit.toMillis(start);
            request.endMillis = unit.toMillis(end);
            return this;
        }

        public DataReadRequest build() {
            return request;
        }
    }

    private DataReadRequest() {
    }

    public List<DataSource> getAggregateSources() {
        return sources;
    }

    public List<DataType> getAggregateTypes() {
        return types;
    }

    public long getStartTimeMillis() {
        return startMillis;
    }

    public long getEndTimeMillis() {
        return endMillis;
    }

    public long getBucketDurationMillis() {
        return bucketMillis;
    }
}
