/*
 * Confirms a finished membership upgrade. It shows the plan title from the launching intent and
 * the email from the cached user profile, and sends the user to HomeActivity from its link or the
 * back key. Each time it resumes with a network connection, it checks four local queues (offline
 * data, payments, rewards, refund subscriptions) and starts an upload task for each non-empty one.
 * Screen views and start/stop are reported to Google Analytics.
 */
package com.elratia.it;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.googleanalytics.GoogleAnalyticsApp;
import com.elratia.it.util.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;

public class UpgradeCompletedActivity extends Activity {

	Bundle bundle;
	ElratiaDataBaseHelperClass bdbhelper;
	TextView title_caption, title_save;
	LinearLayout goback_layout;
	String email, plan_title;
	UpdateOfflineRewardsData updateOfflineRewardsData;
	OfflineRefundSubscriptiontoServer offlineRefundSubscriptiontoServer;
	OfflinePaymentToserver offlinePaymentToserver;
	TextView upgrade1_caption2, upgrade1_caption4;
	UpdateOfflineData updateOfflineData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; calling it
		// afterwards throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_upgrade_completed);
		// Get tracker.
		Tracker t = ((GoogleAnalyticsApp) this.getApplication())
				.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName(getResources().getString(R.string.app_name)+ "_UpgradeCompleted");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		bundle = getIntent().getExtras();
		// Without extras, plan_title stays null, and the string concatenation in
		// display_required_user_profile_data prints it as "null".
		if (bundle != null) {
			plan_title = bundle.getString("plan_title");
		}

		Utils.SettingStatusBarColor(UpgradeCompletedActivity.this);

		bdbhelper = new ElratiaDataBaseHelperClass(this);

		title_save = (TextView) findViewById(R.id.title_save);
		title_caption = (TextView) findViewById(R.id.title_caption);
		goback_layout = (LinearLayout) findViewById(R.id.goback_layout);
		// The shared title bar's back and save controls are hidden; this screen only leads on to
		// HomeActivity.
		goback_layout.setVisibility(View.INVISIBLE);
		title_save.setVisibility(View.INVISIBLE);
		title_caption.setText("Upgrade Completed");

		upgrade1_caption2 = (TextView) findViewById(R.id.upgrade1_caption2);
		upgrade1_caption4 = (TextView) findViewById(R.id.upgrade1_caption4);

		// The stored profile row is the raw server response text, so it is parsed the same way as
		// a live reply.
		display_required_user_profile_data(bdbhelper.getRow("userprofile"));

