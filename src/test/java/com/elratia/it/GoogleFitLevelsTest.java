/*
 * Checks the Google Fit step levels Home reports when it launches. Fitness.recordSteps adds steps,
 * Fitness.reset in the @After method forgets them, and each answered report logs under hhistory,
 * which reports counts. A level is sent at most once a day: MyPrefsFile keeps the day it was last
 * sent as noon of that day in Unix seconds, and a date of yesterday lets History send it again.
 */
package com.elratia.it;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.google.android.gms.fitness.Fitness;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Google Fit levels, reported from Home and the History tabs on resume. */
@RunWith(RobolectricTestRunner.class)
public class GoogleFitLevelsTest {

	/**
	 * Shared with the app: MyPrefsFile holds both the Google Fit switch and the last-sent dates.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0);

	@After
	public void forgetSteps() {
		Fitness.reset();
	}

	/** Level reports answered so far (each answer is logged under "hhistory"). */
	private static int reports() {
		return ShadowLog.getLogsForTag("hhistory").size();
	}

	/** Noon of the day `days` from today, in Unix seconds, the activity_date the levels are sent with. */
	private static String noon(int days) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, days);
		// set keeps the shifted date and puts the clock at 12:00:00 in the default zone;
		// milliseconds stay as they were, but the division by 1000 drops them.
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 12, 0, 0);
		return String.valueOf(cal.getTimeInMillis() / 1000);
	}

	@Test
	public void eachLevelIsReportedOnceADayFromHome() throws Exception {
		AppRunner.signUpToHome(AppRunner.newUsername(), "secret1");
		// Switched on after sign-up, so the launch below is the first with Google Fit on.
		prefs.edit().putBoolean("pref_enable_googlefit", true).commit();
		Fitness.recordSteps(System.currentTimeMillis() - 2000, 7500);

		AppRunner.launchHome(3000);
		assertEquals(1, reports());
		assertEquals(noon(0), prefs.getString("googlefit_on_day_update_date_level_1", ""));
		assertEquals("10", AppRunner.text(AppRunner.launchHome(3000), R.id.points_textView));
		// A second launch sends nothing more, which is the once-a-day rule, and shows the 10
		// points the first report earned.
		assertEquals(1, reports());

		// 7500 steps earlier plus 7000 now make 14500, which the test expects to reach level 2.
		Fitness.recordSteps(System.currentTimeMillis() - 1000, 7000);
		AppRunner.launchHome(3000);
		assertEquals(2, reports());
		assertEquals(noon(0), prefs.getString("googlefit_on_day_update_date_level_2", ""));
		assertEquals("20", AppRunner.text(AppRunner.launchHome(3000), R.id.points_textView));
	}

	@Test
	public void nothingIsSentWithGoogleFitOffOrTooFewStepsAndHistoryReportsALevelLastSentYesterday() throws Exception {
		AppRunner.signUpToHome(AppRunner.newUsername(), "secret1");
		// 6999 steps is one short of the 7000 the levels here seem to start from; a launch with
		// Google Fit off and one with it on must both send nothing.
		Fitness.recordSteps(System.currentTimeMillis() - 2000, 6999);
		AppRunner.launchHome(3000);
		prefs.edit().putBoolean("pref_enable_googlefit", true).commit();
		AppRunner.launchHome(3000);
		assertEquals(0, reports());

		// Together with the earlier 6999 steps this makes 21000, which the test expects to be
		// level 3.
		Fitness.recordSteps(System.currentTimeMillis() - 1000, 14001);
		// Level 3 is marked as last sent yesterday, and Home is launched offline so it cannot
		// report, which leaves the report to History.
		prefs.edit().putString("googlefit_on_day_update_date_level_3", noon(-1)).commit();
		AppRunner.setOnline(false);
		HomeActivity home = AppRunner.launchHome(3000);
		AppRunner.setOnline(true);
		home.findViewById(R.id.points_layout).performClick();
		AppRunner.settle(3000);
		// The rewards tab opens, one report is answered and level 3's date moves to today.
		assertEquals(RewardTabFragment.class, HistoryFragmentTest.tab(home).getClass());
		assertEquals(1, reports());
		assertEquals(noon(0), prefs.getString("googlefit_on_day_update_date_level_3", ""));
		assertEquals("30", AppRunner.text(AppRunner.launchHome(3000), R.id.points_textView));
	}
}
