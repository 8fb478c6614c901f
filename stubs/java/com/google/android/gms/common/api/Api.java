// Stands in for Api of Google Play services (a device/account service that needs the Google Play
// services app): one service a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api {
}