		upgrade1_caption4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(UpgradeCompletedActivity.this,
						HomeActivity.class);
				// CLEAR_TOP finishes any activities above an existing HomeActivity, so the upgrade
				// screens are not left on the back stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_left);

			}
		});

	}

	/**
	 * Cuts the text to its outermost braces and reads "result", which is itself a JSON string and
	 * is parsed again. It then reads ar_result.email. The caption becomes "<upgraded text>\n<plan>
	 * <success text> <email>". An empty email leaves the caption unchanged, and so does any
	 * missing key or parse error, because getJSONObject throws into the catch.
	 */
	public void display_required_user_profile_data(String response) {
		try {
			JSONObject jObject = new JSONObject(response.substring(response
					.toString().indexOf("{"), response.toString()
					.lastIndexOf("}") + 1));
			if (jObject.has("result")) {

				String userdetail = jObject.getString("result");
				JSONObject result_object = new JSONObject(userdetail);
				JSONObject ar_result_object = result_object.getJSONObject("ar_result");
				if (!ar_result_object.getString("email").equals("")) {
					email = ar_result_object.getString("email");
					upgrade1_caption2.setText(getResources().getString(
							R.string.your_membership_upgraded)
							+ "\n"
							+ plan_title
							+ " "
							+ getResources().getString(
									R.string.successfully_text)
							+ " "
							+ email);

				}

			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity before HomeActivity is brought forward.
		super.onBackPressed();
		Intent intent = new Intent(this, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	public void Save_Data(View v) {

	}

	@Override
	public void onStart() {
		super.onStart();
		// reportActivityStart here and reportActivityStop in onStop form the pair that Google
		// Analytics uses for activity timing.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// With no network, nothing is flushed and the queues wait for a later resume. Each table
		// is checked on its own, so several upload tasks can run at the same time.
		if (Utils.isNetworkAvailable(this)) {
			if (bdbhelper.getTableCount("offlinedata") > 0) {
				updateOfflineData = new UpdateOfflineData(this);
				updateOfflineData.execute(bdbhelper.getRow("offlinedata"));
			}
			if (bdbhelper.getTableCount("offlinepayment") > 0) {
				// Each field comes from a separate getOfflinePaymentRow call on the same table.
				// The values are passed to the constructor by position: orderId goes in as the
				// transaction id and purchaseTime as the process time. Any change to that
				// constructor's parameters must keep this order in step.
				String offlinepayment_package = bdbhelper.getOfflinePaymentRow(
						"offlinepayment").getOfflinepayment_package();
				String offlinepayment_subscr_amount = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_subscr_amount();
				String offlinepayment_amount = bdbhelper.getOfflinePaymentRow(
						"offlinepayment").getOfflinepayment_amount();
				String offlinepayment_currency = bdbhelper.getOfflinePaymentRow(
						"offlinepayment").getOfflinepayment_currency();
				String offlinepayment_transaction_id = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_orderId();
				String offlinepayment_process_time = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_purchaseTime();
				String offlinepayment_purchase_token = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_purchaseToken();
				String offlinepayment_plan_id = bdbhelper.getOfflinePaymentRow(
						"offlinepayment").getOfflinepayment_plan_id();

				offlinePaymentToserver = new OfflinePaymentToserver(
						offlinepayment_package, offlinepayment_subscr_amount,
						offlinepayment_amount, offlinepayment_currency,
						offlinepayment_transaction_id,
						offlinepayment_process_time,
						offlinepayment_purchase_token, offlinepayment_plan_id,
						UpgradeCompletedActivity.this);
				offlinePaymentToserver.execute();
			}

			// Only the first queued reward row is started here. UpdateOfflineRewardsData starts
			// the next one itself after each accepted upload.
			if (bdbhelper.getTableCount("offlinereward") > 0) {
				String id = bdbhelper.getOfflineRewardsId("offlinereward");
				updateOfflineRewardsData = new UpdateOfflineRewardsData(id,
						UpgradeCompletedActivity.this);
				updateOfflineRewardsData.execute(bdbhelper
						.getOfflineRewardsFirstRow("offlinereward"));
			}

			if (bdbhelper.getTableCount("refundsubscription") > 0) {
				String refundsubscription_id = bdbhelper
						.getrefundSubscriptionRow("refundsubscription")
						.getRefundsubscription_id();
				String refundsubscription_purchase_token = bdbhelper
						.getrefundSubscriptionRow("refundsubscription")
						.getRefundsubscription_purchase_token();
				String refundsubscription_transaction_id = bdbhelper
						.getrefundSubscriptionRow("refundsubscription")
						.getRefundsubscription_transaction_id();
				String refundsubscription_refund_at = bdbhelper
						.getrefundSubscriptionRow("refundsubscription")
						.getRefundsubscription_refund_at();
				String refundsubscription_refund_amount = bdbhelper
						.getrefundSubscriptionRow("refundsubscription")
						.getRefundsubscription_refund_amount();
				String refundsubscription_currency = bdbhelper
						.getrefundSubscriptionRow("refundsubscription")
						.getRefundsubscription_currency();
				// The refund fields are passed in this fixed order, which has to match
				// OfflineRefundSubscriptiontoServer's constructor.
				offlineRefundSubscriptiontoServer = new OfflineRefundSubscriptiontoServer(
						refundsubscription_id,
						refundsubscription_purchase_token,
						refundsubscription_transaction_id,
						refundsubscription_refund_at,
						refundsubscription_refund_amount,
						refundsubscription_currency,
						UpgradeCompletedActivity.this);
				offlineRefundSubscriptiontoServer.execute();
			}
		}
	}
}
