// Stands in for the Google Fit Sensors API of Google Play services (a device/account service that
// needs the Google Play services app): listeners of connected clients get each recorded step delta.
package com.google.android.gms.fitness;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.request.OnDataPointListener;
import com.google.android.gms.fitness.request.SensorRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps each listener with its client and request, and posts each recorded point to the main
 * looper for listeners of that type whose client is connected, dropping listeners found
 * disconnected; add and remove always report success.
 */
public class SensorsApi {
    private final Map<OnDataPointListener, GoogleApiClient> listeners = new LinkedHashMap<OnDataPointListener, GoogleApiClient>();
    private final Map<OnDataPointListener, SensorRequest> requests = new LinkedHashMap<OnDataPointListener, SensorRequest>();

    SensorsApi() {
    }

    public synchronized PendingResult<Status> add(GoogleApiClient client, SensorRequest request, OnDataPointListener listener) {
        listeners.put(listener, client);
        requests.put(listener, request);
        return new PendingResult<Status>(Status.SUCCESS);
    }

    public synchronized PendingResult<Status> remove(GoogleApiClient client, OnDataPointListener listener) {
        listeners.remove(listener);
        requests.remove(listener);
        return new PendingResult<Status>(Status.SUCCESS);
    }

    synchronized void clear() {
        listeners.clear();
        requests.clear();
    }

    private synchronized boolean live(OnDataPointListener listener) {
        GoogleApiClient client = listeners.get(listener);
        if (client != null && !client.isConnected()) remove(client, listener);
        return client != null && client.isConnected();
    }

    synchronized void deliver(final DataPoint point) {
        Handler main = new Handler(Looper.getMainLooper());
        for (final OnDataPointListener listener : new ArrayList<OnDataPointListener>(listeners.keySet())) {
            if (requests.get(listener).getDataType() != point.getDataType() || !live(listener)) continue;
            main.post(new Runnable() {
                public void run() {
                    if (live(listener)) listener.onDataPoint(point);
                }
            });
        }
    }
}
