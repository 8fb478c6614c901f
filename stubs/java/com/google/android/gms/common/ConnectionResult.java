// Stands in for ConnectionResult of Google Play services (a device/account service that needs the
// Google Play services app): a failed connection's outcome; the stand-in client never fails.
package com.google.android.gms.common;

public class ConnectionResult {
}
