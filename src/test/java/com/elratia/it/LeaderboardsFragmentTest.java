/*
 * Seeds a Parse server with other users and their StepsChallenge and VenueVisit records through
 * AppRunner, signs a new account in so the app has a Parse user, then opens leaderboard screens
 * and polls until the list and the own-rank row show the expected data. board flattens the list
 * adapter's LeaderboardItems into text, and myRow joins the three own-rank text views, so each
 * check compares plain strings. Records are written in Parse's REST form, with _User pointers and
 * Date objects holding UTC ISO strings, and everything created is deleted after each test.
 */
package com.elratia.it;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elratia.it.MCS.MCSParseInterface.LeaderboardItem;
import com.parse.ParseUser;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Leaderboards, computed by the cloud function getLeaderboard from the stored data of other users, which
 * the test stores on the Parse server (and deletes after) as the app and Sojourn would.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardsFragmentTest {

	/**
	 * Milliseconds in 24 hours, used to date records on earlier days.
	 */
	static final long DAY = 86400000L;

	@After
	public void deleteMade() throws Exception {
		// @After runs even when a test fails, so seeded users and records cannot shift rankings in
		// later tests.
		AppRunner.deleteParseObjectsMadeByTests();
	}

	static JSONObject pointer(String userId) throws Exception {
		return new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", userId);
	}

	static JSONObject date(long millis) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		// UTC keeps the formatted time consistent with the literal Z; for example 0 millis formats
		// as 1970-01-01T00:00:00.000Z.
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return new JSONObject().put("__type", "Date").put("iso", f.format(new Date(millis)));
	}

	static String user(String nickname) throws Exception {
		// The nanoTime suffix keeps usernames unique; with a null nickname the field is left out,
		// which board prints as "null" and the row view as "???".
		JSONObject u = new JSONObject().put("username", "other" + System.nanoTime()).put("password", "empty");
		// The returned id is what pointer takes for the seeded records.
		return AppRunner.createOnParseServer("users", (nickname == null ? u : u.put("nickname", nickname)).toString());
	}

	/** A finished challenge of the user as MCSParseInterface stores it (0.68 m a step). */
	static void challenge(String userId, long steps, long millis) throws Exception {
		// Distance follows the steps, for example 1000000 steps give 680000 m.
		AppRunner.createOnParseServer("classes/StepsChallenge", new JSONObject().put("userId", pointer(userId)).put("steps", steps)
				.put("distance", steps * 0.68).put("floors", 0).put("duration", 10).put("customerId", "1").put("timestamp", date(millis)).toString());
	}

	/**
	 * On a device with no Parse user (Robolectric keeps an earlier test's), signs a new account up, waits for its Parse
	 * sign-in (MCSParseUserHandler) and returns Home.
	 */
	static Activity signedInHome() throws Exception {
		// Logging out first makes the wait below see the new account's Parse user, not one left
		// from an earlier test.
		ParseUser.logOut();
		String username = AppRunner.newUsername();
		Activity home = AppRunner.signUpToHome(username, "secret1");
		// An object id appears only once the user exists on the server, so the wait covers the
		// sign-in finishing.
		AppRunner.until(() -> ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getObjectId() != null);
		assertEquals(username, ParseUser.getCurrentUser().getUsername());
		return home;
	}

	static String me() {
		return ParseUser.getCurrentUser().getObjectId();
	}

	/** The board as listed: "rank nickname value" per row, "..." for the spacer. */
	static String board(Activity home) {
		ListView list = (ListView) home.findViewById(R.id.listLeaderboard);
		StringBuilder b = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			LeaderboardItem item = (LeaderboardItem) list.getAdapter().getItem(i);
			// A negative rank marks the spacer row.
			b.append(item.getRank() < 0 ? "..." : item.getRank() + " " + item.getNickname() + " " + item.getValue()).append('\n');
		}
		return b.toString();
	}

	static String myRow(Activity home) {
		return AppRunner.text(home, R.id.myPosition) + " " + AppRunner.text(home, R.id.myName) + " " + AppRunner.text(home, R.id.mySteps);
	}

	@Test
	public void todaysStepsAndDistanceBoardsShowTopTenSpacerAndOwnRank() throws Exception {
		Activity home = signedInHome();
		// The run prefix is taken modulo 1000000, so it has at most six digits, which sets these
		// users' names apart from other runs.
		String run = "lb" + System.nanoTime() % 1000000 + "-";
		long now = System.currentTimeMillis();
		StringBuilder top = new StringBuilder();
		// Eleven users get 1999000 down to 1989000 steps; user 1 has no nickname, and only the
		// first ten are expected in the top list.
		for (int k = 1; k <= 11; k++) {
			challenge(user(k == 1 ? null : run + k), 2000000 - k * 1000, now);
			if (k <= 10) {
				top.append(k).append(' ').append(k == 1 ? "null" : run + k).append(' ').append(2000000 - k * 1000).append('\n');
			}
		}
		// Today's board should count only the 1000000-step challenge, placing the account 12th
		// behind the eleven seeded users; the older 3000000 appears only on the all-time board.
		challenge(me(), 1000000, now);
		challenge(me(), 3000000, now - 3 * DAY);
		String nickname = "Name " + ParseUser.getCurrentUser().getUsername();

		home.findViewById(R.id.leaderboard_imageView).performClick();
		AppRunner.until(() -> board(home).contains(nickname) && myRow(home).startsWith("12"));
		assertEquals("10 min Step Leaders", AppRunner.text(home, R.id.home_title_textView));
		assertEquals(top + "...\n12 " + nickname + " 1000000\n", board(home));
		assertEquals("12 " + nickname + " 1000000", myRow(home));
		ListView list = (ListView) home.findViewById(R.id.listLeaderboard);
		// Row 0 is the user with no nickname, shown as "???".
		assertEquals("???", AppRunner.text(list.getAdapter().getView(0, null, list), R.id.leaderboardNickname));
		// The spacer bound into a player's recycled row shows no name or value.
		View spacer = list.getAdapter().getView(10, list.getAdapter().getView(1, null, list), list);
		// Expects a position of "..." with empty nickname and value, so the joined text is "... ".
		assertEquals("... ", AppRunner.text(spacer, R.id.leaderboardPosition) + " " + AppRunner.text(spacer, R.id.leaderboardNickname)
				+ AppRunner.text(spacer, R.id.leaderboardValue));

		home.findViewById(R.id.btn_switch).performClick();
		// Distance board: own 1000000 × 0.68 = 680000, leader 1999000 × 0.68 = 1359320.
		AppRunner.until(() -> board(home).contains("680000") && myRow(home).endsWith("680000"));
		assertEquals("Distance (m)", AppRunner.text(home, R.id.headerLabel));
		assertEquals("1 null 1359320", board(home).split("\n")[0]);
		assertEquals("12 " + nickname + " 680000", myRow(home));
	}

	/** How many receivers the app's LocalBroadcastManager holds for the action. */
	@SuppressWarnings("unchecked")
	static int receivers(String action) throws Exception {
		// mActions is LocalBroadcastManager's private map from action to registered receivers; an
		// action with no entry counts as 0.
		Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
		actions.setAccessible(true);
		List<?> records = ((Map<String, List<?>>) actions.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()))).get(action);
		return records == null ? 0 : records.size();
	}

	@Test
	public void streakBoardAndAllTimeBoardFromTheMenu() throws Exception {
		AppRunner.freshBroadcastManager();
		Activity home = signedInHome();
		String run = "lb" + System.nanoTime() % 1000000 + "-";
		long now = System.currentTimeMillis();
		// Two users with 2000000 steps today and one gym visit a day for 7 − k days, ending today:
		// user 1 has a 6-day streak and user 2 has 5.
		for (int k = 1; k <= 2; k++) {
			String id = user(run + k);
			challenge(id, 2000000, now);
			for (int day = 0; day < 7 - k; day++) {
				AppRunner.createOnParseServer("classes/VenueVisit",
						new JSONObject().put("userId", pointer(id)).put("name", "Gym").put("enter", date(now - day * DAY)).toString());
			}
		}
		challenge(me(), 1000000, now);
		challenge(me(), 3000000, now - 3 * DAY);
		String nickname = "Name " + ParseUser.getCurrentUser().getUsername();

		((ViewGroup) home.findViewById(R.id.reside_menu_items)).getChildAt(5).performClick();
		AppRunner.until(() -> myRow(home).endsWith("1000000"));
		home.findViewById(R.id.all_time_tab_button).performClick();
		// All time, own steps are 1000000 + 3000000 = 4000000, ahead of the seeded users' 2000000.
		AppRunner.until(() -> board(home).contains("4000000") && myRow(home).endsWith("4000000"));
		assertEquals("1 " + nickname + " 4000000", board(home).split("\n")[0]);
		assertEquals("1 " + nickname + " 4000000", myRow(home));

		home.findViewById(R.id.btn_switch).performClick();
		// The first switch shows all-time distance, 4000000 × 0.68 = 2720000; the second switch
		// moves to streaks.
		AppRunner.until(() -> board(home).contains("2720000") && myRow(home).endsWith("2720000"));
		home.findViewById(R.id.btn_switch).performClick();
		AppRunner.until(() -> board(home).contains(run + "2 5"));
		assertEquals("10 min Streak Leaders", AppRunner.text(home, R.id.home_title_textView));
		String[] streaks = board(home).split("\n");
		assertEquals("1 " + run + "1 6\n2 " + run + "2 5", streaks[0] + "\n" + streaks[1]);
		// The account has no venue visits, so its row has an empty rank and value.
		assertEquals(" " + nickname + " ", myRow(home));

		// Opened again, the board listens once: the screen it replaced stopped listening.
		AppRunner.openMenuItem(home, 5);
		assertEquals(1, receivers("LEADERBOARD_INTENT_FILTER"));
		assertEquals(1, receivers("LEADERBOARD_RANK_INTENT_FILTER"));
	}
}
