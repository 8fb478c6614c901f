/*
 * Sends one stored offline request to the server and empties the offlinedata table once the server
 * accepts it. execute takes the URL as its only parameter. doInBackground returns it unchanged,
 * and onPostExecute then starts an ApiDealAsync GET tagged api_action_type_update_offlinedata_ on
 * the main thread. The reply arrives at apiTypeListener, which parses it and clears the table when
 * result.ar_status is anything other than "0".
 */
package com.elratia.it;

import android.content.Context;
import android.os.AsyncTask;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;

import org.json.JSONObject;

public class UpdateOfflineData extends AsyncTask<String, Void, String> {
	Context context;
	ElratiaDataBaseHelperClass bdbhelper;

	public UpdateOfflineData(Context context) {
		this.context = context;
		bdbhelper = new ElratiaDataBaseHelperClass(context);
	}

	@Override
	protected String doInBackground(String... params) {
		// params[0] must exist, so calling execute() with no argument fails here.
		return params[0];
	}

	@Override
	protected void onPostExecute(String url) {
		super.onPostExecute(url);
		implement_update_offlinedata_(url);
	}

	public void implement_update_offlinedata_(String url) {
		new ApiDealAsync(context, url, null, "get",
				apiTypeListener, "api_action_type_update_offlinedata_", null).execute();
	}

	ApiTypeListener apiTypeListener = new ApiTypeListener() {
		@Override
		public void success_update_offlinedata_(String response_result) {
			super.success_update_offlinedata_(response_result);
			try {

				// Keeps only the text from the first "{" to the last "}", so "xx{...}yy" parses as
				// "{...}". A reply with no brace throws, and the exception is caught below.
				JSONObject jObject = new JSONObject(response_result.substring(
						response_result.toString().indexOf("{"),
						response_result.toString().lastIndexOf("}") + 1));
				if (jObject.has("result")) {
					String userdetail = jObject
							.getString("result");
					JSONObject resultObject = new JSONObject(userdetail);
					if (resultObject.has("ar_status")) {
						String status = resultObject
								.getString("ar_status");
						// Clear the stored offline data once the server accepted it
						if (!status.equals("0")) {
							bdbhelper.deleteTable("offlinedata");
						}
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void error_update_offlinedata_() {
			super.error_update_offlinedata_();
		}
	};

}
