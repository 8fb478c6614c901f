package com.elratia.it;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 24: challenge stats, summed from the challenges stored on the Parse server (made by the test, deleted after). */
@RunWith(RobolectricTestRunner.class)
public class StepsChallengeStatsFragmentTest {

	@After
	public void cleanUp() throws Exception {
		new LeaderboardsFragmentTest().deleteMade();
	}

	/** Opens Challenge stats from the menu; returns "count | steps | distance | best rank" as shown. */
	private static String stats(Activity home, boolean allTime) {
		if (allTime) {
			home.findViewById(R.id.home_page_all_time_switch).performClick();
		} else {
			((ViewGroup) home.findViewById(R.id.reside_menu_items)).getChildAt(6).performClick();
		}
		AppRunner.settle(3000);
		return text(home, R.id.home_page_challenges_completed) + " | " + text(home, R.id.home_page_steps) + " | " + text(home, R.id.home_page_distance)
				+ " | " + text(home, R.id.home_page_highest_leaderboard_position_steps);
	}

	private static String text(Activity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	@Test
	public void todayAndAllTimeTotalsAndBestRank() throws Exception {
		Activity home = LeaderboardsFragmentTest.signedInHome();
		long now = System.currentTimeMillis();
		String me = LeaderboardsFragmentTest.me();
		LeaderboardsFragmentTest.challenge(me, 1234, now);
		LeaderboardsFragmentTest.challenge(me, 1000, now - 60000);
		LeaderboardsFragmentTest.challenge(me, 20000000, now - 5 * LeaderboardsFragmentTest.DAY);
		LeaderboardsFragmentTest.challenge(LeaderboardsFragmentTest.user("ahead today"), 9000000, now);

		assertEquals("2 | 2234 | 1519.12 m | 2nd", stats(home, false));
		assertEquals("Challenge Stats", text(home, R.id.home_title_textView));
		assertEquals("3 | 20002234 | 13601519.12 m | 1st", stats(home, true));
	}

	@Test
	public void noChallengesShowZerosAndNoRank() throws Exception {
		Activity home = LeaderboardsFragmentTest.signedInHome();

		String[] shown = stats(home, false).split(" \\| ");
		assertEquals("0 0 -", shown[0] + " " + shown[1] + " " + shown[3]);
	}
}
