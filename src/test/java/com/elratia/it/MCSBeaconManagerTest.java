/*
 * Tests beacon visits end to end. Venues with beaconList pointers are saved, and location fixes
 * move the device into their tiles. The app's AltBeacon BeaconManager is inspected for monitored
 * and ranged regions. rangingWindow plays AltBeacon's part by calling every registered monitor
 * notifier and then every range notifier. openVisits reads the live visit list of the shared
 * MCSService instance, and savedByApp confirms the BeaconVisit that reaches the server.
 */
package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import com.lanmevan.sojourn.MCSService;
import com.parse.ParseObject;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** Beacon visits, from MCSService through MCSBeaconManager to MCSBeaconVisit. */
@RunWith(RobolectricTestRunner.class)
public class MCSBeaconManagerTest {

	/**
	 * Runs after every test to remove the Parse objects the test made.
	 */
	@After
	public void deleteSaved() throws Exception {
		AppRunner.deleteParseObjectsMadeByTests();
	}

	/** AltBeacon's side: the region's monitor event opens a ranging window (about 10 s) in which the given beacons are seen. */
	static void rangingWindow(BeaconManager beacons, Region region, boolean enter, List<Beacon> seen) {
		// Monitor events first, then one ranging report, the order in which AltBeacon would
		// deliver them.
		for (MonitorNotifier n : beacons.getMonitoringNotifiers()) {
			if (enter) n.didEnterRegion(region); else n.didExitRegion(region);
		}
		for (RangeNotifier n : beacons.getRangingNotifiers()) n.didRangeBeaconsInRegion(seen, region);
	}

	/**
	 * The handler's live list, not a copy; its size changes as visits open and close.
	 */
	static List<ParseObject> openVisits() {
		return MCSService.sharedInstance().beaconHandler.visits;
	}

	static String beacon(String uuid, String major, String minor) throws Exception {
		// Creates a Beacon through the Parse REST class endpoint with uuid, major and minor all as
		// strings.
		return AppRunner.createOnParseServer("classes/Beacon", "{\"uuid\":\"" + uuid + "\",\"major\":\"" + major + "\",\"minor\":\"" + minor + "\"}");
	}

	/** A venue's beaconList. */
	static String beaconList(String... ids) {
		StringBuilder list = new StringBuilder();
		// Each id becomes a Parse Pointer to Beacon. The first opens the array with "[" and later
		// ones are joined by ",". Two ids give [{...a},{...b}].
		for (String id : ids) list.append(list.length() == 0 ? "[" : ",").append("{\"__type\":\"Pointer\",\"className\":\"Beacon\",\"objectId\":\"").append(id).append("\"}");
		return list.append("]").toString();
	}

	/** The monitored regions, as "uuid major minor". */
	static Set<String> monitored(BeaconManager beacons) {
		Set<String> found = new HashSet<String>();
		// Joins the three region identifiers with spaces, matching strings such as uuid + " 7 42".
		for (Region r : beacons.getMonitoredRegions()) found.add(r.getId1() + " " + r.getId2() + " " + r.getId3());
		return found;
	}

	static boolean tileHolds(String beacon) {
		// True once the current tile's beacons include this objectId.
		for (ParseObject b : MCSService.sharedInstance().tileHandler.getBeacons()) if (beacon.equals(b.getObjectId())) return true;
		return false;
	}

	/**
	 * Bluetooth off at the first tile with beacons: nothing starts, and the next tile tries again once it is on. Every
	 * beacon of a venue (one uuid) and of each later tile is monitored, and a seen venue beacon opens a visit once its
	 * ranging window has ended, which stops ranging.
	 */
	@Test
	public void seenVenueBeaconOpensVisitAndItsAbsenceClosesAndSavesIt() throws Exception {
		// The application-wide instance, the same one the app registers its notifiers on.
		BeaconManager beacons = BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication());
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// The device supports BLE, but Bluetooth is switched off.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		VenuemapFragmentTest.locationOn();
		String first = beacon(UUID.randomUUID().toString(), "1", "1");
		VenuemapFragmentTest.saveVenue("B" + System.nanoTime() + " pool", 0, 0, 50, beaconList(first));
		VenuemapFragmentTest.fix(0.01, 0);
		// Waits until the tile around the fix has loaded the pool's beacon, then allows 1 s for
		// any start.
		AppRunner.until(10000, () -> tileHolds(first));
		AppRunner.settle(1000);
		// With Bluetooth off, no notifier or region was registered.
		assertTrue(beacons.getRangingNotifiers().isEmpty() && beacons.getMonitoredRegions().isEmpty());

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		String shared = UUID.randomUUID().toString();
		VenuemapFragmentTest.saveVenue("B" + System.nanoTime() + " hall", 0.1, 0, 50, beaconList(beacon(shared, "2024", "11"), beacon(shared, "2024", "12")));
		// 11 s passes one location update interval, so the next fix is taken.
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		VenuemapFragmentTest.fix(0.11, 0);
		List<String> hall = Arrays.asList(shared + " 2024 11", shared + " 2024 12");
		// Both hall beacons share one uuid and differ only in minor, yet each must be monitored.
		AppRunner.until(10000, () -> monitored(beacons).containsAll(hall));
		assertTrue(monitored(beacons).toString(), monitored(beacons).containsAll(hall));

		String uuid = UUID.randomUUID().toString();
		String beacon = beacon(uuid, "7", "42");
		VenuemapFragmentTest.saveVenue("B" + System.nanoTime() + " gym", 0.2, 0, 50, beaconList(beacon));
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		VenuemapFragmentTest.fix(0.21, 0);
		AppRunner.until(10000, () -> monitored(beacons).contains(uuid + " 7 42"));
		assertTrue(monitored(beacons).toString(), monitored(beacons).contains(uuid + " 7 42"));
		// Matches the gym beacon's three ids.
		Region region = new Region("venue beacon", Identifier.parse(uuid), Identifier.parse("7"), Identifier.parse("42"));

		// The venue's beacon and one of no venue (its minor differs) are seen.
		Beacon sighting = new Beacon.Builder().setId1(uuid).setId2("7").setId3("42").setRssi(-60).build();
		// The same uuid and major with minor 43 belong to no venue, so they must not open a visit.
		Beacon stranger = new Beacon.Builder().setId1(uuid).setId2("7").setId3("43").setRssi(-60).build();
		rangingWindow(beacons, region, true, Arrays.asList(sighting, stranger));
		// Waits up to 30 s for the ranging window to end and the visit to open.
		AppRunner.until(30000, () -> !openVisits().isEmpty());
		assertEquals(1, openVisits().size());
		// Only the venue's beacon opened a visit; the stranger did not.
		assertEquals(beacon, openVisits().get(0).getParseObject("beaconId").getObjectId());
		// The window has ended: ranging stopped.
		assertTrue(beacons.getRangedRegions().toString(), beacons.getRangedRegions().isEmpty());

		// A region exit with nothing seen closes the visit, saves it and empties the open list.
		rangingWindow(beacons, region, false, Collections.<Beacon>emptyList());
		JSONObject visit = VenuemapFragmentTest.savedByApp("BeaconVisit", "beaconId", "Beacon", beacon);
		assertTrue(visit.has("enter") && visit.has("exit") && visit.has("installationId"));
		assertEquals(0, openVisits().size());
	}
}
