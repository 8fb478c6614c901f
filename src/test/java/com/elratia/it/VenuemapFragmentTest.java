/*
 * Tests the venue map, opened from the Info screen, against a Parse server. Venues are saved with
 * saveVenue at offsets from a random place chosen by locationOn, and GPS fixes are fed in through
 * fix. openMap returns the GoogleMap, so markers and circles can be found by title. locationOn
 * must run before saveVenue or fix, since both offset from LAT and LNG. After each test,
 * deleteSaved removes the Parse objects the tests made.
 */
package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.lanmevan.sojourn.MCSService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Venue map. */
@RunWith(RobolectricTestRunner.class)
public class VenuemapFragmentTest {

	/** The place of this test's own (chosen by locationOn), so venues of other runs and tests are not around. */
	static double LAT, LNG;

	/** A confirmed venue dLat/dLng degrees from this run's place, with a radius in metres and optional beacons. */
	static String saveVenue(String name, double dLat, double dLng, int radius, String beaconList) throws Exception {
		// Parse REST JSON: location is a typed GeoPoint and isConfirmed is true. beaconList is
		// pasted in raw, so it must already be JSON array text, and null leaves the field out. For
		// example, dLat 0.002 gives latitude LAT + 0.002.
		return AppRunner.createOnParseServer("classes/Venue", "{\"name\":\"" + name + "\",\"radius\":" + radius + ",\"isConfirmed\":true,"
				+ "\"location\":{\"__type\":\"GeoPoint\",\"latitude\":" + (LAT + dLat) + ",\"longitude\":" + (LNG + dLng) + "}"
				+ (beaconList == null ? "" : ",\"beaconList\":" + beaconList) + "}");
	}

	/** Waits (up to 30 s) for the app to save an object of a class whose field points to an object; returns it, to be deleted after. */
	static JSONObject savedByApp(String cls, String field, String pointedClass, String pointedId) throws Exception {
		// A Parse pointer constraint matching objects whose field points to the given class and
		// objectId.
		String where = "{\"" + field + "\":{\"__type\":\"Pointer\",\"className\":\"" + pointedClass + "\",\"objectId\":\"" + pointedId + "\"}}";
		JSONArray found = new JSONArray();
		// 150 polls of 200 ms give the 30 s limit; polling stops as soon as anything is found.
		for (int i = 0; i < 150 && found.length() == 0; i++) {
			AppRunner.settle(200);
			found = AppRunner.queryParseServer(cls, where);
		}
		// Every match is queued for deletion before the count check, so extra objects are still
		// removed when the assertion fails.
		for (int i = 0; i < found.length(); i++) AppRunner.deleteAfterTest("classes/" + cls + "/" + found.getJSONObject(i).getString("objectId"));
		if (found.length() != 1) throw new AssertionError(cls + " saved: " + found);
		return found.getJSONObject(0);
	}

	@After
	public void deleteSaved() throws Exception {
		AppRunner.deleteParseObjectsMadeByTests();
	}

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** The device: GPS on, permissions granted, at a new place. */
	static void locationOn() {
		// Latitude in [-50, 50) and longitude in [-170, 170), so offsets of a few hundredths of a
		// degree stay clear of the poles and the ±180 meridian.
		LAT = -50 + Math.random() * 100;
		LNG = -170 + Math.random() * 340;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// All three permissions are granted and GPS enabled; a test can switch the provider off
		// afterwards to get the disabled case.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/** A GPS fix dLat/dLng degrees from this run's place, accurate to 10 m. */
	static void fix(double dLat, double dLng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(LAT + dLat);
		l.setLongitude(LNG + dLng);
		l.setAccuracy(10);
		// Both clocks are set to now, so the fix carries a current timestamp.
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager()).simulateLocation(l);
		// MCSService outlives a test's application here: a request an earlier test left open was
		// registered with that test's location manager, so the fix is handed to it directly.
		MCSService.LocationSensor sensor = MCSService.sharedInstance().getLocationSensor();
		// A sensor already registered with this location manager receives the simulated fix, so it
		// is called directly only otherwise, and never gets the fix twice.
		if (!shadowOf(locationManager()).getLocationUpdateListeners().contains(sensor)) sensor.onLocationChanged(l);
	}

