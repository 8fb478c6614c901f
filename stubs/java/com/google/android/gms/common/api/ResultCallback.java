// Stands in for ResultCallback of Google Play services (a device/account service that needs the
// Google Play services app): receives a PendingResult's result on the main thread.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
