/*
 * Uploads saved offline reward records to the server one row at a time. The caller passes the
 * row's id to the constructor and the row text to execute. doInBackground only hands that text to
 * onPostExecute, which turns the "rewardparams" list into POST pairs and starts ApiDealAsync with
 * apiTypeListener. When the server accepts the row, the listener deletes it and starts a new task
 * for the next row, so the queue drains in sequence.
 */
package com.elratia.it;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.imageloader.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UpdateOfflineRewardsData extends AsyncTask<String, Void, String> {
	String id = "";
	Context context;
	/**
	 * Handles the server reply for one row. The row is deleted only when ar_status is present and
	 * not "0". Otherwise the row stays queued and the chain stops until something starts a new
	 * task.
	 */
	ApiTypeListener apiTypeListener = new ApiTypeListener() {
		@Override
		public void success_update_offlinerewardsdata_(String response_result) {
			super.success_update_offlinerewardsdata_(response_result);

			try {
				// Only the text from the first "{" to the last "}" is parsed, so anything around
				// the JSON is ignored.
				JSONObject jObject = new JSONObject(response_result.substring(
						response_result.toString().indexOf("{"), response_result
								.toString().lastIndexOf("}") + 1));

				if (jObject.has("result")) {
					String userdetail = jObject.getString("result");
					JSONObject resultObject = new JSONObject(userdetail);
					if (resultObject.has("ar_status")
							&& (!resultObject.getString("ar_status").equals("0"))) {

						// The delete must come before the count check below, or the same row would
						// be picked up and uploaded again.
						bdbhelper.deleteOfflineRewardsRow("offlinereward", id);
						if (Utils.isNetworkAvailable(context)
								&& bdbhelper.getTableCount("offlinereward") > 0) {
							String next_id = bdbhelper
									.getOfflineRewardsId("offlinereward");
							UpdateOfflineRewardsData updateOfflineRewardsData = new UpdateOfflineRewardsData(
									next_id, context);
							updateOfflineRewardsData.execute(bdbhelper
									.getOfflineRewardsFirstRow("offlinereward"));
						}

					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void error_update_offlinerewardsdata_() {
			super.error_update_offlinerewardsdata_();
		}
	};

	ElratiaDataBaseHelperClass bdbhelper;

	/**
	 * The id must be the key of the row later passed to execute, because it is what gets deleted
	 * after success.
	 */
	public UpdateOfflineRewardsData(String id, Context context) {
		this.id = id;
		this.context = context;
		bdbhelper = new ElratiaDataBaseHelperClass(context);
	}

	@Override
	protected String doInBackground(String... params) {
		return params[0];
	}

	@Override
	protected void onPostExecute(String param) {
		super.onPostExecute(param);
		implement_update_offlinerewardsdata_(param);
	}

	public void implement_update_offlinerewardsdata_(String param) {
		try {
			ArrayList<NameValuePair> loginParametersfromdb = null;
			loginParametersfromdb = new ArrayList<NameValuePair>();
			JSONObject jObject = new JSONObject(param);
			String[] split_data = null;
			if (jObject.has("rewardparams")) {
				String userdetail = jObject.getString("rewardparams");
				// "rewardparams" holds a bracketed list, for example "[user=5, pts=]". The text
				// inside the brackets is split on commas: "user=5" becomes ("user","5"). For
				// "pts=", split drops the trailing empty string, leaving one element, so the pair
				// becomes ("pts","").
				int indexOfOpenBracket = userdetail.indexOf("[");
				int indexOfLastBracket = userdetail.lastIndexOf("]");
				String str_event_urls = userdetail.substring(
						indexOfOpenBracket + 1, indexOfLastBracket).trim();
				split_data = str_event_urls.split(",");
			}
			for (int i = 0; i < split_data.length; i++) {
				String key_array[] = split_data[i].trim().split("=");
				if (key_array.length > 1) {
					loginParametersfromdb.add(new BasicNameValuePair(
							key_array[0], key_array[1]));
				} else {
					loginParametersfromdb.add(new BasicNameValuePair(
							key_array[0], ""));
				}
			}
			Log.e("loginParameters scnd..", loginParametersfromdb.toString());

			new ApiDealAsync(context,
					"https://core.service.example/services/api/rest/json/?idf_app=elratia&idf_platform=android&",
					loginParametersfromdb,
					"post", apiTypeListener,
					"api_action_type_update_offlinerewardsdata_",
					null).execute();
		} catch (Exception e) {

		}
	}

}
