/*
 * Tests the offline queues that the app sends on resume. Rows are placed in four tables: the QR
 * scan through CoachActivity while offline, and the reward-wheel call, payment and refund directly
 * through the database helper. homePoints resumes Home and reads its points, and queued totals the
 * rows left. The tests toggle the network and purchase state between resumes and check which rows
 * are removed and how the points move.
 */
package com.elratia.it;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.models.OfflinePaymentModel;
import com.elratia.it.models.RefundSubscriptionModel;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Offline queues. The QR code is queued by CoachActivity offline; the reward-wheel call, payment and refund
 * rows are written here, as the screens that would queue them are not in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineQueuesTest {

	/**
	 * Opened on the application context, so it reads the same tables the app writes.
	 */
	private final ElratiaDataBaseHelperClass db = new ElratiaDataBaseHelperClass(RuntimeEnvironment.getApplication());

	/**
	 * The four tables whose rows queued() adds up.
	 */
	private static String[] tables = {"offlinedata", "offlinereward", "offlinepayment", "refundsubscription"};

	/** Queues a reward-wheel call as its params list prints, the form UpdateOfflineRewardsData reads back. */
	private void queueRewardWheel(String token, String points) throws Exception {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "update.rewardwheel"));
		params.add(new BasicNameValuePair("auth_token", token));
		params.add(new BasicNameValuePair("prize", "reward"));
		params.add(new BasicNameValuePair("points", points));
		// Stored as JSON holding the params list's printed form under "rewardparams".
		db.addOfflineRewardRow(new JSONObject().put("rewardparams", params.toString()).toString(), "offlinereward",
				"offline_reward_data_id", "offline_reward_data");
	}

	private void queueRefund(String purchaseToken, String orderId) {
		// A refund row keyed by purchase token and order id.
		db.addrefundsubscriptionRow("refundsubscription",
				new RefundSubscriptionModel("1", purchaseToken, orderId, "1700000100", "4.99", "GBP"));
	}

	/** Points on Home after a fresh resume. */
	private static String homePoints() {
		// Each call resumes Home after 4000 ms, which sends any queued rows, and returns the
		// points shown.
		return AppRunner.text(AppRunner.launchHome(4000), R.id.points_textView);
	}

	private int queued() {
		int rows = 0;
		for (String table : tables) {
			rows += db.getTableCount(table);
		}
		return rows;
	}

	@Test
	public void queuedQrCodeRewardWheelPaymentAndRefundAreSentOnResumeAndRemoved() throws Exception {
		String purchase = "ptoken" + System.nanoTime();
		AppRunner.signUpToHome(AppRunner.newUsername(), "secret1");
		String token = AppRunner.authToken(RuntimeEnvironment.getApplication());

		AppRunner.setOnline(false);
		// Set up while offline, so its send is queued instead of posted.
		Activity coach = Robolectric.buildActivity(CoachActivity.class).setup().get();
		((CoachActivity) coach).onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "COACH-GYM-01"));
		((CoachActivity) coach).send(null);
		assertEquals("No internet access! Data saved offline.", ShadowToast.getTextOfLatestToast());
		queueRewardWheel(token, "25");
		db.addOfflinePaymentRow("offlinepayment", new OfflinePaymentModel("1", "com.elratia.it", "inapp", "subscription", "4.99",
				"4.99", "GBP", "GPA.1", "1700000000", purchase, "premium_monthly", "0", "1", ""));
		// The QR code, reward-wheel and payment rows; no refund is queued yet.
		assertEquals(3, queued());

		// The store has no record of the purchase yet: the payment is refused and kept.
		AppRunner.setOnline(true);
		// The first online resume sends the queue. The QR code and wheel rows go, and the payment
		// stays.
		homePoints();
		assertEquals(1, db.getTableCount("offlinepayment"));
		assertEquals(1, queued());
		// 45 after the QR code and the 25-point wheel call.
		assertEquals("45", homePoints());

		// Once the purchase is marked paid, the next resume sends the payment: 45 + 50 = 95.
		AppRunner.markPurchasePaid(purchase);
		homePoints();
		assertEquals(0, queued());
		assertEquals("95", homePoints());
		// The refund takes the same 50 back, bringing the points to 45.
		queueRefund(purchase, "GPA.1");
		homePoints();
		assertEquals(0, queued());
		assertEquals("45", homePoints());
	}

	@Test
	public void rowsWaitOfflineAndWhileRefusedAndAStaleTokenIsRenewed() throws Exception {
		AppRunner.signUpToHome(AppRunner.newUsername(), "secret1");
		// A token that is not the account's own. The row is still credited, so the stale token is
		// renewed.
		queueRewardWheel("0123456789abcdef0123456789abcdef", "25");
		// A refund for an unknown order stays queued.
		queueRefund("ptoken1", "GPA.unknown");

		AppRunner.setOnline(false);
		// Offline, the resume sends nothing and both rows stay.
		homePoints();
		assertEquals(2, queued());

		AppRunner.setOnline(true);
		homePoints();
		assertEquals(0, db.getTableCount("offlinereward"));
		assertEquals(1, db.getTableCount("refundsubscription"));
		// Only the 25 points from the wheel row reach the account.
		assertEquals("25", homePoints());
	}
}
