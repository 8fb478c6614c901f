// Stands in for the Google Analytics hit builders of Google Play services (a device/account service
// that needs the Google Play services app): builds a screen-view hit as a parameter map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class AppViewBuilder {
        public Map<String, String> build() {
            return new HashMap<String, String>();
        }
    }
}
