/*
 * Callback that receives each Location passed to locationUpdated.
 */
package com.lanmevan.sojourn;

import android.location.Location;

public interface IMCSLocationUpdateListener {
    void locationUpdated(Location location);
}
