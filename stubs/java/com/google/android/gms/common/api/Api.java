// Stands in for Api of Google Play services (a device/account service that needs the Google Play
// services app): names one service a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
