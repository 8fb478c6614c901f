package com.lanmevan.sojourn;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.parse.FindCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The Sojourn service. initialise starts Parse (with the local datastore) and the location sensor.
 * Each fix loads the venues (and their beacons) of the tile around it when the user has moved away
 * from the last tile, then opens and closes the user's venue visits ("VenueVisit" objects pinned
 * under "VenueVisit") as the fix enters and leaves venue radii. Requested fixes are announced with
 * the LOCATION_UPDATED local broadcast, and the end of start-up with SOJOURN_INITIALISED.
 */
public class MCSService implements IMCSLocationListener, IMCSLocationUpdateListener {

    private static final String VENUE_VISIT = "VenueVisit";

    private static MCSService self = null;

    private Context context;
    private boolean parseStarted;
    private boolean parseInitialized;
    private boolean beaconsStarted;

    /** The venues and beacons of the current tile. */
    public TileHandler tileHandler = new TileHandler();

    /** The beacon visits, fed by MCSBeaconManager. */
    public MCSBeaconVisit beaconHandler;

    private final LocationSensor locationSensor = new LocationSensor();

    /** Open venue visits: entered, not yet left. */
    private List<ParseObject> visits = new ArrayList<ParseObject>();

    public static synchronized MCSService sharedInstance() {
        if (self == null) {
            self = new MCSService();
        }
        return self;
    }

