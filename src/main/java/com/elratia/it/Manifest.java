/*
 * Exposes the C2D_MESSAGE permission name as a constant for code to reference.
 */
package com.elratia.it;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.lanmevan.sojourn.permission.C2D_MESSAGE";
    }
}
