package com.lanmevan.sojourn;

/** MCS Sojourn constant values */
public class MCSConstants {

	// Parameters for the MCSService initialiser
	public static final String MCSSERVICE_APPLICATION_ID	= "APPLICATION_ID";
	/**
	 * Keys the MCSService initialiser reads its application id and server URL under.
	 */
	public static final String MCSSERVICE_SERVER_URL		= "SERVER_URL";
	
	// Default visit threshold
	public static final long DEFAULT_VISIT_THRESHOLD = 1000;
	
	// Location configuration variables
	public static final int LOCATION_ACCURACY = 40; // meters
	/**
	 * 20000 ms is 20 seconds allowed to obtain a location fix.
	 */
	public static final int LOCATION_TIMEOUT = 20000; // milliseconds
	public static final long LOCATION_MINIMUM = 1000; // milliseconds
	
	// Location update request configuration variables
	public static final long LOCATION_UPDATE_INTERVAL = 10000; // milliseconds
	/**
	 * Updates are requested every 10 s and accepted no faster than every 1 s.
	 */
	public static final long LOCATION_UPDATE_FASTEST_INTERVAL = 1000; // milliseconds

	// Location updated from main service broadcast notification intent filter
	public static final String LOCATION_UPDATED_INTENT_FILTER = "LOCATION_UPDATED";
	public static final String LOCATION_UPDATED_INTENT_FILTER_TIMEOUT = "LOCATION_UPDATED_TIMEOUT";
	
	// Sojourn initialised broadcast notification intent filter
	public static final String SOJOURN_INITIALISED_INTENT_FILTER = "SOJOURN_INITIALISED";

	// Location search radii allowed during the creation of the location object specification
	public static final int[] RADIUS_ARRAY = {7000, 1000, 200, 50};
	
	// Log file max size.
	public static final int LOG_FILE_MAX_SIZE = 500000;	
	public static final String LOG_FILE_NAME = "MCSSojournLog.txt";
	
	// Max tile size in KM.
	public static final double MAX_TILE_SIZE_KM = 10.0;

    // Location search radius in KM.
    public static final int MAX_SEARCH_RADIUS = 10;

	// Geofence intent service filters
	public static final String GEOFENCE_TRANSITION_DETAIL = "GEOFENCE_TRANSITION_DETAIL";
	public static final String GEOFENCE_TRANSITION_ENTER = "Entered Geofence";
	public static final String GEOFENCE_TRANSITION_EXIT = "Exited Geofence";
	public static final String GEOFENCE_TRANSITION_UNKNOWN = "Unknown Geofence Transition";
	public static final String GEOFENCE_TRANSITION_KEY = "GEOFENCE_TRANSITION_KEY";
	
	// Geofence event listener
	public static final String GEOFENCE_EVENT_LISTENER = "GEOFENCE_EVENT_LISTENER";

    // Beacon identifier layout filter (for Estimote beacons)
    public static final String ESTIMOTE_BEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

    /**
     * Id of the all-null region that is ranged during each window.
     */
    public static final String BEACON_REGION_ID = "ElratiaBeaconRegionId";

    // Beacon data
    public static final String UUID = "uuid";
    /**
     * Parse column names for a beacon's identifiers. MCSBeaconManager and MCSBeaconVisit both read
     * them, and major and minor must hold numeric strings.
     */
    public static final String MAJOR = "major";
    public static final String MINOR = "minor";

	// Log label
    public static final String LOG_ID = "Sojourn";
	
}
