/*
 * Callback that receives an obtained Location through either of two methods.
 */
package com.lanmevan.sojourn;

import android.location.Location;

public interface IMCSLocationListener {
	
	void locationObtained(Location location);
	void locationObtainedWithTimeout(Location location);

}
