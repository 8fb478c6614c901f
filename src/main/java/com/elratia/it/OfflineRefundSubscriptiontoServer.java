/*
 * Builds an update.subscription.refund POST from one queued refund and, when the reply carries
 * ar_status "1", deletes the matching queued row and then requests get.profile, whose raw reply
 * replaces the cached profile. execute() is the only start: the empty background step leads to
 * onPostExecute on the UI thread, which sends the refund. The profile request is made only from
 * the refund reply's handler, so it never runs before the refund is accepted.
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
 * Sends one refund queued in the refundsubscription table (update.subscription.refund). Once the
 * server accepts it (ar_status "1") the row is removed and the profile is fetched again and cached.
 * A refusal or a failure keeps the row for the next resume.
 */
public class OfflineRefundSubscriptiontoServer extends AsyncTask<Void, Void, Void> {

	private static final String BASE_URL = "https://api.example/services/api/rest/json/?idf_app=elratia&idf_platform=android&";

	/**
	 * id and purchase_token together identify the queued row deleted on acceptance; all six go
	 * into the form body.
	 */
	String id, purchase_token, transaction_id, refund_at, refund_amount, currency;
	Context context;
	SharedPreferences pref;
	ElratiaDataBaseHelperClass bdbhelper;

	public OfflineRefundSubscriptiontoServer(String id, String purchase_token, String transaction_id,
			String refund_at, String refund_amount, String currency, Context context) {
		this.id = id;
		this.purchase_token = purchase_token;
		this.transaction_id = transaction_id;
		this.refund_at = refund_at;
		this.refund_amount = refund_amount;
		this.currency = currency;
		this.context = context;
		// fb_token is read when each request is built, not here; a missing token is sent as "".
		pref = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		bdbhelper = new ElratiaDataBaseHelperClass(context);
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The task does no background work; it only defers the request to onPostExecute.
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		implement_offline_refund_subscription_update_refund();
	}

	public void implement_offline_refund_subscription_update_refund() {
		ArrayList<NameValuePair> loginParameters = new ArrayList<NameValuePair>();
		loginParameters.add(new BasicNameValuePair("method", "update.subscription.refund"));
		loginParameters.add(new BasicNameValuePair("auth_token", pref.getString("fb_token", "")));
		loginParameters.add(new BasicNameValuePair("id", id));
		loginParameters.add(new BasicNameValuePair("purchase_token", purchase_token));
		loginParameters.add(new BasicNameValuePair("transaction_id", transaction_id));
		loginParameters.add(new BasicNameValuePair("refund_at", refund_at));
		loginParameters.add(new BasicNameValuePair("refund_amount", refund_amount));
		loginParameters.add(new BasicNameValuePair("currency", currency));
		// Posted to the base URL with the method name carried in the form body.
		new ApiDealAsync(context, BASE_URL, loginParameters, "post", apiTypeListener,
				"api_action_type_offline_refund_subscription_update_refund", null).execute();
	}

	public void implement_offline_refund_subscription_get_profile() {
		// The profile call is a GET whose parameters all ride in the query string.
		String url = BASE_URL + "method=get.profile&auth_token=" + pref.getString("fb_token", "") + "&base=android";
		new ApiDealAsync(context, url, null, "get", apiTypeListener,
				"api_action_type_offline_refund_subscription_get_profile", null).execute();
	}

	ApiTypeListener apiTypeListener = new ApiTypeListener() {
		@Override
		public void success_offline_refund_subscription_update_refund(String reponse_result) {
			super.success_offline_refund_subscription_update_refund(reponse_result);
			try {
				// Keeps only the text from the first "{" through the last "}", dropping anything
				// around the JSON; with no "{" the substring throws and the catch keeps the row.
				JSONObject jObject = new JSONObject(reponse_result.substring(reponse_result.indexOf("{"),
						reponse_result.lastIndexOf("}") + 1));
				JSONObject r = new JSONObject(jObject.getString("result"));
				// A refusal leaves the row queued and no profile fetch happens.
				if (r.getString("ar_status").equals("1")) {
					// The sent row is the one with this id and purchase token.
					bdbhelper.getWritableDatabase().delete(ElratiaDataBaseHelperClass.TABLE_REFUNDSUBSCRIPTION,
							ElratiaDataBaseHelperClass.KEY_REFUNDSUBSCRIPTION_ID + "=? AND "
									+ ElratiaDataBaseHelperClass.KEY_REFUNDSUBSCRIPTION_PURCHASE_TOKEN + "=?",
							new String[]{String.valueOf(id), String.valueOf(purchase_token)});
					// Follows the delete, so the cached profile is refreshed only after an
					// accepted refund.
					implement_offline_refund_subscription_get_profile();
				}
			} catch (Exception e) {
				// Bad JSON or a missing result or ar_status key lands here; the row stays for the
				// next try.
				e.printStackTrace();
			}
		}

		@Override
		public void success_offline_refund_subscription_get_profile(String reponse_result) {
			super.success_offline_refund_subscription_get_profile(reponse_result);
			// Clearing first leaves exactly one profile row, the reply stored unparsed as
			// received.
			bdbhelper.deleteTable("userprofile");
			bdbhelper.addRow(reponse_result, "userprofile", "userprofile_id", "userprofile_json");
		}
	};
}
