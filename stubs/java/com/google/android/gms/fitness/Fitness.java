// Stands in for the Google Fit API of Google Play services (a device/account service that needs the Google Play
// services app): an in-memory step store that the device side (a test or run) feeds with recordSteps; reset() empties it.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;

public final class Fitness {
    public static final Api SENSORS_API = new Api();
    public static final Api HISTORY_API = new Api();
    public static final Api RECORDING_API = new Api();
    public static final Scope SCOPE_ACTIVITY_READ = new Scope();
    public static final Scope SCOPE_BODY_READ_WRITE = new Scope();

    public static final HistoryApi HistoryApi = new HistoryApi();
    public static final SensorsApi SensorsApi = new SensorsApi();
    public static final RecordingApi RecordingApi = new RecordingApi();

    private static final DataSource STEP_COUNTER = new DataSource.Builder()
            .setDataType(DataType.TYPE_STEP_COUNT_DELTA).setType(DataSource.TYPE_RAW)
            .setStreamName("step_counter").setAppPackageName("com.google.android.gms").build();
    static final List<DataPoint> steps = new ArrayList<DataPoint>();

    private Fitness() {
    }

    public static void recordSteps(long timeMillis, int count) {
        DataPoint point = new DataPoint(STEP_COUNTER, DataType.TYPE_STEP_COUNT_DELTA, timeMillis, count);
        synchronized (steps) {
            steps.add(point);
        }
        SensorsApi.deliver(point);
    }

    public static void reset() {
        synchronized (steps) {
            steps.clear();
        }
        SensorsApi.clear();
    }
}
