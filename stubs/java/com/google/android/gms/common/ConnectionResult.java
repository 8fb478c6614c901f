// Stands in for ConnectionResult of Google Play services (a device/account service that needs the
// Google Play services app): the outcome of a failed GoogleApiClient connection. The stand-in client
// always connects, so none is ever reported.
package com.google.android.gms.common;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
