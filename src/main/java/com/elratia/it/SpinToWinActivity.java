/*
 * Shows the spin-to-win explanation screen. It reports the view to the analytics tracker and hides
 * the shared title bar's save button and caption. Tapping the explanation text closes the screen
 * with RESULT_OK, and GoBack closes it with a slide animation.
 */
package com.elratia.it;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.googleanalytics.GoogleAnalyticsApp;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SpinToWinActivity extends Activity {

	SharedPreferences pref;
	SharedPreferences.Editor prefsEditor;
	TextView title_save, title_caption, spin_to_win_textView;
	
	ElratiaDataBaseHelperClass bdbhelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.spin_to_win);
		
		Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		// Same tracker naming as the spend-points screen: the app name plus a screen-specific
		// suffix.
		t.setScreenName(getResources().getString(R.string.app_name)+"_spin_to_win_explanation");
		t.send(new HitBuilders.AppViewBuilder().build());

		pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		prefsEditor = pref.edit();
		
		bdbhelper = new ElratiaDataBaseHelperClass(this);
		
		title_save = (TextView)findViewById(R.id.title_save);
		title_caption = (TextView)findViewById(R.id.title_caption);
		
		spin_to_win_textView = (TextView)findViewById(R.id.spin_to_win_textView);
		
		title_save.setVisibility(View.INVISIBLE);
		title_caption.setVisibility(View.INVISIBLE);
		
		spin_to_win_textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty Intent with RESULT_OK lets the caller distinguish a tap on this text
				// from a back press, which yields RESULT_CANCELED.
				Intent result = new Intent();
				setResult(RESULT_OK,result);
				finish();
			}
		});
	}//onCreate() end
	
	public void GoBack(View v){
		// Sets the right-slide animation and finishes without a result.
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		finish();
	}
	public void Save_Data(View v){
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}//class
