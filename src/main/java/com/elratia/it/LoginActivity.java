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
import com.elratia.it.MCS.MCSParseUserHandler;
import com.elratia.it.backgroundservice.BackgroundService;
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
 * Log-in screen. The login name and password kept through a logout are filled in. An accepted
 * log-in stores the login, fetches and caches the profile, signs in to Sojourn's Parse user,
 * starts BackgroundService with the token and opens HomeActivity. UserSignUp ends the same way
 * through authenticate and startSession.
 */
public class LoginActivity extends Activity {

	static final String API_URL = "https://api.example/services/api/rest/json/?idf_app=demo&idf_platform=android&";

	EditText edt_login_username, edt_login_password;
	ProgressDialog pDialog;
	SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName(getResources().getString(R.string.app_name) + "_Login");
		t.send(new HitBuilders.AppViewBuilder().build());
		Utils.SettingStatusBarColor(this);

		pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		pDialog = new ProgressDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		edt_login_username = (EditText) findViewById(R.id.edt_login_username);
		edt_login_password = (EditText) findViewById(R.id.edt_login_password);
		edt_login_username.setText(pref.getString("loginname", ""));
		edt_login_password.setText(pref.getString("user_password", ""));
	}

	public void Login(View v) {
		String username = edt_login_username.getText().toString().trim();
		String password = edt_login_password.getText().toString();
		if (username.equals("") || password.trim().equals("")) {
			Toast.makeText(getApplicationContext(), "Please enter the required fields", Toast.LENGTH_SHORT).show();
		} else if (!Utils.isNetworkAvailable(this)) {
			Toast.makeText(getApplicationContext(), "No internet access!", Toast.LENGTH_SHORT).show();
		} else {
			ArrayList<NameValuePair> loginParameters = new ArrayList<NameValuePair>();
			loginParameters.add(new BasicNameValuePair("method", "elratia.auth.gettoken"));
			loginParameters.add(new BasicNameValuePair("username", username));
			loginParameters.add(new BasicNameValuePair("password", password));
			authenticate(this, pDialog, loginParameters, username, password, apiTypeListener,
					"api_action_type_loginactivity_login", "api_action_type_loginactivity_get_profile");
		}
	}

	ApiTypeListener apiTypeListener = new ApiTypeListener() {
		@Override
		public void success_loginactivity_get_profile(String response_result) {
			startSession(LoginActivity.this, pDialog, response_result);
		}

		// The log-in itself succeeded, so the session starts without a cached profile;
		// HomeFragment fetches it again.
		@Override
		public void error_loginactivity_get_profile() {
			startSession(LoginActivity.this, pDialog, null);
		}
	};

	/**
	 * Posts the log-in or sign-up request. ApiDealAsync knows no action for it, so this subclass
	 * takes the reply itself. ar_status "1" stores what the rest of the app reads from MyPrefsFile
	 * and fetches the profile with profile_action; "0" shows the server's ar_message.
	 */
	static void authenticate(final Activity activity, final ProgressDialog pDialog, ArrayList<NameValuePair> params,
			final String loginname, final String password, final ApiTypeListener listener, String action, final String profile_action) {
		pDialog.setCancelable(true);
		pDialog.show();
		pDialog.setContentView(R.layout.custom_progressdialog);
		new ApiDealAsync(activity, API_URL, params, "post", listener, action, null) {
			@Override
			public void return_success_response(String api_action, String response) {
				try {
					JSONObject result = new JSONObject(new JSONObject(response.substring(response.indexOf("{"),
							response.lastIndexOf("}") + 1)).getString("result"));
					if (result.getString("ar_status").equals("1")) {
						JSONObject user = result.getJSONObject("ar_result").getJSONObject("user");
						String token = result.getString("ar_token");
						activity.getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit()
								.putBoolean("LogIn", true)
								.putString("fb_token", token)
								.putString("username", user.getString("username"))
								.putString("loginname", loginname)
								.putString("user_password", password)
								.putString("fblogin", "NO")
								.putString("zdaguid", user.getString("guid"))
								.commit();
						new ApiDealAsync(activity, API_URL + "method=get.profile&auth_token=" + token + "&base=android",
								null, "get", listener, profile_action, null).execute();
					} else {
						pDialog.dismiss();
						Toast.makeText(activity, result.getString("ar_message"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					return_error_response(api_action);
				}
			}

			@Override
			public void return_error_response(String api_action) {
				pDialog.dismiss();
				Toast.makeText(activity, "Network problem, please try again", Toast.LENGTH_SHORT).show();
			}
		}.execute();
	}

	/**
	 * Caches the profile (null when its fetch failed), signs in to Parse with the profile's
	 * nickname, starts BackgroundService with the token as SplashActivity does and opens Home.
	 */
	static void startSession(Activity activity, ProgressDialog pDialog, String profile) {
		SharedPreferences pref = activity.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		String nickname = pref.getString("username", "");
		if (profile != null) {
			ElratiaDataBaseHelperClass bdbhelper = new ElratiaDataBaseHelperClass(activity);
			bdbhelper.deleteTable("userprofile");
			bdbhelper.addRow(profile, "userprofile", "userprofile_id", "userprofile_json");
			if (!Utils.getNickname(profile).equals("")) {
				nickname = Utils.getNickname(profile);
			}
		}
		MCSParseUserHandler.handleParseAuthentication(activity, nickname);

		Intent service = new Intent(activity, BackgroundService.class);
		service.putExtra("token", pref.getString("fb_token", ""));
		activity.startService(service);

		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
		Intent intent = new Intent(activity, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
		activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	// SigninSignupActivity finished itself when it opened this screen, so back returns to it.
	public void GoBack(View v) {
		startActivity(new Intent(this, SigninSignupActivity.class));
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	@Override
	public void onBackPressed() {
		GoBack(null);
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
