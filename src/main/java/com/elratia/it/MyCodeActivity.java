/*
 * An activity that shows the user's code image, taken from a URL nested in the profile JSON. Each
 * resume first sends any pending offline rows, then draws from the cached userprofile row if there
 * is one, and then, when online, requests a fresh profile through ApiDealAsync. The listener's
 * success path replaces the cached row and redraws, while its error path redraws from the cache.
 * DisplayData extracts the image URL and hands it to ImageLoader with a placeholder drawable.
 */
package com.elratia.it;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.googleanalytics.GoogleAnalyticsApp;
import com.elratia.it.imageloader.ImageLoader;
import com.elratia.it.util.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;

public class MyCodeActivity extends Activity {
	ImageView myqr_code;
	private ImageLoader mImageLoader;
	TextView title_save, title_caption;
	SharedPreferences pref;
	SharedPreferences.Editor prefsEditor;

	OfflinePaymentToserver offlinePaymentToserver;
	OfflineRefundSubscriptiontoServer offlineRefundSubscriptiontoServer;
	UpdateOfflineData updateOfflineData;
	UpdateOfflineRewardsData updateOfflineRewardsData;
	ElratiaDataBaseHelperClass bdbhelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_code);

		Tracker t = ((GoogleAnalyticsApp)getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName(getResources().getString(R.string.app_name)+"_MyCode");
		t.send(new HitBuilders.AppViewBuilder().build());

		mImageLoader = new ImageLoader(MyCodeActivity.this);
		bdbhelper = new ElratiaDataBaseHelperClass(MyCodeActivity.this);
		title_save = (TextView) findViewById(R.id.title_save);
		title_caption = (TextView) findViewById(R.id.title_caption);

		// The save and caption title views are hidden; Save_Data, the only save handler here, has
		// an empty body.
		title_save.setVisibility(View.INVISIBLE);
		title_caption.setVisibility(View.INVISIBLE);
		myqr_code = (ImageView) findViewById(R.id.myqr_code);

		pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		prefsEditor = pref.edit();
	}

	/**
	 * Trims the text to run from the first '{' through the last '}', so surrounding non-JSON text
	 * does not break parsing. It then follows result, then ar_result, then mycode, re-parsing each
	 * string value as JSON. Any failure, such as a null response, text with no braces (indexOf
	 * gives -1 and substring throws) or a missing ar_result, leaves imgurl empty.
	 */
	public void DisplayData(String response) {
		String imgurl = "";
		try {
			// Strip anything around the outermost JSON object
			int json_start = response.toString().indexOf("{");
			int json_end = response.toString().lastIndexOf("}") + 1;
			response = response.substring(json_start, json_end);

			JSONObject jObject = new JSONObject(response);
			if (jObject.has("result")) {
				String userdetail = jObject.getString("result");

				JSONObject jObjectResult = new JSONObject(userdetail);
				String userresult = jObjectResult.getString("ar_result");

				// An empty ar_result string is skipped instead of being parsed, which also leaves
				// imgurl empty.
				if (!userresult.equals("")) {

					JSONObject ar_result = new JSONObject(userresult);
					if (ar_result.has("mycode")) {
						imgurl = ar_result.getString("mycode");
					}

				}
			}
		} catch (Exception e) {
		}
		Log.v("MyCode_i", "Displayed");
		// Runs even when no URL was found, always passing login_white_box as the placeholder
		// resource.
		mImageLoader.DisplayImage(imgurl, myqr_code,
				R.drawable.login_white_box);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * ApiDealAsync reports to these callbacks for the action type passed in
	 * implement_mycode_get_profile.
	 */
	ApiTypeListener apiTypeListener = new ApiTypeListener() {
		@Override
		public void success_mycode_get_profile(String response_result) {
			super.success_mycode_get_profile(response_result);

			// Deleting before adding keeps a single cached profile row, which onResume and the
			// error path read back.
			bdbhelper.deleteTable("userprofile");
			bdbhelper.addRow(response_result, "userprofile",
					"userprofile_id", "userprofile_json");

			DisplayData(response_result);

		}

		@Override
		public void error_mycode_get_profile() {
			super.error_mycode_get_profile();

			// Falls back to the cache; whatever getRow returns for an empty table goes through
			// DisplayData's catch-all.
			DisplayData(bdbhelper.getRow("userprofile"));

		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// The offline-sync block is the same as in MyAppsFragment: each non-empty table starts its
		// own background sender.
		if (Utils.isNetworkAvailable(MyCodeActivity.this)) {
			if (bdbhelper.getTableCount("offlinedata") > 0) {
				updateOfflineData = new UpdateOfflineData(this);
				updateOfflineData.execute(bdbhelper.getRow("offlinedata"));
			}
			if (bdbhelper.getTableCount("offlinepayment") > 0) {
				String offlinepayment_package = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_package();
				String offlinepayment_subscr_amount = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_subscr_amount();
				String offlinepayment_amount = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_amount();
				String offlinepayment_currency = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_currency();
				String offlinepayment_transaction_id = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_orderId();
				String offlinepayment_process_time = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_purchaseTime();
				String offlinepayment_purchase_token = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_purchaseToken();
				String offlinepayment_plan_id = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_plan_id();

				offlinePaymentToserver = new OfflinePaymentToserver(
						offlinepayment_package, offlinepayment_subscr_amount,
						offlinepayment_amount, offlinepayment_currency,
						offlinepayment_transaction_id,
						offlinepayment_process_time,offlinepayment_purchase_token,offlinepayment_plan_id, MyCodeActivity.this);
				offlinePaymentToserver.execute();
			}
			if (bdbhelper.getTableCount("offlinereward") > 0) {
				String id = bdbhelper
						.getOfflineRewardsId("offlinereward");

				updateOfflineRewardsData = new UpdateOfflineRewardsData(id,
                        MyCodeActivity.this);
				updateOfflineRewardsData.execute(bdbhelper
						.getOfflineRewardsFirstRow("offlinereward"));

			}
			if (bdbhelper.getTableCount("refundsubscription") > 0) {
				String refundsubscription_id=bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_id();
				String refundsubscription_purchase_token=bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_purchase_token();
				String refundsubscription_transaction_id=bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_transaction_id();
				String refundsubscription_refund_at=bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_at();
				String refundsubscription_refund_amount=bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_amount();
				String refundsubscription_currency=bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_currency();
				offlineRefundSubscriptiontoServer=new OfflineRefundSubscriptiontoServer(refundsubscription_id,refundsubscription_purchase_token,
						refundsubscription_transaction_id,refundsubscription_refund_at,refundsubscription_refund_amount,refundsubscription_currency,
						MyCodeActivity.this);
				offlineRefundSubscriptiontoServer.execute();
			}
		}

		// The cached image is drawn first so something appears right away; a successful request
		// later redraws it. Offline, only the cached image is shown.
		if (bdbhelper.getTableCount("userprofile") > 0) {
			DisplayData(bdbhelper.getRow("userprofile"));
			Log.v("MyCode", "Displayed");
		}

		if (Utils.isNetworkAvailable(MyCodeActivity.this)) {
			implement_mycode_get_profile();
		} else {
			Toast.makeText(MyCodeActivity.this, "No internet access!",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	public void GoBack(View v) {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		finish();
	}

	public void Save_Data(View v) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void implement_mycode_get_profile() {
		// The stored token is appended as-is and is empty if none is saved.
		String url = "https://core.rewardapp.example/services/api/rest/json/?idf_app=elratia&idf_platform=android&method=get.profile&auth_token="
				+ pref.getString("fb_token", "") + "&base=android";

		// The request is asynchronous, and its outcome arrives later in apiTypeListener.
		new ApiDealAsync(MyCodeActivity.this, url, null,
				"get", apiTypeListener,
				"api_action_type_mycode_get_profile", null).execute();
	}

}
