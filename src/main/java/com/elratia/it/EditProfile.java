/*
 * Keeps the profile form, the cached userprofile row and the server in step. onCreate fills the
 * fields from the cached reply and, when online, asks for get.profile; that reply replaces the
 * cached row and redraws the form through DisplayData. Save_Data posts update.profile.settings,
 * and when the server answers ar_status "1" the same get.profile request runs again. The progress
 * dialog is opened only by Save_Data and closed only by the update handlers, so the get.profile
 * path never shows or hides it.
 */
package com.elratia.it;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.googleanalytics.GoogleAnalyticsApp;
import com.elratia.it.util.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Edits the profile fields the app shows. The cached profile is shown first and refreshed from
 * the server when online; Save posts the fields and, once accepted, fetches the profile again so
 * the cache holds the change. The change-password row opens ChangePassword.
 */
public class EditProfile extends Activity {

	/**
	 * Filled by DisplayData and read, trimmed, by Save_Data.
	 */
	EditText edt_profile_name, edt_profile_email, edt_profile_dob, edt_profile_gender, edt_profile_postcode,
			edt_profile_location;
	/**
	 * Its userprofile table holds the last get.profile reply as raw text; InviteFriendsActivity
	 * reads the same row.
	 */
	ElratiaDataBaseHelperClass bdbhelper;
	ProgressDialog pDialog;
	/**
	 * Read here only for fb_token, which both requests send as auth_token; an absent token is sent
	 * as an empty value.
	 */
	SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_profile);

		Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName(getResources().getString(R.string.app_name) + "_EditProfile");
		t.send(new HitBuilders.AppViewBuilder().build());
		Utils.SettingStatusBarColor(this);

		bdbhelper = new ElratiaDataBaseHelperClass(this);
		pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		pDialog = new ProgressDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		edt_profile_name = (EditText) findViewById(R.id.edt_profile_name);
		edt_profile_email = (EditText) findViewById(R.id.edt_profile_email);
		edt_profile_dob = (EditText) findViewById(R.id.edt_profile_dob);
		edt_profile_gender = (EditText) findViewById(R.id.edt_profile_gender);
		edt_profile_postcode = (EditText) findViewById(R.id.edt_profile_postcode);
		edt_profile_location = (EditText) findViewById(R.id.edt_profile_location);

		// The cached reply is shown first, so the form has content offline and while the refresh
		// is in flight; with no row the fields keep their layout defaults.
		if (bdbhelper.getTableCount("userprofile") > 0) {
			DisplayData(bdbhelper.getRow("userprofile"));
		}
		if (Utils.isNetworkAvailable(this)) {
			implement_edit_profile_get_profile();
		}
	}

	public void DisplayData(String response) {
		try {
			// Keeps the text from the first { to the last }, dropping anything around the JSON
			// body; result and ar_result are each read with getString and parsed again, so each
			// may be a nested object or a JSON-encoded string.
			JSONObject profile = new JSONObject(new JSONObject(new JSONObject(response.substring(response.indexOf("{"),
					response.lastIndexOf("}") + 1)).getString("result")).getString("ar_result"));
			// optString gives an empty string for a missing key, so an absent field clears its box
			// instead of failing.
			edt_profile_name.setText(profile.optString("display_name"));
			edt_profile_email.setText(profile.optString("email"));
			edt_profile_dob.setText(profile.optString("dob"));
			edt_profile_gender.setText(profile.optString("gender"));
			edt_profile_postcode.setText(profile.optString("postcode"));
			edt_profile_location.setText(profile.optString("location"));
		} catch (Exception e) {
			// Only parsing can throw, and it does so before any setText, so a reply without braces
			// or with a bad shape leaves every field unchanged.
			e.printStackTrace();
		}
	}

	public void implement_edit_profile_get_profile() {
		new ApiDealAsync(this, LoginActivity.API_URL + "method=get.profile&auth_token=" + pref.getString("fb_token", "")
				+ "&base=android", null, "get", apiTypeListener, "api_action_type_edit_profile_get_profile", null).execute();
	}

	public void Save_Data(View v) {
		if (!Utils.isNetworkAvailable(this)) {
			Toast.makeText(getApplicationContext(), "No internet access!", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only name and email are required; whitespace-only input counts as empty because of trim,
		// and the other four fields may be sent empty.
		if (edt_profile_name.getText().toString().trim().equals("") || edt_profile_email.getText().toString().trim().equals("")) {
			Toast.makeText(getApplicationContext(), "Please enter the required fields", Toast.LENGTH_SHORT).show();
			return;
		}
		// Cancelable, so back hides the spinner while the post still runs; the update handlers
		// therefore cancel it only if it is still showing.
		pDialog.setCancelable(true);
		pDialog.show();
		// Set after show because ProgressDialog builds its own layout when it is first shown,
		// which would replace a layout set earlier.
		pDialog.setContentView(R.layout.custom_progressdialog);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "update.profile.settings"));
		params.add(new BasicNameValuePair("update", "profile"));
		params.add(new BasicNameValuePair("auth_token", pref.getString("fb_token", "")));
		params.add(new BasicNameValuePair("name", edt_profile_name.getText().toString().trim()));
		params.add(new BasicNameValuePair("email", edt_profile_email.getText().toString().trim()));
		params.add(new BasicNameValuePair("dob", edt_profile_dob.getText().toString().trim()));
		params.add(new BasicNameValuePair("gender", edt_profile_gender.getText().toString().trim()));
		params.add(new BasicNameValuePair("postcode", edt_profile_postcode.getText().toString().trim()));
		params.add(new BasicNameValuePair("location", edt_profile_location.getText().toString().trim()));
		// Posts to the bare API_URL with method in the body, unlike get.profile, which carries
		// method and token in the query string.
		new ApiDealAsync(this, LoginActivity.API_URL, params, "post", apiTypeListener,
				"api_action_type_edit_profile_update_profile", null).execute();
	}

	ApiTypeListener apiTypeListener = new ApiTypeListener() {
		@Override
		public void success_edit_profile_get_profile(String response_result) {
			// Deleting before adding keeps only the newest reply, which the count check and getRow
			// in onCreate rely on.
			bdbhelper.deleteTable("userprofile");
			bdbhelper.addRow(response_result, "userprofile", "userprofile_id", "userprofile_json");
			// The reply is cached before it is parsed, so even a reply DisplayData cannot read
			// replaces the cache.
			DisplayData(response_result);
		}

		@Override
		public void success_edit_profile_update_profile(String response_result) {
			if (pDialog.isShowing())
				pDialog.cancel();
			try {
				JSONObject result = new JSONObject(new JSONObject(response_result.substring(response_result.indexOf("{"),
						response_result.lastIndexOf("}") + 1)).getString("result"));
				Toast.makeText(getApplicationContext(), result.getString("ar_message"), Toast.LENGTH_SHORT).show();
				// ar_status is compared as the string "1"; any other value skips the refresh, and
				// a missing ar_message or ar_status throws into the catch with no toast.
				if (result.getString("ar_status").equals("1")) {
					implement_edit_profile_get_profile();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void error_edit_profile_update_profile() {
			if (pDialog.isShowing())
				pDialog.cancel();
			Toast.makeText(getApplicationContext(), "Network problem, please try again", Toast.LENGTH_SHORT).show();
		}
	};

	public void Open_ChangePassword(View v) {
		startActivity(new Intent(this, ChangePassword.class));
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	public void GoBack(View v) {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		finish();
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
}
