/*
 * Sets up AltBeacon scanning for one beacon layout and watches each venue beacon as its own
 * region; an enter or exit on such a region opens a ranging window of about nine seconds that
 * gathers distinct beacons. Control runs from initialise, which binds to the beacon service,
 * through onBeaconServiceConnect, which registers the regions and the range notifier, to
 * didEnterRegion and didExitRegion, which call startRanging. seenBeacons, rangedRegions, isRanging
 * and globalTimer are shared between library callbacks and the Timer thread. At the end of a
 * window a copy of the seen beacons goes to beaconHandler.determineBeaconState.
 */
package com.lanmevan.sojourn;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

/**
 * Manages the Estimote beacons for the MCS Sojourn library.
 * Implements BeaconConsumer and BootstrapNotifier from the AltBeacon library.
 */
public class MCSBeaconManager implements BeaconConsumer, BootstrapNotifier{

    // Singleton variables
    private static MCSBeaconManager self = null;

    /**
     * Null until initialise succeeds; monitorBeacons and startRanging dereference it, so they
     * depend on initialise having returned true.
     */
    private BeaconManager beaconManager = null;

    // The RegionBootstrap, used to register a background Region and await its detection
    private RegionBootstrap regionBootstrap = null;

    // The BackgroundPowerSaver which further reduces our beacon scanning CPU usage
    private BackgroundPowerSaver backgroundPowerSaver = null;

    // List of found beacons from any venue
    private List<Beacon> seenBeacons = Collections.synchronizedList(new ArrayList<Beacon>());

    // List of stored beacons from a specific venue
    private List<ParseObject> venueBeacons;

    // Has previously found a beacon from a Region
    private List<Region> rangedRegions = Collections.synchronizedList(new ArrayList<Region>());

    // Counter variable
    private int globalTimer = 0;
    /**
     * The timer fires at 0 ms and then every 1000 ms, so with a limit of 10 the tenth tick, at
     * about 9000 ms, ends the window.
     */
    private int limitTimer = 10; // Only stop ranging once the timer reaches the limit

    // Flag - are we ranging currently
    private volatile boolean isRanging;

    /**
     * Creates the single instance lazily on the first call and returns that same instance
     * afterwards.
     */
    public static MCSBeaconManager sharedInstance() {
        if (self == null) {
            self = new MCSBeaconManager();
        }
        return self;
    }

    /**
     * Returns whether the beacons were set up: false while Bluetooth is absent or off.
     */
    public boolean initialise () {

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) return false;

