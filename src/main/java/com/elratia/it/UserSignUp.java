/*
 * Reads four fields, checks them and connectivity locally, then passes the register parameters to
 * LoginActivity.authenticate along with the action-type strings for the register and profile
 * calls. Both outcomes of the profile call go to LoginActivity.startSession, with null when it
 * fails. One ProgressDialog, made in onCreate, is shared with those helpers.
 */
package com.elratia.it;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.elratia.it.googleanalytics.GoogleAnalyticsApp;
import com.elratia.it.util.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sign-up screen. The new account is made on the server, which logs it in at once; from there it
 * ends as a log-in does (LoginActivity.authenticate and startSession).
 */
public class UserSignUp extends Activity {

	EditText edt_signup_name, edt_signup_email, edt_signup_username, edt_signup_password;
	/**
	 * Created in onCreate with a translucent, title-less style and handed to authenticate and
	 * startSession.
	 */
	ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_signup);

		// One screen view is sent per onCreate, named after the app name plus "_SignUp".
		Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName(getResources().getString(R.string.app_name) + "_SignUp");
		t.send(new HitBuilders.AppViewBuilder().build());
		Utils.SettingStatusBarColor(this);

		pDialog = new ProgressDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		edt_signup_name = (EditText) findViewById(R.id.edt_signup_name);
		edt_signup_email = (EditText) findViewById(R.id.edt_signup_email);
		edt_signup_username = (EditText) findViewById(R.id.edt_signup_username);
		edt_signup_password = (EditText) findViewById(R.id.edt_signup_password);
	}

	public void SignUp(View v) {
		String name = edt_signup_name.getText().toString().trim();
		String email = edt_signup_email.getText().toString().trim();
		String username = edt_signup_username.getText().toString().trim();
		// The password is not trimmed, so "  pw " is sent as typed; the check below trims it, so a
		// password of spaces alone counts as empty.
		String password = edt_signup_password.getText().toString();
		// Empty fields are reported before connectivity is checked; neither failure sends a
		// request.
		if (name.equals("") || email.equals("") || username.equals("") || password.trim().equals("")) {
			Toast.makeText(getApplicationContext(), "Please enter the required fields", Toast.LENGTH_SHORT).show();
		} else if (!Utils.isNetworkAvailable(this)) {
			Toast.makeText(getApplicationContext(), "No internet access!", Toast.LENGTH_SHORT).show();
		} else {
			ArrayList<NameValuePair> signupParameters = new ArrayList<NameValuePair>();
			signupParameters.add(new BasicNameValuePair("method", "elratia.user.register"));
			signupParameters.add(new BasicNameValuePair("name", name));
			signupParameters.add(new BasicNameValuePair("email", email));
			signupParameters.add(new BasicNameValuePair("username", username));
			signupParameters.add(new BasicNameValuePair("password", password));
			// username and password go in separately from the parameter list; the second
			// action-type string matches the profile overrides below by name.
			LoginActivity.authenticate(this, pDialog, signupParameters, username, password, apiTypeListener,
					"api_action_type_user_signup_register", "api_action_type_user_signup_get_profile");
		}
	}

	ApiTypeListener apiTypeListener = new ApiTypeListener() {
		@Override
		public void success_user_signup_get_profile(String response_result) {
			LoginActivity.startSession(UserSignUp.this, pDialog, response_result);
		}

		@Override
		public void error_user_signup_get_profile() {
			// A failed profile fetch still starts the session, with null in place of the reply.
			LoginActivity.startSession(UserSignUp.this, pDialog, null);
		}
	};

	public void GoBack(View v) {
		// Returns to the sign-in chooser; finish removes this screen so it is not left underneath.
		startActivity(new Intent(this, SigninSignupActivity.class));
		finish();
		// Called after startActivity and finish so the slide animation applies to this transition.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	@Override
	public void onBackPressed() {
		// GoBack never reads its view, so null is accepted here.
		GoBack(null);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so analytics sees the screen's visible span.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
