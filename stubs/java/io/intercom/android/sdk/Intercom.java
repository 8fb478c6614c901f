// Stand-in for the Intercom SDK (an outside messaging service; the served SDK lacks the Map-form updateUser and reset):
// accepts the calls.
package io.intercom.android.sdk;

import android.app.Application;

import java.util.Map;

public class Intercom {
    private static final Intercom client = new Intercom();

    public static void initialize(Application application, String apiKey, String appId) {
    }

    public static Intercom client() {
        return client;
    }

    public void updateUser(Map<String, ?> attributes) {
    }

    public void reset() {
    }
}