        beaconManager = BeaconManager.getInstanceForApplication(MCSService.sharedInstance().getContext());
        // Clears the default parsers so that only the layout from MCSConstants decodes beacons.
        beaconManager.getBeaconParsers().clear();
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(MCSConstants.ESTIMOTE_BEACON_LAYOUT));
        // Binding leads to onBeaconServiceConnect, which is the only place monitoring is set up.
        beaconManager.bind(this);

        // A region with all identifiers null matches any beacon, but regionDetection ignores
        // regions without id1, so this region never starts ranging itself.
        Region region = new Region("backgroundRegion", null, null, null);
        regionBootstrap = new RegionBootstrap(this, region);
        backgroundPowerSaver = new BackgroundPowerSaver(MCSService.sharedInstance().getContext());
        return true;

    }

    private void monitorBeacons () {

        // Read once per service connection; every entry needs non-null uuid, major and minor, or
        // the toString calls below throw.
        venueBeacons = MCSService.sharedInstance().tileHandler.getBeacons();

        for (ParseObject p : venueBeacons) {

            String uuid = p.get(MCSConstants.UUID).toString();
            String major = p.get(MCSConstants.MAJOR).toString();
            String minor = p.get(MCSConstants.MINOR).toString();

            try {
                // The region id joins the three values with colons; a RemoteException for one
                // beacon is printed and the loop goes on to the rest.
                beaconManager.startMonitoringBeaconsInRegion(new Region(uuid + ":" + major + ":" + minor, Identifier.parse(uuid), Identifier.parse(major), Identifier.parse(minor)));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        beaconManager.setRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {

                // Sightings are recorded only inside a ranging window; contains relies on
                // Beacon.equals, so a beacon seen on several callbacks is stored once.
                if (isRanging) {
                    if (beacons.size() > 0) {
                        for (Beacon b : beacons) {
                            if (! seenBeacons.contains(b)) {
                                MCSLog.sharedInstance().log(MCSConstants.LOG_ID, "RANGING - Seen beacon: " + b.toString());
                                seenBeacons.add(b);
                            }
                        }
                    }
                }
            }
        });

    }

    @Override
    public void didEnterRegion(Region region) {

        regionDetection(region, "Seen beacon: " + region.toString());

    }

    /**
     * Exit is handled like entry, and both start a ranging window; only the log text differs.
     */
    @Override
    public void didExitRegion(Region region) {

        regionDetection(region, "No longer see beacon : " + region.toString());

    }

    private void regionDetection (Region region, String log) {

        // Only the per-beacon regions from monitorBeacons carry an id1, so the catch-all
        // background region is skipped here.
        if (region.getId1() != null) { // An Estimote beacon

            // A region stays listed until its window ends, which keeps repeated events from
            // logging it again.
            if (! rangedRegions.contains(region)) {
                MCSLog.sharedInstance().log(MCSConstants.LOG_ID, log);
                rangedRegions.add(region);
            }

            // Called even for a region that is already listed; while a window is running,
            // startRanging does nothing.
            startRanging(region);

        }

    }

    /**
     * State callbacks are ignored; only enter and exit events drive ranging.
     */
    @Override
    public void didDetermineStateForRegion(int state, Region region) {

    }

    private void startRanging(final Region region) {

        // Allows only one window at a time; enter or exit events during a window are absorbed.
        if (! isRanging) {

            isRanging = true;
            // Resets the tick count and, below, the seen list so that each window starts empty.
            globalTimer = 0;

            MCSLog.sharedInstance().log(MCSConstants.LOG_ID, "START RANGING");

            seenBeacons.clear();
            try {
                // Ranges over a catch-all region under BEACON_REGION_ID, whatever region triggered
                // the window.
                beaconManager.startRangingBeaconsInRegion(new Region(MCSConstants.BEACON_REGION_ID, null, null, null));
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // A new Timer is made for each window and is cancelled at the limit, so ticks stop at
            // 10.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    globalTimer++;
                    if (globalTimer == limitTimer) {

                        timer.cancel();
                        rangedRegions.remove(region);

                        try {
                            beaconManager.stopRangingBeaconsInRegion(new Region(MCSConstants.BEACON_REGION_ID, null, null, null));
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        MCSLog.sharedInstance().log(MCSConstants.LOG_ID, "FINISHED RANGING");
                        // Clearing the flag before the hand-off lets the next enter or exit event
                        // start a new window at once.
                        isRanging = false;
                        // Hands over a copy, as the next window may clear seenBeacons while it is read.
                        MCSService.sharedInstance().beaconHandler.determineBeaconState(new ArrayList<Beacon>(seenBeacons));

                    }
                }
            }, 0, 1000);
        }
    }

    // BeaconConsumer methods (used through RegionBootstrap)
    @Override
    public Context getApplicationContext() {
        // The AltBeacon library uses this context to reach the platform.
        return MCSService.sharedInstance().getContext();
    }

    @Override
    public void onBeaconServiceConnect() {
        // Regions and the range notifier are registered only once the beacon service has
        // connected.
        monitorBeacons();
    }

    @Override
    public void unbindService(ServiceConnection serviceConnection) { MCSService.sharedInstance().getContext().unbindService(serviceConnection); }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int flags) {
        // Binding is delegated to the MCSService context, and its result is passed back to the
        // library.
        return MCSService.sharedInstance().getContext().bindService(intent, serviceConnection, flags);
    }


}
