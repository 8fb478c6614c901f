/*
 * Reads reference_code from the cached get.profile reply in the userprofile table, shows it, and
 * builds a plain-text share message around it that the system chooser sends to whichever app the
 * user picks. No network request is made, so the code is only as current as the last cached
 * profile.
 */
package com.elratia.it;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.googleanalytics.GoogleAnalyticsApp;
import com.elratia.it.util.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;

/**
 * Invites friends: shows the user's referral code from the cached profile and shares it with any
 * app that sends text.
 */
public class InviteFriendsActivity extends Activity {

	/**
	 * Stays empty when there is no usable cached profile; ShareCode refuses to share in that case.
	 */
	String reference_code = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_invite_friends);

		Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName(getResources().getString(R.string.app_name) + "_invite_friends");
		t.send(new HitBuilders.AppViewBuilder().build());
		Utils.SettingStatusBarColor(this);

		try {
			// Any exception from reading the row or parsing it is caught below, leaving the code
			// empty.
			String response = new ElratiaDataBaseHelperClass(this).getRow("userprofile");
			// The same three-level unwrap as EditProfile.DisplayData, but getString makes a
			// missing reference_code throw instead of yielding an empty value.
			reference_code = new JSONObject(new JSONObject(new JSONObject(response.substring(response.indexOf("{"),
					response.lastIndexOf("}") + 1)).getString("result")).getString("ar_result")).getString("reference_code");
		} catch (Exception e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.invite_code_textView)).setText(reference_code);
	}

	public void ShareCode(View v) {
		// Without a code the message would carry no referral, so a toast is shown instead.
		if (reference_code.equals("")) {
			Toast.makeText(getApplicationContext(), "Your referral code is not available yet", Toast.LENGTH_SHORT).show();
			return;
		}
		String app_name = getResources().getString(R.string.app_name);
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, "Join me on " + app_name);
		share.putExtra(Intent.EXTRA_TEXT, "Join me on " + app_name + " and get rewarded for being active. Sign up with my referral code "
				+ reference_code + " and we both earn extra points.");
		// createChooser shows the app picker every time, even when the user has set a default app
		// for sharing text.
		startActivity(Intent.createChooser(share, "Invite friends"));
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
