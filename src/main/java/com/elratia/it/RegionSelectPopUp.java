/*
 * Shows a full-screen list of region names from a string array resource, each row drawn in a
 * bundled font. Tapping a row saves its text under "region" in shared preferences and closes the
 * screen with a slide animation. Back and GoBack close it without saving, so any earlier choice is
 * kept.
 */
package com.elratia.it;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elratia.it.googleanalytics.GoogleAnalyticsApp;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class RegionSelectPopUp extends ListActivity
{
	private ListView listView;
	private ArrayList<String> arrRegions;
	private String selected_region = "";
	private SharedPreferences pref;
	private SharedPreferences.Editor prefsEditor;
	private String[] region_name;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_regionpopup);

		// Google Analytics
		Tracker t = ((GoogleAnalyticsApp)this.getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName(getResources().getString(R.string.app_name)+"_RegionSelectPopUp");
		t.send(new HitBuilders.AppViewBuilder().build());

		listView = (ListView) findViewById(android.R.id.list);

		// The preference file name comes from a string resource, so readers of "region" must open
		// the same file.
		pref = this.getSharedPreferences(getResources().getString(R.string.sharedpref), MODE_PRIVATE);
		prefsEditor = pref.edit();

		setSpinnerData();
	}

	private void setSpinnerData()
	{
		region_name = getResources().getStringArray(R.array.regions);

		arrRegions = new ArrayList<String>();
		// Copied in resource order, so list positions match the array's indexes.
		for(int i=0;i<region_name.length;i++)
		{
			String region = region_name[i];
			arrRegions.add(region);
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrRegions) 
		{
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
            	Typeface typeFace = Typeface.createFromAsset(getAssets(), "Montserrat-Regular_2.ttf");
                // simple_list_item_1 inflates a single TextView, so the cast holds and the font
                // applies to the whole row.
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTypeface(typeFace);
                return textView;
            }
        };

		listView.setAdapter(adapter);
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id)
	{
		// Read back from the list at the tapped position, giving the same string stored in
		// arrRegions.
		Object item = listView.getItemAtPosition(position);
		String selected_region = item.toString();
		prefsEditor.putString("region", selected_region);
		// commit writes synchronously, so the value is stored before finish returns control to the
		// previous screen.
		prefsEditor.commit();
		overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
		finish();
	}

	@Override
	public void onBackPressed() 
	{
		// Pressing back saves nothing, so the stored region keeps its previous value.
		super.onBackPressed();
		overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
		finish();
	}

	public void GoBack(View v)
	{
		overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
		finish();
	}

	// Google Analytic
 	@Override
 	   	public void onStart() 
 	{
	   		super.onStart();
	   		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	   	}
	   	
 	   	@Override
 	public void onStop() 
 	{
	   		super.onStop();
	   		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	   	}
	   	// Google Analytic

 	@Override
 	protected void onResume() 
 	{   	
 		super.onResume();
 	}
}
