/*
 * Builds an update.payment POST from one queued purchase and, when the reply carries ar_status
 * "1", deletes that queued row and then requests get.profile, whose raw reply replaces the cached
 * profile. Calling execute() is the only way in: the empty background step hands straight to
 * onPostExecute on the UI thread, which sends the first request. The profile request is made only
 * from inside the payment reply's handler, so the two calls always run in that order.
 */
package com.elratia.it;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Sends one purchase queued in the offlinepayment table (update.payment). Once the server accepts
 * it (ar_status "1") the row is removed and the profile is fetched again and cached, so the new
 * membership shows. A refusal or a failure keeps the row for the next resume.
 */
public class OfflinePaymentToserver extends AsyncTask<Void, Void, Void> {

	private static final String BASE_URL = "https://api.example/services/api/rest/json/?idf_app=elratia&idf_platform=android&";

	/**
	 * Sent as given in the request body; orderId is also the key used to delete the queued row
	 * afterwards.
	 */
	String package_name, subscr_amount, amount, currency, orderId, purchaseTime, purchaseToken, plan_id;
	Context context;
	SharedPreferences pref;
	ElratiaDataBaseHelperClass bdbhelper;

	public OfflinePaymentToserver(String package_name, String subscr_amount, String amount, String currency,
			String orderId, String purchaseTime, String purchaseToken, String plan_id, Context context) {
		this.package_name = package_name;
		this.subscr_amount = subscr_amount;
		this.amount = amount;
		this.currency = currency;
		this.orderId = orderId;
		this.purchaseTime = purchaseTime;
		this.purchaseToken = purchaseToken;
		this.plan_id = plan_id;
		this.context = context;
		// Only the preferences object is kept here; fb_token is read each time a request is built,
		// so a token saved after construction is still used, and a missing one is sent as "".
		pref = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		bdbhelper = new ElratiaDataBaseHelperClass(context);
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Nothing runs off the UI thread; the task only defers the request to onPostExecute.
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		implement_offline_payment_call_offline_payment();
	}

	public void implement_offline_payment_call_offline_payment() {
		ArrayList<NameValuePair> loginParameters = new ArrayList<NameValuePair>();
		loginParameters.add(new BasicNameValuePair("method", "update.payment"));
		loginParameters.add(new BasicNameValuePair("auth_token", pref.getString("fb_token", "")));
		loginParameters.add(new BasicNameValuePair("package", package_name));
		loginParameters.add(new BasicNameValuePair("subscr_amount", subscr_amount));
		loginParameters.add(new BasicNameValuePair("amount", amount));
		loginParameters.add(new BasicNameValuePair("currency", currency));
		loginParameters.add(new BasicNameValuePair("order_id", orderId));
		loginParameters.add(new BasicNameValuePair("purchase_time", purchaseTime));
		loginParameters.add(new BasicNameValuePair("purchase_token", purchaseToken));
		loginParameters.add(new BasicNameValuePair("plan_id", plan_id));
		// Posted to the bare base URL with every field, method included, in the form body.
		new ApiDealAsync(context, BASE_URL, loginParameters, "post", apiTypeListener,
				"api_action_type_offline_payment_call_offline_payment", null).execute();
	}

	public void implement_offline_payment_get_profile() {
		// get.profile goes as a GET with all its parameters in the query string.
		String url = BASE_URL + "method=get.profile&auth_token=" + pref.getString("fb_token", "") + "&base=android";
		new ApiDealAsync(context, url, null, "get", apiTypeListener,
				"api_action_type_offline_payment_get_profile", null).execute();
	}

	ApiTypeListener apiTypeListener = new ApiTypeListener() {
		@Override
		public void success_offline_payment_call_offline_payment(String reponse_result) {
			super.success_offline_payment_call_offline_payment(reponse_result);
			try {
				// Cuts from the first "{" to the last "}" so text around the JSON is dropped, e.g.
				// for ab{"x":1} followed by a newline, indexOf gives 2 and lastIndexOf 8, so
				// substring(2, 9). A reply with no "{" throws, is caught below, and the row stays
				// queued.
				JSONObject jObject = new JSONObject(reponse_result.substring(reponse_result.indexOf("{"),
						reponse_result.lastIndexOf("}") + 1));
				JSONObject r = new JSONObject(jObject.getString("result"));
				// Any other status leaves the row in place and skips the profile fetch.
				if (r.getString("ar_status").equals("1")) {
					// The sent row is the one whose order id was passed in.
					bdbhelper.getWritableDatabase().delete(ElratiaDataBaseHelperClass.TABLE_OFFLINEPAYMENT,
							ElratiaDataBaseHelperClass.KEY_OFFLINEPAYMENT_ORDER_ID + "=?", new String[]{String.valueOf(orderId)});
					// Starts only after the row is deleted, so a profile refresh follows each
					// purchase the server has accepted.
					implement_offline_payment_get_profile();
				}
			} catch (Exception e) {
				// Bad JSON or a missing key ends here with the row kept for a later attempt.
				e.printStackTrace();
			}
		}

		@Override
		public void success_offline_payment_get_profile(String reponse_result) {
			super.success_offline_payment_get_profile(reponse_result);
			// The table is emptied before the reply is added, so one profile row remains, stored
			// unparsed exactly as received.
			bdbhelper.deleteTable("userprofile");
			bdbhelper.addRow(reponse_result, "userprofile", "userprofile_id", "userprofile_json");
		}
	};
}