	/** Opens the venue map from Info and returns its map. */
	static GoogleMap openMap(HomeActivity home) {
		// Row 3 of Info puts the venue map into home_content.
		InfoFragmentTest.clickRow(home, 3);
		AppRunner.settle(1000);
		Fragment venueMap = home.getSupportFragmentManager().findFragmentById(R.id.home_content);
		// A one-element array lets the callback hand back the map; it is still null if onMapReady
		// has not run within the settle.
		final GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) venueMap.getChildFragmentManager().findFragmentById(R.id.venue_map)).getMapAsync(new OnMapReadyCallback() {
			public void onMapReady(GoogleMap m) {
				map[0] = m;
			}
		});
		AppRunner.settle(200);
		return map[0];
	}

	static Marker marker(GoogleMap map, String title) {
		// First marker whose title matches exactly, or null.
		for (Marker m : map.getMarkers()) if (title.equals(m.getTitle())) return m;
		return null;
	}

	@Test
	public void venuesInViewShowWithRadiusAndCurrentLocation() throws Exception {
		locationOn();
		// A per-run prefix on venue names, so markers from other runs cannot match.
		String run = "V" + System.nanoTime();
		saveVenue(run + " gym", 0.002, 0.002, 120, null);
		saveVenue(run + " pool", -0.002, 0.001, 80, null);
		// 0.05 degrees of latitude is about 5.5 km away, so this venue must stay off the map,
		// while gym and pool lie a few hundred metres from the fix.
		saveVenue(run + " far", 0.05, 0, 100, null);
		HomeActivity home = InfoFragmentTest.openInfo();
		GoogleMap map = openMap(home);

		fix(0, 0);
		// Venue markers appear only after the fix and the venue load, so the test waits for one of
		// them.
		AppRunner.until(10000, () -> marker(map, run + " pool") != null);

		assertTrue(marker(map, "My Location") != null);
		assertTrue(marker(map, run + " gym") != null && marker(map, run + " pool") != null);
		assertTrue(marker(map, run + " far") == null);
		// Selecting a venue draws exactly one circle with that venue's radius, 120 m for the gym.
		map.clickMarker(marker(map, run + " gym"));
		AppRunner.settle(200);
		assertEquals(1, map.getCircles().size());
		assertEquals(120, map.getCircles().get(0).getRadius(), 0.01);
	}

	/** A venue map left for another section takes no more fixes; the one opened again does. */
	@Test
	public void leftMapTakesNoMoreFixes() throws Exception {
		locationOn();
		HomeActivity home = InfoFragmentTest.openInfo();
		GoogleMap left = openMap(home);
		// Menu item 4 leaves the venue map for another section; the map opened after it is a new
		// one.
		AppRunner.openMenuItem(home, 4);
		GoogleMap map = openMap(home);
		fix(0, 0);
		AppRunner.until(10000, () -> marker(map, "My Location") != null);
		// The first map must not receive the fix sent after it was left.
		assertNull(marker(left, "My Location"));
	}

	@Test
	public void helpCompanionPageAndLocateOpenAndLocateGoesOnToHistory() throws Exception {
		AppRunner.freshBroadcastManager();
		locationOn();
		HomeActivity home = InfoFragmentTest.openInfo();
		openMap(home);
		// Cleared so getNextStartedActivity returns only the intents this test triggers.
		shadowOf(home).clearNextStartedActivities();

		home.findViewById(R.id.auto_checkin_status_imageView).performClick();
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		// Five help items; the last, index 4, opens the support article.
		assertEquals(5, help.getListView().getAdapter().getCount());
		shadowOf(help).clickOnItem(4);
		assertEquals("https://support.venueapp.example/hc/en-us/articles/check-in-at-venues", shadowOf(home).getNextStartedActivity().getDataString());

		// Tap-to-retry loads the companion page with the user's auth token as its query parameter.
		home.findViewById(R.id.btn_taptoretry).performClick();
		WebView page = (WebView) home.findViewById(R.id.webView1);
		AppRunner.until(10000, () -> shadowOf(page).getLastLoadedUrl() != null);
		String token = AppRunner.authToken(home);
		assertEquals("https://companion.venueapp.example/companion-service/venue_location?token=" + token, shadowOf(page).getLastLoadedUrl());

		home.findViewById(R.id.btn_locate).performClick();
		Intent locate = shadowOf(home).getNextStartedActivity();
		assertEquals(LocateActivity.class.getName(), locate.getComponent().getClassName());
		// Locate's History button closes it and Home goes on to History.
		ActivityController<LocateActivity> controller = Robolectric.buildActivity(LocateActivity.class, locate).setup();
		controller.get().findViewById(R.id.btn_history).performClick();
		// Pausing and stopping Locate plays its closing, after which Home gets 500 ms to switch to
		// History.
		controller.pause().stop();
		AppRunner.settle(500);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_content) instanceof HistoryFragment);
	}

	@Test
	public void locationOffAsksForSettingsAndOfflineRetryIsRefused() throws Exception {
		locationOn();
		// Turned off after locationOn, so the permissions stay granted but the provider is off,
		// which must bring up the "Location Services Disabled" dialog.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		HomeActivity home = InfoFragmentTest.openInfo();
		openMap(home);
		shadowOf(home).clearNextStartedActivities();

		AlertDialog disabled = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Location Services Disabled", shadowOf(disabled).getMessage().toString());
		// The positive button opens the system location settings; the negative one shows the
		// no-internet layer with its retry button.
		disabled.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.settle(100);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
		disabled.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppRunner.settle(100);
		assertEquals(View.VISIBLE, home.findViewById(R.id.no_internetlayer).getVisibility());

		// Offline, retry must raise a toast and leave the WebView with nothing loaded.
		AppRunner.setOnline(false);
		home.findViewById(R.id.btn_taptoretry).performClick();
		AppRunner.settle(1000);
		assertEquals("No internet access!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((WebView) home.findViewById(R.id.webView1)).getLastLoadedUrl());
	}
}
