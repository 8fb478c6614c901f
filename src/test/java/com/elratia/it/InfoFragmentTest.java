/*
 * Opens Info from Home's menu and clicks its list rows, checking which activity each row starts;
 * KeyTagActivityTest reuses openInfo and clickRow. The connect flow is replayed by starting the
 * requested activity, acting on it, and delivering its result code and intent back to Home, which
 * decides whether to stay on Info or move to My apps.
 */
package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Info. */
@RunWith(RobolectricTestRunner.class)
public class InfoFragmentTest {

	/** Opens Info from Home's menu and returns Home. */
	static HomeActivity openInfo() throws Exception {
		HomeActivity home = (HomeActivity) AppRunner.signUpToHome(AppRunner.newUsername(), "secret1");
		ViewGroup items = (ViewGroup) home.findViewById(R.id.reside_menu_items);
		// Menu item 4 is Info in the menu order HomeActivityTest checks.
		items.getChildAt(4).performClick();
		AppRunner.settle(500);
		return home;
	}

	static void clickRow(HomeActivity home, int row) {
		// getView with no convert view builds a fresh row, so the click does not depend on rows
		// already laid out on screen; the row index is passed as both position and id.
		ListView list = (ListView) home.findViewById(R.id.list);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	@Test
	public void rowsOpenTheirScreensAndConnectReturnsToMyApps() throws Exception {
		HomeActivity home = openInfo();
		String[] expected = {ConnectAnAppActivity.class.getName(), MyCodeActivity.class.getName(), KeyTagActivity.class.getName()};
		for (int row = 0; row < 3; row++) {
			clickRow(home, row);
			assertEquals(expected[row], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		for (boolean connect : new boolean[] {false, true}) {
			clickRow(home, 0);
			// peek reads the for-result request without removing it; its intent is what routes the
			// result back to Home.
			Intent forResult = shadowOf(home).peekNextStartedActivityForResult().intent;
			Activity screen = AppRunner.start(forResult);
			if (connect) screen.findViewById(R.id.connect_an_app_textView).performClick(); else screen.onBackPressed();
			// Hands Home whatever result code and intent the screen set, as if it had finished.
			shadowOf(home).receiveResult(forResult, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
			AppRunner.settle(500);
			// Backing out stays on Info; connecting goes on to My apps.
			Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.home_content);
			assertTrue(connect ? shown instanceof MyAppsFragment : shown instanceof InfoFragment);
		}
	}
}
