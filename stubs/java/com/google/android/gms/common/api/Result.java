// Stands in for Result of Google Play services (a device/account service that needs the Google Play
// services app): anything a PendingResult delivers.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