    /**
     * Starts the service with the MCSConstants.MCSSERVICE_APPLICATION_ID and MCSSERVICE_SERVER_URL
     * values. Parse is set up once per process; a later call only takes the new context.
     */
    public void initialise(Context ctx, HashMap<String, String> params) {
        context = ctx.getApplicationContext();
        if (!parseStarted) {
            Parse.initialize(new Parse.Configuration.Builder(context)
                    .applicationId(params.get(MCSConstants.MCSSERVICE_APPLICATION_ID))
                    .server(params.get(MCSConstants.MCSSERVICE_SERVER_URL))
                    .enableLocalDataStore()
                    .build());
            parseStarted = true;
        }

        ParseQuery<ParseObject> visitQuery = ParseQuery.getQuery(VENUE_VISIT);
        visitQuery.fromPin(VENUE_VISIT);
        visitQuery.whereExists("enter");
        visitQuery.whereDoesNotExist("exit");
        try {
            visits = visitQuery.find();
            MCSLog.sharedInstance().log(MCSConstants.LOG_ID, "(initialise) Found venue visits: " + visits.size());
        } catch (ParseException e) {
            MCSLog.sharedInstance().log(MCSConstants.LOG_ID, "(initialise) Venue visits error: " + e.getMessage());
        }

        beaconHandler = new MCSBeaconVisit();
        beaconHandler.flushBeaconVisits();

        ParseInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    MCSLog.sharedInstance().log(MCSConstants.LOG_ID, "(initialise) Installation error: " + e.getMessage());
                }
                parseInitialized = true;
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(MCSConstants.SOJOURN_INITIALISED_INTENT_FILTER));
            }
        });

        locationSensor.startUpdates();
        locationSensor.requestLocation(MCSConstants.LOCATION_ACCURACY, MCSConstants.LOCATION_TIMEOUT);
    }

    public Context getContext() {
        return context;
    }

    /** True once start-up has finished (SOJOURN_INITIALISED has been sent). */
    public boolean isParseInitialized() {
        return parseInitialized;
    }

    public LocationSensor getLocationSensor() {
        return locationSensor;
    }

    /** The open venue visits, as a new list. */
    public List<ParseObject> getLocalVisits() {
        return new ArrayList<ParseObject>(visits);
    }

    /** Up to count venues of the current tile within MAX_SEARCH_RADIUS km of location, nearest first. */
    public List<ParseObject> getLocalVenues(final Location location, int count) {
        List<ParseObject> near = new ArrayList<ParseObject>();
        if (location == null) return near;
        for (ParseObject venue : tileHandler.venues) {
            if (distance(venue, location) <= MCSConstants.MAX_SEARCH_RADIUS * 1000) near.add(venue);
        }
        Collections.sort(near, new Comparator<ParseObject>() {
            @Override
            public int compare(ParseObject a, ParseObject b) {
                return Float.compare(distance(a, location), distance(b, location));
            }
        });
        return near.size() > count ? new ArrayList<ParseObject>(near.subList(0, count)) : near;
    }

    /**
     * Days in a row, ending today, on which the user entered the visit's venue (from the visits kept
     * in the local datastore). An open visit counts for today.
     */
    public int getVenueStreak(ParseObject visit) {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Set<String> days = new HashSet<String>();
        if (visit.getDate("exit") == null) days.add(day.format(new Date()));
        ParseQuery<ParseObject> query = ParseQuery.getQuery(VENUE_VISIT);
        query.fromPin(VENUE_VISIT);
        query.whereEqualTo("venueId", visit.getParseObject("venueId"));
        try {
            for (ParseObject v : query.find()) {
                if (v.getDate("enter") != null) days.add(day.format(v.getDate("enter")));
            }
        } catch (ParseException e) {
            MCSLog.sharedInstance().log(MCSConstants.LOG_ID, "(getVenueStreak) Error: " + e.getMessage());
        }
        Calendar c = Calendar.getInstance();
        int streak = 0;
        while (days.contains(day.format(c.getTime()))) {
            streak++;
            c.add(Calendar.DAY_OF_YEAR, -1);
        }
        return streak;
    }

    @Override
    public void locationObtained(Location location) {
        refresh(location, true, false);
    }

    @Override
    public void locationObtainedWithTimeout(Location location) {
        refresh(location, true, true);
    }

    @Override
    public void locationUpdated(Location location) {
        refresh(location, false, false);
    }

    /** Loads the tile if needed, updates the visits, then (for requested fixes) broadcasts the fix. */
    private void refresh(final Location location, final boolean broadcast, final boolean timedOut) {
        IMCSParseListener done = new IMCSParseListener() {
            @Override
            public void parseQueryReturn(List<ParseObject> list, Location l) {
                MCSLog.sharedInstance().log(MCSConstants.LOG_ID, "(refresh) Venues in tile: " + list.size());
                // Beacons already bound: the new tile's beacons are monitored too.
                if (beaconsStarted) MCSBeaconManager.sharedInstance().onBeaconServiceConnect();
            }

            @Override
            public void tileUpdated() {
                if (!beaconsStarted && !tileHandler.getBeacons().isEmpty()) {
                    // With Bluetooth off the manager does not start; a later tile tries again.
                    beaconsStarted = MCSBeaconManager.sharedInstance().initialise();
                }
                if (location != null) updateVisits(location);
                if (broadcast) {
                    Intent intent = new Intent(MCSConstants.LOCATION_UPDATED_INTENT_FILTER);
                    intent.putExtra(MCSConstants.LOCATION_UPDATED_INTENT_FILTER, location);
                    intent.putExtra(MCSConstants.LOCATION_UPDATED_INTENT_FILTER_TIMEOUT, timedOut);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
        };
        if (location != null && parseStarted && tileHandler.needsLoad(location)) {
            tileHandler.load(location, done);
        } else {
            done.tileUpdated();
        }
    }

    /** Closes the open visits whose venue the location has left and opens one per venue entered. */
    private void updateVisits(Location location) {
        List<ParseObject> open = new ArrayList<ParseObject>();
        Set<String> openVenues = new HashSet<String>();
        for (ParseObject visit : visits) {
            ParseObject venue = visit.getParseObject("venueId");
            if (venue != null && inside(venue, location)) {
                open.add(visit);
                openVenues.add(venue.getObjectId());
                continue;
            }
            // Left: the visit keeps its pin (for streaks) and is sent to the server.
            visit.put("exit", new Date());
            visit.saveEventually();
            MCSLog.sharedInstance().log(MCSConstants.LOG_ID, "(updateVisits) Exited venue: " + visit.get("name"));
        }
        for (ParseObject venue : tileHandler.venues) {
            if (openVenues.contains(venue.getObjectId()) || !inside(venue, location)) continue;
            ParseObject visit = new ParseObject(VENUE_VISIT);
            visit.put("installationId", ParseInstallation.getCurrentInstallation());
            visit.put("venueId", venue);
            visit.put("name", venue.get("name"));
            visit.put("enter", new Date());
            visit.put("location", venue.getParseGeoPoint("location"));
            try {
                visit.pin(VENUE_VISIT);
                open.add(visit);
                openVenues.add(venue.getObjectId());
                MCSLog.sharedInstance().log(MCSConstants.LOG_ID, "(updateVisits) Entered venue: " + venue.get("name"));
            } catch (ParseException e) {
                MCSLog.sharedInstance().log(MCSConstants.LOG_ID, "(updateVisits) Enter error: " + e.getMessage());
            }
        }
        visits = open;
    }

    private static float distance(ParseObject venue, Location location) {
        ParseGeoPoint point = venue.getParseGeoPoint("location");
        Location here = new Location("");
        here.setLatitude(point.getLatitude());
        here.setLongitude(point.getLongitude());
        return here.distanceTo(location);
    }

    /** Within the venue's radius (m, stored as a number or as text). */
    private static boolean inside(ParseObject venue, Location location) {
        Object radius = venue.get("radius");
        return radius != null && distance(venue, location) <= Double.parseDouble(radius.toString());
    }

    /** Venues (with their beaconList objects) in a MAX_TILE_SIZE_KM square around a location. */
    public class TileHandler {

        private List<ParseObject> venues = new ArrayList<ParseObject>();
        private List<ParseObject> beacons = new ArrayList<ParseObject>();
        private Location centre;
        private boolean loading;
        private List<IMCSParseListener> waiting = new ArrayList<IMCSParseListener>();

        /** The beacon objects listed by the tile's venues (uuid, major, minor). */
        public List<ParseObject> getBeacons() {
            return beacons;
        }

        /** A new tile is due once the location is a quarter tile away from the last tile's centre. */
        boolean needsLoad(Location location) {
            return centre == null || centre.distanceTo(location) > MCSConstants.MAX_TILE_SIZE_KM * 250;
        }

        /** Queries the tile around location; the listener hears when it is done, loaded or not. */
        void load(final Location location, IMCSParseListener listener) {
            waiting.add(listener);
            if (loading) return;
            loading = true;
            double half = MCSConstants.MAX_TILE_SIZE_KM / 2;
            double dLat = half / 111.32;
            double dLng = half / (111.32 * Math.cos(Math.toRadians(location.getLatitude())));
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Venue");
            query.whereWithinGeoBox("location",
                    new ParseGeoPoint(Math.max(-90, location.getLatitude() - dLat), Math.max(-180, location.getLongitude() - dLng)),
                    new ParseGeoPoint(Math.min(90, location.getLatitude() + dLat), Math.min(180, location.getLongitude() + dLng)));
            query.include("beaconList");
            query.setLimit(1000);
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    loading = false;
                    if (e == null) {
                        List<ParseObject> found = new ArrayList<ParseObject>();
                        for (ParseObject venue : list) {
                            List<Object> beaconList = venue.getList("beaconList");
                            if (beaconList == null) continue;
                            for (Object b : beaconList) {
                                if (b instanceof ParseObject) found.add((ParseObject) b);
                            }
                        }
                        venues = list;
                        beacons = found;
                        centre = location;
                    } else {
                        MCSLog.sharedInstance().log(MCSConstants.LOG_ID, "(TileHandler) Error: " + e.getMessage());
                    }
                    List<IMCSParseListener> listeners = waiting;
                    waiting = new ArrayList<IMCSParseListener>();
                    for (IMCSParseListener l : listeners) {
                        if (e == null) l.parseQueryReturn(list, location);
                        l.tileUpdated();
                    }
                }
            });
        }
    }

    /**
     * The device location: background updates every LOCATION_UPDATE_INTERVAL ms, and on request a
     * fix at least as accurate as asked, or the last fix seen when the time runs out.
     */
    public class LocationSensor implements LocationListener {

        /** The latest fix from any provider, or null. */
        public Location lastLocation;

        private int accuracy;
        private boolean requesting;
        private final Handler handler = new Handler(Looper.getMainLooper());

        private final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                stopRequest();
                locationObtainedWithTimeout(lastLocation);
            }
        };

        private final LocationListener updates = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                lastLocation = location;
                locationUpdated(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };

        /** Asks for a fix within accuracy metres; after timeoutMs the wait ends as timed out. */
        public void requestLocation(int accuracy, int timeoutMs) {
            this.accuracy = accuracy;
            handler.removeCallbacks(timeout);
            handler.postDelayed(timeout, timeoutMs);
            if (!requesting) {
                requesting = true;
                register(this, 0);
            }
        }

        void startUpdates() {
            register(updates, MCSConstants.LOCATION_UPDATE_INTERVAL);
        }

        private LocationManager manager() {
            return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        private void register(LocationListener listener, long interval) {
            for (String provider : manager().getProviders(true)) {
                try {
                    manager().requestLocationUpdates(provider, interval, 0, listener, Looper.getMainLooper());
                } catch (SecurityException e) {
                    MCSLog.sharedInstance().log(MCSConstants.LOG_ID, "(LocationSensor) No permission for " + provider);
                }
            }
        }

        private void stopRequest() {
            requesting = false;
            handler.removeCallbacks(timeout);
            manager().removeUpdates(this);
        }

        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
            if (requesting && location.getAccuracy() <= accuracy) {
                stopRequest();
                locationObtained(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
