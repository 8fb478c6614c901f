package com.elratia.it;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Challenge stats, summed from the challenges stored on the Parse server (made by the test, deleted after). */
@RunWith(RobolectricTestRunner.class)
public class StepsChallengeStatsFragmentTest {

	private Activity home;
	private int ranks;

	@After
	public void cleanUp() throws Exception {
		AppRunner.deleteParseObjectsMadeByTests();
	}

	private void signIn() throws Exception {
		home = LeaderboardsFragmentTest.signedInHome();
		LocalBroadcastManager.getInstance(home).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ranks++;
			}
		}, new IntentFilter("LEADERBOARD_RANK_INTENT_FILTER"));
	}

	/** Taps the view, waits for the rank the app then asks for; returns "count | steps | distance | best rank" as shown. */
	private String stats(View view) throws Exception {
		int before = ranks;
		view.performClick();
		AppRunner.until(() -> ranks > before);
		return AppRunner.text(home, R.id.home_page_challenges_completed) + " | " + AppRunner.text(home, R.id.home_page_steps) + " | "
				+ AppRunner.text(home, R.id.home_page_distance) + " | " + AppRunner.text(home, R.id.home_page_highest_leaderboard_position_steps);
	}

	/** The Challenge stats row of the menu. */
	private View menuRow() {
		return ((ViewGroup) home.findViewById(R.id.reside_menu_items)).getChildAt(6);
	}

	@Test
	public void todayAndAllTimeTotalsAndBestRank() throws Exception {
		signIn();
		long now = System.currentTimeMillis();
		String me = LeaderboardsFragmentTest.me();
		LeaderboardsFragmentTest.challenge(me, 1234, now);
		LeaderboardsFragmentTest.challenge(me, 1000, now - 60000);
		LeaderboardsFragmentTest.challenge(me, 20000000, now - 5 * LeaderboardsFragmentTest.DAY);
		LeaderboardsFragmentTest.challenge(LeaderboardsFragmentTest.user("ahead today"), 9000000, now);

		assertEquals("2 | 2234 | 1519.12 m | 2nd", stats(menuRow()));
		assertEquals("Challenge Stats", AppRunner.text(home, R.id.home_title_textView));
		assertEquals("3 | 20002234 | 13601519.12 m | 1st", stats(home.findViewById(R.id.home_page_all_time_switch)));
	}

	/** Back on Today after All time, a user whose only challenge is from an earlier day has none, and no rank. */
	@Test
	public void earlierChallengeCountsOnlyForAllTime() throws Exception {
		signIn();
		LeaderboardsFragmentTest.challenge(LeaderboardsFragmentTest.me(), 5000, System.currentTimeMillis() - 2 * LeaderboardsFragmentTest.DAY);

		stats(menuRow());
		assertEquals("1 | 5000 | 3400.0 m | 1st", stats(home.findViewById(R.id.home_page_all_time_switch)));
		assertEquals("0 | 0", stats(home.findViewById(R.id.home_page_today_switch)).substring(0, 5));
		assertEquals("-", AppRunner.text(home, R.id.home_page_highest_leaderboard_position_steps));
	}
}
