/*
 * Callback that receives Parse query results paired with a Location, plus tile-update notices.
 */
package com.lanmevan.sojourn;

import android.location.Location;

import com.parse.ParseObject;

import java.util.List;

public interface IMCSParseListener {

	void parseQueryReturn(List<ParseObject> list, Location location);
	void tileUpdated();

}
