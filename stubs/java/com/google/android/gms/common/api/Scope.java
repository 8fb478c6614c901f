// Stands in for Scope of Google Play services (a device/account service that needs the Google Play
// services app): an OAuth scope a GoogleApiClient asks for; the stand-in grants every scope.
package com.google.android.gms.common.api;

public final class Scope {
}
