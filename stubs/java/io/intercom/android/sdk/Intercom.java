// Stand-in for the Intercom SDK (an outside messaging service; the served SDK lacks the Map-form updateUser and reset):
// accepts the start and keeps the user's attributes in memory.
package io.intercom.android.sdk;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class Intercom {
    private static final Intercom client = new Intercom();
    private final Map<String, Object> userAttributes = new HashMap<>();

    public static void initialize(Application application, String apiKey, String appId) {
    }

    public static Intercom client() {
        return client;
    }

    public void updateUser(Map<String, ?> attributes) {
        userAttributes.putAll(attributes);
    }

    public void reset() {
        userAttributes.clear();
    }

    public Map<String, Object> getUserAttributes() {
        return userAttributes;
    }
}
