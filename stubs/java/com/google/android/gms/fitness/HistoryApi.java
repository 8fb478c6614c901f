// Stands in for the Google Fit History API of Google Play services (a device/account service that
// needs the Google Play services app): readData sums the recorded steps into the request's time buckets.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Sums the stored step deltas of each aggregate source's type into fixed buckets over the
 * request's range; the last bucket is clipped to the end and also counts a step stamped exactly at
 * the end.
 */
public class HistoryApi {
    HistoryApi() {
    }

    public PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
        List<DataPoint> stored;
        synchronized (Fitness.steps) {
            stored = new ArrayList<DataPoint>(Fitness.steps);
        }
        List<Bucket> buckets = new ArrayList<Bucket>();
        long end = request.getEndTimeMillis();
        for (long bs = request.getStartTimeMillis(); bs < end; bs += request.getBucketDurationMillis()) {
            long be = Math.min(bs + request.getBucketDurationMillis(), end);
            List<DataSet> sets = new ArrayList<DataSet>();
            for (int i = 0; i < request.getAggregateSources().size(); i++) {
                DataSource source = request.getAggregateSources().get(i);
                List<DataPoint> points = new ArrayList<DataPoint>();
                int sum = 0;
                boolean any = false;
                for (DataPoint p : stored) {
                    long t = p.getTimeMillis();
                    if (p.getDataType() == source.getDataType()
                            && t >= bs && (t < be || (be == end && t == end))) {
                        sum += p.getIntValue();
                        any = true;
                    }
                }
                if (any) points.add(new DataPoint(source, request.getAggregateTypes().get(i), be, sum));
                sets.add(new DataSet(points));
            }
            buckets.add(new Bucket(be, sets));
        }
        return new PendingResult<DataReadResult>(new DataReadResult(buckets));
    }
}
