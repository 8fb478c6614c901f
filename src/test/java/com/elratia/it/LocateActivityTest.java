/*
 * Exercises the Locate screen opened from the venue map's locate button, with venues saved through
 * VenuemapFragmentTest helpers and simulated location fixes. Each test turns location on, saves
 * venues under a nanoTime-prefixed name, opens Home and its map, clicks the locate button, and
 * starts whatever activity that recorded. The first test follows a live visit through activity
 * selection and a confirmation dialog to a saved VenueVisit. The second checks that a destroyed
 * screen keeps its adapters through a fix and a 31 s timer run. The third checks that picking a
 * nearby venue hands control back to the map.
 */
package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.elratia.it.adapter.ParseCheckinObjectAdapter;
import com.google.android.gms.maps.GoogleMap;
import com.parse.ParseObject;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** Check-ins, from the venue map's Venue List. */
@RunWith(RobolectricTestRunner.class)
public class LocateActivityTest {

	/**
	 * Runs after every test; the visit and nearby counts asserted below assume no venues or visits
	 * are left over from earlier tests.
	 */
	@After
	public void deleteSaved() throws Exception {
		AppRunner.deleteParseObjectsMadeByTests();
	}

	/**
	 * Asks the adapter for a fresh row with no convertView, so assertions see what the adapter
	 * binds now, whether or not the ListView has laid rows out.
	 */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void visitListedWithTimeAndStreakActivityStoredAndSavedOnLeaving() throws Exception {
		VenuemapFragmentTest.locationOn();
		// The nanoTime prefix makes this run's venue names unique, so title assertions cannot
		// match venues from other runs.
		String run = "C" + System.nanoTime();
		// The club sits at the origin with radius 100, and the park sits 0.01 degrees away with
		// radius 50.
		String club = VenuemapFragmentTest.saveVenue(run + " club", 0, 0, 100, null);
		VenuemapFragmentTest.saveVenue(run + " park", 0.01, 0, 50, null);
		// Earlier visits to the club: yesterday, the day before and (after a gap) four days ago.
		for (int daysAgo : new int[] {1, 2, 4}) {
			ParseObject past = new ParseObject("VenueVisit");
			past.put("venueId", ParseObject.createWithoutData("Venue", club));
			// Each past visit lasts one hour. The day offsets 1 and 2 are consecutive, and 3 is
			// skipped, so the streak counted below is today, yesterday and the day before: 3.
			past.put("enter", new Date(System.currentTimeMillis() - daysAgo * 86400000L));
			past.put("exit", new Date(System.currentTimeMillis() - daysAgo * 86400000L + 3600000L));
			// Stored in the local Parse datastore under the pin name "VenueVisit", not sent to the
			// server.
			past.pin("VenueVisit");
		}
		HomeActivity home = InfoFragmentTest.openInfo();
		GoogleMap map = VenuemapFragmentTest.openMap(home);
		// 0.0002 degrees is about 22 m from the club, inside its 100 m radius. The park, about 1.1
		// km away, is only nearby.
		VenuemapFragmentTest.fix(0.0002, 0);
		// Waits up to 10000 ms until the map shows the fix, so Locate opens with a known position.
		AppRunner.until(10000, () -> VenuemapFragmentTest.marker(map, "My Location") != null);

		home.findViewById(R.id.btn_locate).performClick();
		Activity locate = AppRunner.start(shadowOf(home).getNextStartedActivity());
		ListView visits = (ListView) locate.findViewById(R.id.listViewLiveVisits);
		ListView nearby = (ListView) locate.findViewById(R.id.listViewVenuesNearby);
		// A height of 0 collapses the no-check-ins text, because one visit is live.
		assertEquals(0, locate.findViewById(R.id.textViewNoCurrentCheckins).getLayoutParams().height);
		assertEquals(1, visits.getAdapter().getCount());
		assertEquals(run + " club", AppRunner.text(row(visits, 0), R.id.titleText));
		// The visit began at the fix just taken, so its dwell reads 0 mins.
		assertEquals("0 mins", AppRunner.text(row(visits, 0), R.id.subtitleText));
		assertEquals(2, nearby.getAdapter().getCount());
		assertEquals(run + " park", AppRunner.text(row(nearby, 1), R.id.titleText));

		// Tapping the live visit starts the activity chooser for a result, passing the streak
		// length as dayCount.
		visits.performItemClick(row(visits, 0), 0, 0);
		Intent select = shadowOf(locate).getNextStartedActivityForResult().intent;
		assertEquals(3, select.getIntExtra("dayCount", 0));
		Activity activitySelect = AppRunner.start(select);
		ListView choices = (ListView) activitySelect.findViewById(R.id.list_activities);
		// Picks position 1; the assertions below show this is "Swimming".
		choices.performItemClick(row(choices, 1), 1, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(AppRunner.text(dialog.getWindow().getDecorView(), R.id.checkin_streak).contains("day 3 of your visit streak. Check in to " + run + " club"));
		dialog.findViewById(R.id.btnOK).performClick();
		// Robolectric does not return results by itself, so the chooser's result code and intent
		// are handed back to Locate for the intent it started.
		shadowOf(locate).receiveResult(select, shadowOf(activitySelect).getResultCode(), shadowOf(activitySelect).getResultIntent());
		// Rebuilt after the result so the row shows the chosen activity.
		View chosen = row(visits, 0);
		assertEquals("Swimming", AppRunner.text(chosen, R.id.textActivity));
		// The icon's source resource is the day-3 streak icon, matching dayCount 3.
		assertEquals(R.drawable.icon_streak_day_3, shadowOf(((ImageView) chosen.findViewById(R.id.iconActivity)).getDrawable()).getCreatedFromResId());
		// Bound into that recycled row, an open visit with no activity shows none, and a closed visit no dwell icon.
		ParseObject open = new ParseObject("VenueVisit");
		open.put("name", run + " gym");
		open.put("enter", new Date());
		ParseObject closed = new ParseObject("VenueVisit");
		closed.put("name", run + " gym");
		closed.put("enter", new Date(System.currentTimeMillis() - 3600000L));
		closed.put("exit", new Date());
		// A separate adapter over two unsaved visits with names but no venue pointer.
		ParseCheckinObjectAdapter recycled = new ParseCheckinObjectAdapter(locate, R.layout.checkin_layout, Arrays.asList(open, closed));
		// The Swimming row is passed as convertView, so this checks that binding hides the
		// activity text and icon an earlier bind made visible.
		assertEquals(View.GONE, recycled.getView(0, chosen, visits).findViewById(R.id.textActivity).getVisibility());
		assertEquals(View.GONE, chosen.findViewById(R.id.iconActivity).getVisibility());
		// The closed visit has an exit date, and its row carries no dwell drawable.
		assertNull(((ImageView) recycled.getView(1, chosen, visits).findViewById(R.id.iconDwell)).getDrawable());

		// The next background fix, one update interval later, is outside the radius.
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		// After the 11 s idle, this fix at 0.003 degrees (about 334 m) is well outside the club's
		// 100 m radius, so the visit ends.
		VenuemapFragmentTest.fix(0.003, 0);
		// Looks up the VenueVisit the app saved with a venueId pointer to the club; it must hold
		// the chosen activity and both times.
		JSONObject visit = VenuemapFragmentTest.savedByApp("VenueVisit", "venueId", "Venue", club);
		assertEquals("Swimming", visit.getString("visitActivity"));
		assertTrue(visit.has("enter") && visit.has("exit"));
	}

	/** A closed Locate screen neither refreshes every 30 s nor takes the fix the map asked for. */
	@Test
	public void closedScreenNeitherRefreshesNorTakesFixes() throws Exception {
		VenuemapFragmentTest.locationOn();
		VenuemapFragmentTest.saveVenue("L" + System.nanoTime() + " gym", 0, 0, 100, null);
		HomeActivity home = InfoFragmentTest.openInfo();
		VenuemapFragmentTest.openMap(home);
		home.findViewById(R.id.btn_locate).performClick();
		// Built with a controller instead of AppRunner.start so the test can pause, stop and
		// destroy the screen itself.
		ActivityController<LocateActivity> locate = Robolectric.buildActivity(LocateActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		ListView visits = (ListView) locate.get().findViewById(R.id.listViewLiveVisits);
		ListView nearby = (ListView) locate.get().findViewById(R.id.listViewVenuesNearby);
		// Kept so that later adapter identity can show whether the closed screen rebuilt its
		// lists.
		Object shownVisits = visits.getAdapter(), shownNearby = nearby.getAdapter();
		locate.pause().stop().destroy();

		// A fix right on the gym would change both lists if a live screen took it.
		VenuemapFragmentTest.fix(0, 0);
		AppRunner.settle(3000);
		// 31 s covers one full 30 s refresh period.
		ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
		assertSame(shownVisits, visits.getAdapter());
		assertSame(shownNearby, nearby.getAdapter());
	}

	@Test
	public void chosenNearbyVenueShowsOnTheMap() throws Exception {
		VenuemapFragmentTest.locationOn();
		String run = "N" + System.nanoTime();
		VenuemapFragmentTest.saveVenue(run + " hall", 0.02, 0, 60, null);
		HomeActivity home = InfoFragmentTest.openInfo();
		GoogleMap map = VenuemapFragmentTest.openMap(home);
		VenuemapFragmentTest.fix(0, 0);
		AppRunner.until(10000, () -> VenuemapFragmentTest.marker(map, "My Location") != null);
		// The hall, 0.02 degrees (about 2,224 m) away, is not yet on the map.
		assertTrue(VenuemapFragmentTest.marker(map, run + " hall") == null);

		home.findViewById(R.id.btn_locate).performClick();
		Instrumentation device = InstrumentationRegistry.getInstrumentation();
		// Home is paused and stopped as if Locate covered it, so the later restart and resume run
		// Home's return path.
		device.callActivityOnPause(home);
		device.callActivityOnStop(home);
		Activity locate = AppRunner.start(shadowOf(home).getNextStartedActivity());
		// WRAP_CONTENT shows the no-check-ins text, because the fix at the origin is far outside
		// the hall's 60 m radius.
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, locate.findViewById(R.id.textViewNoCurrentCheckins).getLayoutParams().height);
		ListView nearby = (ListView) locate.findViewById(R.id.listViewVenuesNearby);
		// Accepts 2220 to 2249 m, about the 0.02 degree distance.
		assertTrue(AppRunner.text(row(nearby, 0), R.id.subtitleText).matches("22[0-4]\\dm away"));
		nearby.performItemClick(row(nearby, 0), 0, 0);
		// Picking a nearby venue sets result code 1701 on Locate.
		assertEquals(1701, shadowOf(locate).getResultCode());
		device.callActivityOnRestart(home);
		device.callActivityOnStart(home);
		device.callActivityOnResume(home);
		// Waits for the resumed Home's map to add the hall's marker.
		AppRunner.until(10000, () -> VenuemapFragmentTest.marker(map, run + " hall") != null);

		assertTrue(VenuemapFragmentTest.marker(map, run + " hall").isInfoWindowShown());
		// The circle drawn for the hall has the 60 m radius passed to saveVenue.
		assertEquals(60, map.getCircles().get(0).getRadius(), 0.01);
	}
}
