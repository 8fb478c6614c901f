// Stands in for the Google Analytics Tracker of Google Play services (a device/account service that
// needs the Google Play services app): keeps the screen name and every hit sent, in memory.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final String trackingId;
    /** Every hit sent, with the screen name current at the time under "&cd". */
    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        if (screenName != null) hit.put("&cd", screenName);
        hits.add(hit);
    }
}
