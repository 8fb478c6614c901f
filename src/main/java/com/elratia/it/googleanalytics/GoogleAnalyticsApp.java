/*
 * Its onCreate runs before any activity, so Intercom and the Sojourn service are set up before
 * screens use them. Screens take their tracker through getTracker, which makes each one on first
 * request.
 */
package com.elratia.it.googleanalytics;

import android.app.Application;

import com.elratia.it.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lanmevan.sojourn.MCSConstants;
import com.lanmevan.sojourn.MCSService;

import io.intercom.android.sdk.Intercom;

import java.util.HashMap;

/**
 * The app's Application: hands out one analytics Tracker per name, and starts Intercom and the Sojourn service
 * (Parse, location, venues and beacons) at launch.
 */
public class GoogleAnalyticsApp extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * Filled lazily, at most one Tracker per enum constant.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        Intercom.initialize(this, getString(R.string.intercom_api_key), getString(R.string.intercom_app_id));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(MCSConstants.MCSSERVICE_APPLICATION_ID, getString(R.string.parse_application_id));
        params.put(MCSConstants.MCSSERVICE_SERVER_URL, getString(R.string.parse_server_url));
        // The Parse application id and server URL go in under MCSConstants keys; the other
        // start-up steps happen inside initialise.
        MCSService.sharedInstance().initialise(this, params);
    }

    /**
     * Synchronized so two callers asking at once share one Tracker; the constant's name,
     * "APP_TRACKER", is the string handed to newTracker.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(trackerId.name()));
        }
        return mTrackers.get(trackerId);
    }
}
