// Stands in for Value of Google Fit in Google Play services (a device/account service that needs the
// Google Play services app): the value of one field of a DataPoint.
package com.google.android.gms.fitness.data;

public final class Value {
    private final int value;

    Value(int value) {
        this.value = value;
    }

    public int asInt() {
        return value;
    }
}
