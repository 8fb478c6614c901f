// Stand-in for Fabric (an outside crash reporting service, not served): accepts the start call.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
