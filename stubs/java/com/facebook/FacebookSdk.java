// Stand-in for the Facebook SDK (an outside analytics/sign-in service; the served SDK has another API): accepts the call.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context applicationContext) {
    }
}
