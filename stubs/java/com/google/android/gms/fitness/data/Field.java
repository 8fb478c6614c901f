// Stands in for Field of Google Fit in Google Play services (a device/account service that needs the
// Google Play services app): a named value of a data type; only the step count is used.
package com.google.android.gms.fitness.data;

public final class Field {
    public static final Field FIELD_STEPS = new Field("steps");
    private final String name;

    private Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
