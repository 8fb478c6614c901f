// Stand-in for the Facebook SDK's AppEventsLogger (an outside analytics service; the served SDK has no activateApp(Activity)): accepts calls.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
    }
}
