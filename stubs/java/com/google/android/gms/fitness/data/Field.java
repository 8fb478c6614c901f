// Stands in for Field of Google Fit in Google Play services (a device/account service that needs the
// Google Play services app): a value of a data type; only the step count is used.
package com.google.android.gms.fitness.data;

public final class Field {
    public static final Field FIELD_STEPS = new Field();

    private Field() {
    }
}
