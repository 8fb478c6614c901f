/*
 * Tests the History screen, opened by tapping the points on Home, with rewards and activity tabs
 * that list entries from the server or from the cached rows in rewardtab and activitytab. Rows are
 * read through the list's adapter, not from laid-out views: rows binds each item past the header,
 * and texts flattens a row's visible TextViews into one string with a bar after each text, so a
 * check can match the start, the end or the whole row. Tapping a row expands its details, which
 * rows and rebound then include. Offline runs check that the cache stays shown and that each
 * refused fetch shows a toast.
 */
package com.elratia.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.adapter.RewardTabAdapter;
import com.elratia.it.imageloader.Utils;
import com.elratia.it.models.RewardTabContentsModel;
import com.google.android.gms.fitness.Fitness;

import eu.erikw.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** History, activities and rewards tabs. */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

	@After
	public void forgetSteps() {
		Fitness.reset();
	}

	/** Home, then a tap on the points, which opens History. */
	private static HomeActivity history() {
		HomeActivity home = AppRunner.launchHome(2000);
		// The tap opens History on the rewards tab, as the first test asserts.
		home.findViewById(R.id.points_layout).performClick();
		AppRunner.settle(3000);
		return home;
	}

	/** The tab fragment History shows. */
	static Fragment tab(HomeActivity home) {
		// History is the fragment in home_content and its tabs are its child fragments in
		// container, so the lookup goes through the child manager.
		return home.getSupportFragmentManager().findFragmentById(R.id.home_content).getChildFragmentManager().findFragmentById(R.id.container);
	}

	private static PullToRefreshListView list(Activity activity) {
		return (PullToRefreshListView) activity.findViewById(R.id.listViewActivities);
	}

	/** The texts of each row as the list's adapter binds them (header left out). */
	private static List<String> rows(PullToRefreshListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Starts at the header count so the pull-to-refresh header is not counted; each row is
		// bound fresh with no convertView.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
			rows.add(texts(adapter.getView(i, null, list)));
		}
		return rows;
	}

	private static String texts(View view) {
		// Hidden views add nothing, so a collapsed details text drops out of the string.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			// Each text ends with a bar, so texts A and B in a row give A|B|.
			return ((TextView) view).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		// Children are visited in order, depth first; a view that is neither a TextView nor a
		// ViewGroup adds nothing.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}

	/** The list's one row, tapped open. */
	private static String onlyRowOpened(Activity activity) {
		PullToRefreshListView list = list(activity);
		assertEquals(1, rows(list).size());
		// The row is read after the tap, so the expanded details are in the result.
		tapRow(list, 0);
		return rows(list).get(0);
	}

	/** The row's texts once the list has bound it again into its own view, as on another layout pass. */
	private static String rebound(PullToRefreshListView list, int row) {
		int position = row + list.getHeaderViewsCount();
		// The inner call makes a view for the row and the outer call binds the same row into it as
		// convertView, as recycling does; the expanded state must survive that.
		return texts(list.getAdapter().getView(position, list.getAdapter().getView(position, null, list), list));
	}

	private static void tapRow(PullToRefreshListView list, int row) {
		int position = row + list.getHeaderViewsCount();
		// The position includes the header, and the adapter's id is passed as a real tap would.
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
	}

	@Test
	public void rewardsTabListsPointsWithDebitsNegativeExpandsAndRefreshes() throws Exception {
		AppRunner.signUpToHome(AppRunner.newUsername(), "secret1");
		AppRunner.redeemVoucher("WELC", "OME1", "00");
		Context app = RuntimeEnvironment.getApplication();
		// nanoTime gives a purchase token that cannot clash with one from an earlier run.
		String purchase = "ptoken" + System.nanoTime();
		AppRunner.markPurchasePaid(purchase);
		new OfflinePaymentToserver("com.elratia.it", "4.99", "4.99", "GBP", "GPA.1", "1700000000", purchase, "premium_monthly", app).execute();
		// Payment and refund each get time to settle, so the refund follows a recorded payment.
		AppRunner.settle(2000);
		new OfflineRefundSubscriptiontoServer("1", purchase, "GPA.1", "1700000100", "4.99", "GBP", app).execute();
		AppRunner.settle(2000);

		HomeActivity home = history();
		PullToRefreshListView list = list(home);
		assertEquals(RewardTabFragment.class, tab(home).getClass());
		List<String> rows = rows(list);
		assertEquals(3, rows.size());
		// The latest entry is at the top, and the refund is a debit shown as -50.
		assertTrue(rows.get(0), rows.get(0).startsWith("Premium refund|") && rows.get(0).endsWith("|-50|"));
		assertTrue(rows.get(1), rows.get(1).startsWith("Premium subscription|") && rows.get(1).endsWith("|50|"));
		assertTrue(rows.get(2), rows.get(2).startsWith("Voucher WELCOME100|") && rows.get(2).endsWith("|100|"));

		// A tap expands the voucher with its Code detail, the expansion survives a rebind, and a
		// second tap collapses it.
		tapRow(list, 2);
		assertTrue(rows(list).get(2), rows(list).get(2).endsWith("|100|Code : WELCOME100|"));
		assertTrue(rebound(list, 2), rebound(list, 2).endsWith("|100|Code : WELCOME100|"));
		tapRow(list, 2);
		assertTrue(rows(list).get(2), rows(list).get(2).endsWith("|100|"));

		AppRunner.redeemVoucher("BONU", "S5", "0");
		list.setRefreshing();
		AppRunner.settle(2000);
		rows = rows(list);
		assertEquals(4, rows.size());
		// After the refresh the new voucher is listed first, making four rows.
		assertTrue(rows.get(0), rows.get(0).startsWith("Voucher BONUS50|") && rows.get(0).endsWith("|50|"));
		// Refreshed: the list's header no longer shows "Refreshing...".
		assertEquals(View.GONE, ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).getVisibility());

		// Leaving History takes its tabs along: the activity keeps no tab without its container.
		AppRunner.openMenuItem(home, 0);
		assertNull(home.getSupportFragmentManager().findFragmentById(R.id.container));
	}

	@Test
	public void detailsThatAreNumbersOrTruthValuesAreListedOnBothTabs() throws Exception {
		Activity signedUp = AppRunner.signUpToHome(AppRunner.newUsername(), "secret1");
		AppRunner.redeemVoucher("WELC", "OME1", "00");
		// A stored reply whose details hold a number and a truth value besides the code.
		String code = "\\\"Code\\\":\\\"WELCOME100\\\"";
		String reply = AppRunner.pointHistory(signedUp, "points").replace(code, code + ",\\\"Points\\\":100,\\\"Shared\\\":true");
		ElratiaDataBaseHelperClass db = new ElratiaDataBaseHelperClass(signedUp);
		db.deleteTable("rewardtab");
		db.deleteTable("activitytab");
		db.addRow(reply, "rewardtab", "rewardtab_id", "rewardtab_data");
		db.addRow(reply, "activitytab", "activitytab_id", "activitytab_data");
		// Both tables hold the same edited reply, and being offline makes each tab show the cached
		// row.
		AppRunner.setOnline(false);

		HomeActivity home = history();
		// Each detail takes its own line as key : value, with the number and true printed as text.
		String details = "|Code : WELCOME100\nPoints : 100\nShared : true|", row = onlyRowOpened(home);
		assertTrue(row, row.endsWith(details));
		home.findViewById(R.id.activity_tab_button).performClick();
		AppRunner.settle(500);
		row = onlyRowOpened(home);
		assertTrue(row, row.endsWith(details));
	}

	/** A reply that lacks the list it should hold is reported on both tabs. */
	@Test
	public void replyWithoutItsListIsReportedOnBothTabs() throws Exception {
		Activity signedUp = AppRunner.signUpToHome(AppRunner.newUsername(), "secret1");
		ElratiaDataBaseHelperClass db = new ElratiaDataBaseHelperClass(signedUp);
		db.deleteTable("rewardtab");
		db.deleteTable("activitytab");
		// Here result is the string {}, not an object, in both tables.
		db.addRow("{\"status\":\"1\",\"result\":\"{}\"}", "rewardtab", "rewardtab_id", "rewardtab_data");
		db.addRow("{\"status\":\"1\",\"result\":\"{}\"}", "activitytab", "activitytab_id", "activitytab_data");
		AppRunner.setOnline(false);

		HomeActivity home = history();
		assertTrue(ShadowToast.showedToast("Failed to load reward data"));
		home.findViewById(R.id.activity_tab_button).performClick();
		AppRunner.settle(500);
		assertTrue(ShadowToast.showedToast("Failed to load activity data"));
	}

	@Test
	public void activityTabListsActivitiesExpandsRefreshesAndShowsCacheOffline() throws Exception {
		AppRunner.signUpToHome(AppRunner.newUsername(), "secret1");
		AppRunner.redeemVoucher("WELC", "OME1", "00");
		HomeActivity home = history();
		home.findViewById(R.id.activity_tab_button).performClick();
		AppRunner.settle(2000);
		PullToRefreshListView list = list(home);
		assertEquals(View.GONE, list.getVisibility());
		// Right after sign-up the activity tab has no entries: the list is hidden and the empty
		// text shows.
		assertEquals(home.getString(R.string.no_activity_text), AppRunner.text(home, R.id.no_points_textView));

		home.getSharedPreferences("MyPrefsFile", 0).edit().putBoolean("pref_enable_googlefit", true).commit();
		Fitness.recordSteps(System.currentTimeMillis() - 1000, 7500);
		// The launch reports Google Fit level 1, which becomes the tab's first entry after a pull
		// to refresh.
		AppRunner.launchHome(3000);
		list.setRefreshing();
		AppRunner.settle(2000);
		assertEquals(View.VISIBLE, list.getVisibility());
		List<String> rows = rows(list);
		assertEquals(1, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("Google Fit level 1|"));
		tapRow(list, 0);
		// The expanded details hold the steps and the level sent with the report.
		assertTrue(rows(list).get(0), rows(list).get(0).endsWith("|Steps : 7500\nLevel : 1|"));
		assertTrue(rebound(list, 0), rebound(list, 0).endsWith("|Steps : 7500\nLevel : 1|"));

		AppRunner.setOnline(false);
		home = history();
		// The toast is reset first, so getTextOfLatestToast can only return a toast shown after
		// this point.
		ShadowToast.reset();
		home.findViewById(R.id.activity_tab_button).performClick();
		AppRunner.settle(500);
		assertEquals("No internet access!", ShadowToast.getTextOfLatestToast());
		// Offline, opening the tab and pulling to refresh both show the no-internet toast and keep
		// the rows seen online.
		assertEquals(rows, rows(list(home)));
		ShadowToast.reset();
		list(home).setRefreshing();
		assertEquals("No internet access!", ShadowToast.getTextOfLatestToast());
		assertEquals(rows, rows(list(home)));
	}

	/** A points entry without a source shows no icon, though its recycled row showed one; an earlier day shows its date. */
	@Test
	public void recycledRowWithoutSourceShowsNoIconAndEarlierDayItsDate() {
		Context app = RuntimeEnvironment.getApplication();
		ArrayList<String> none = new ArrayList<String>();
		RewardTabAdapter adapter = new RewardTabAdapter(app, LayoutInflater.from(app), new ArrayList<RewardTabContentsModel>(Arrays.asList(
				new RewardTabContentsModel("1", "bonus", "50", "credit", "", "", "01/12/2026", "Bonus", none, none),
				new RewardTabContentsModel("2", "", "10", "credit", "", "", "02/12/2026", "Other", none, none))));
		// Row 0 has source bonus and gets an icon; row 1, with an empty source, is bound into that
		// same view and must clear the icon.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertNull(((ImageView) row.findViewById(R.id.points_category_image)).getDrawable());

		long twoDaysAgo = System.currentTimeMillis() - 2 * 86400000L;
		// For a time two days back, getTimeStamp must give the plain dd/MM/yyyy date in the
		// default locale.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(twoDaysAgo), Utils.getTimeStamp(twoDaysAgo));
	}
}
