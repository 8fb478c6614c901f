/*
 * Shows the activity choices from a string-array resource and opens a check-in dialog when one is
 * tapped. The dialog's image and text depend on the "dayCount" intent extra. Pressing the dialog's
 * OK button hands the chosen string back to the calling screen as the "selected_activity" extra
 * with RESULT_OK, then closes this screen. The visit comes from the ParseProxyObject singleton.
 * When dayCount is below 5 the dialog text reads the name of the visit's "venueId" object, so the
 * singleton has to hold such a visit before any row is tapped.
 */
package com.elratia.it;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elratia.it.googleanalytics.GoogleAnalyticsApp;
import com.elratia.it.parse.ParseProxyObject;
import com.elratia.it.util.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseObject;

public class ActivitySelectActivity extends FragmentActivity {
	
	private TextView title_caption = null;
	private TextView title_save = null;
	
	private ListView listActivities = null;
	
	private int dayCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select);
		
		// setStatusBarColor exists only from API 21, so the call is guarded and simply skipped on
		// older versions.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			 Window window = getWindow();
			 window.setStatusBarColor(getResources().getColor(R.color.LightBlue));
		}
		
		// Sends one screen-view hit each time the screen is created, named after the app name plus
		// "_Locate".
		Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName(this.getResources().getString(R.string.app_name) + "_Locate");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		Utils.SettingStatusBarColor(ActivitySelectActivity.this);
		
		title_caption = (TextView) ActivitySelectActivity.this.findViewById(R.id.title_caption);
		title_caption.setText("Activity Selection");
		
		title_save = (TextView) ActivitySelectActivity.this.findViewById(R.id.title_save);
		// INVISIBLE hides the save control but keeps its space, so the title bar layout does not
		// shift.
		title_save.setVisibility(View.INVISIBLE);
		
		final String[] strActivities = 
			getResources().getStringArray(R.array.activity_choices);
		
		// Read once here and captured by the click listener. For day counts below 5, the dialog
		// text reads the "name" of this visit's "venueId" object.
		final ParseObject visit = ParseProxyObject.getInstance().getParseObject();
		
		// A missing extra gives 0. Then none of the streak images below is set, so the layout's
		// own image stays, and the text says day 0.
		dayCount = getIntent().getIntExtra("dayCount", 0);
		
		listActivities = (ListView) findViewById(R.id.list_activities);
		
		ArrayAdapter<String> listAdapter = 
			new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, 
				strActivities);
		listActivities.setAdapter(listAdapter);
		
		listActivities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, final View view,
                    final int position, long id) {
            	final Dialog dialog = new Dialog(ActivitySelectActivity.this);
        		
            	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            	dialog.setContentView(R.layout.dialog_checkin);
        		
        		ImageView image = (ImageView) dialog.findViewById(R.id.image);
        		
        		// The checks run in order and each later match overwrites the image, so the
        		// highest threshold reached wins. For example, dayCount 3 sets the day 1, day 2,
        		// then day 3 image. Any value of 5 or more ends on the day 5 image.
        		if(dayCount >= 1)
        			image.setImageResource(R.drawable.icon_streak_day_1);
        		
        		if(dayCount >= 2)
        			image.setImageResource(R.drawable.icon_streak_day_2);
        		
        		if(dayCount >= 3)
        			image.setImageResource(R.drawable.icon_streak_day_3);
        		
        		if(dayCount >= 4)
        			image.setImageResource(R.drawable.icon_streak_day_4);
        		
        		if(dayCount >= 5)
        			image.setImageResource(R.drawable.icon_streak_day_5);
        		
        		TextView checkin_streak = (TextView) dialog.findViewById(R.id.checkin_streak);
        		
        		// Values below 5, including 0 and negatives, get the streak text with dayCount and
        		// the venue name, for example "day 2 of your visit streak". Values of 5 or more
        		// get the completion message.
        		if(dayCount < 5)
        			checkin_streak.setText(String.format(
        				"Thanks for checking in. You are on day %d of your " +
        				"visit streak. Check in to %s again tomorrow " +
        				"with any activity and stay at the venue for at " +
        				"least 30 minutes to keep it going!", 
        				dayCount, visit.getParseObject("venueId").get("name")));
        		else
        			checkin_streak.setText(
        				"Congratulations! You have completed a 5 day visit streak at this venue!");
        		
        		// if button is clicked, close the custom dialog
        		TextView dialogButton = (TextView) dialog.findViewById(R.id.btnOK);
        		
        		// The result is set only here. Dismissing the dialog any other way leaves this
        		// screen open with no result set.
        		dialogButton.setOnClickListener(new View.OnClickListener() {
        				@Override
        				public void onClick(View v) {
        					dialog.dismiss();
        					
        					Intent intent = new Intent();
        					// position indexes strActivities directly, because the adapter was
        					// built from that same array in the same order.
        					intent.putExtra("selected_activity", 
        						strActivities[position]);
    						setResult(RESULT_OK, intent);
        					finish();
        				}
        			});
        		
        		dialog.show();
            }
		});
	}
	
	/**
	 * Public with a single View parameter, so a layout can bind it as a click handler. It finishes
	 * without calling setResult, so the caller receives the default RESULT_CANCELED.
	 */
	public void GoBack(View v){
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		finish();
	}
}
