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

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** Job 22: beacon visits, from MCSService through MCSBeaconManager to MCSBeaconVisit. */
@RunWith(RobolectricTestRunner.class)
public class MCSBeaconManagerTest {

	@After
	public void deleteSaved() throws Exception {
		AppRunner.deleteParseObjectsMadeByTests();
	}

	/** AltBeacon's side: the region's monitor event opens a ranging window (about 10 s) in which the given beacons are seen. */
	static void rangingWindow(BeaconManager beacons, Region region, boolean enter, List<Beacon> seen) {
		for (MonitorNotifier n : beacons.getMonitoringNotifiers()) {
			if (enter) n.didEnterRegion(region); else n.didExitRegion(region);
		}
		for (RangeNotifier n : beacons.getRangingNotifiers()) n.didRangeBeaconsInRegion(seen, region);
	}

	static List<ParseObject> openVisits() {
		return MCSService.sharedInstance().beaconHandler.visits;
	}

	@Test
	public void seenVenueBeaconOpensVisitAndItsAbsenceClosesAndSavesIt() throws Exception {
		String uuid = UUID.randomUUID().toString();
		String beacon = AppRunner.createOnParseServer("classes/Beacon", "{\"uuid\":\"" + uuid + "\",\"major\":\"7\",\"minor\":\"42\"}");
		VenuemapFragmentTest.locationOn();
		VenuemapFragmentTest.saveVenue("B" + System.nanoTime() + " gym", 0, 0, 50,
				"[{\"__type\":\"Pointer\",\"className\":\"Beacon\",\"objectId\":\"" + beacon + "\"}]");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		VenuemapFragmentTest.fix(0.01, 0);
		BeaconManager beacons = BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication());
		AppRunner.until(10000, () -> !beacons.getRangingNotifiers().isEmpty());
		Region region = new Region(uuid, Identifier.parse(uuid), Identifier.parse("7"), Identifier.parse("42"));
		assertTrue(beacons.getMonitoredRegions().contains(region));

		// The venue's beacon and one of no venue (its minor differs) are seen.
		Beacon sighting = new Beacon.Builder().setId1(uuid).setId2("7").setId3("42").setRssi(-60).build();
		Beacon stranger = new Beacon.Builder().setId1(uuid).setId2("7").setId3("43").setRssi(-60).build();
		rangingWindow(beacons, region, true, Arrays.asList(sighting, stranger));
		AppRunner.until(30000, () -> !openVisits().isEmpty());
		assertEquals(1, openVisits().size());
		assertEquals(beacon, openVisits().get(0).getParseObject("beaconId").getObjectId());

		rangingWindow(beacons, region, false, Collections.<Beacon>emptyList());
		JSONObject visit = VenuemapFragmentTest.savedByApp("BeaconVisit", "beaconId", "Beacon", beacon);
		assertTrue(visit.has("enter") && visit.has("exit") && visit.has("installationId"));
		assertEquals(0, openVisits().size());
	}
}
