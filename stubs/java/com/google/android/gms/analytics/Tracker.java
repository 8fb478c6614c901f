// Stands in for the Google Analytics Tracker of Google Play services (a device/account service that
// needs the Google Play services app): accepts the screen name and the hits sent.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
