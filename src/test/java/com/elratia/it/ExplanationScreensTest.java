/*
 * Covers the screens that explain a feature and close with a result, and the region picker.
 * connectAnAppFromInfo keeps Home and the intent Home started in fields, so returnResult can hand
 * the finished screen's result back to Home under that same intent; the two Connect an app tests
 * call them in that order. Spend points, Spin to win and the region picker are built on their own,
 * with no Home behind them.
 */
package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import it.sephiroth.android.library.widget.HListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Explanation screens (Connect an app from Info, Spend points, Spin to win) and the region choice. */
@RunWith(RobolectricTestRunner.class)
public class ExplanationScreensTest {

	/**
	 * Set by connectAnAppFromInfo and read by returnResult; JUnit makes a new instance for each
	 * test, so they never carry over between tests.
	 */
	private Activity home;
	private Intent started;

	/** Signs up, opens Info from the menu and taps its Connect an app row; returns the screen it starts. */
	private Activity connectAnAppFromInfo() throws ClassNotFoundException {
		home = AppRunner.signUpToHome(AppRunner.newUsername(), "secret1");
		// Menu item 4 is Info, as the title check confirms.
		AppRunner.openMenuItem(home, 4);
		assertEquals("Info", AppRunner.text(home, R.id.home_title_textView));
		// Row 0 of the Info list is Connect an app.
		shadowOf((ListView) home.findViewById(R.id.list)).performItemClick(0);
		started = AppRunner.nextStarted(home, 1000);
		assertEquals(ConnectAnAppActivity.class.getName(), started.getComponent().getClassName());
		return AppRunner.start(started);
	}

	/** Hands the finished screen's result back to Home, as the system does. */
	private void returnResult(Activity screen) {
		assertTrue(screen.isFinishing());
		// Robolectric does not deliver results by itself, so the screen's result code and intent
		// are handed to Home through receiveResult.
		shadowOf(home).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		AppRunner.settle(500);
	}

	@Test
	public void connectAnAppReturnsOkAndHomeShowsMyApps() throws Exception {
		Activity connect = connectAnAppFromInfo();

		// The Connect an app text finishes with RESULT_OK, and Home then switches its title to My
		// Apps.
		connect.findViewById(R.id.connect_an_app_textView).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(connect).getResultCode());
		returnResult(connect);
		assertEquals("My Apps", AppRunner.text(home, R.id.home_title_textView));
	}

	@Test
	public void backFromConnectAnAppStaysOnInfo() throws Exception {
		Activity connect = connectAnAppFromInfo();

		// Back gives RESULT_CANCELED and Home stays on Info.
		connect.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(connect).getResultCode());
		returnResult(connect);
		assertEquals("Info", AppRunner.text(home, R.id.home_title_textView));
	}

	@Test
	public void spendPointsAndSpinToWinReturnOkAndTheChosenRegionIsStored() {
		Activity spend = Robolectric.buildActivity(SpendPointsActivity.class).setup().get();
		HListView cards = (HListView) spend.findViewById(R.id.list);
		int headings = spend.getResources().getStringArray(R.array.spend_points_adapter_headings).length;
		assertTrue(headings > 0);
		// The first child of the HListView must hold one view per heading, whatever the length of
		// the headings array.
		assertEquals(headings, ((ViewGroup) cards.getChildAt(0)).getChildCount());
		spend.findViewById(R.id.spend_points_textView).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(spend).getResultCode());
		assertTrue(spend.isFinishing());

		Activity spin = Robolectric.buildActivity(SpinToWinActivity.class).setup().get();
		spin.findViewById(R.id.spin_to_win_textView).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(spin).getResultCode());
		assertTrue(spin.isFinishing());

		Activity region = Robolectric.buildActivity(RegionSelectPopUp.class).setup().get();
		String[] regions = region.getResources().getStringArray(R.array.regions);
		ListView list = (ListView) region.findViewById(android.R.id.list);
		assertEquals(regions.length, list.getCount());
		// Tapping position 2 stores regions[2] under region in MyPrefsFile and closes the picker.
		shadowOf(list).performItemClick(2);
		assertEquals(regions[2], region.getSharedPreferences("MyPrefsFile", 0).getString("region", ""));
		assertTrue(region.isFinishing());
	}
}
