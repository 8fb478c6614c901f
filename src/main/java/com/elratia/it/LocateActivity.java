/*
 * Shows the user's current venue check-ins and nearby venues in two lists, loading both through
 * getData when the activity is created and again every 30 seconds. getData reads live visits and
 * venues from MCSService. When no last location is known, it requests one, and SojournReceiver
 * later fills the venue list from LOCATION_UPDATED broadcasts. Tapping a check-in opens
 * ActivitySelectActivity, and the chosen activity is written back to that visit; tapping a venue
 * finishes with result 1701. Selected objects pass between screens through the ParseProxyObject
 * singleton, while the history and map buttons finish the activity so that onStop broadcasts the
 * chosen navigation action.
 */
package com.elratia.it;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elratia.it.MCS.MCSLocationConstants;
import com.elratia.it.adapter.ParseCheckinObjectAdapter;
import com.elratia.it.adapter.ParseObjectAdapter;
import com.elratia.it.googleanalytics.GoogleAnalyticsApp;
import com.elratia.it.parse.ParseProxyObject;
import com.elratia.it.util.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanmevan.sojourn.MCSLog;
import com.lanmevan.sojourn.MCSService;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class LocateActivity extends FragmentActivity {

    private TextView title_caption = null;
    private TextView title_save = null;
    private TextView history = null;
    private TextView map = null;

    private TextView noNearbyVenues = null;
    private TextView noCurrentCheckins = null;

    /**
     * Cached so that getData and SojournReceiver can hide a message by setting height 0 and show
     * it with WRAP_CONTENT, reusing the same params object.
     */
    private ViewGroup.LayoutParams noNearbyVenuesLayoutParams = null;
    private ViewGroup.LayoutParams noCurrentCheckinsLayoutParams = null;

    /**
     * Holds the venues found since getData last cleared it; on a location timeout SojournReceiver
     * checks whether it is empty to decide on the "no nearby venues" message.
     */
    private List<ParseObject> listNearbyVenues = new ArrayList<ParseObject>();

    private ListView liveVisitsListView = null;
    private ListView nearbyVenuesListView = null;

    private ParseCheckinObjectAdapter parseObjectAdapterLiveVisits = null;
    private ParseObjectAdapter parseObjectAdapterNearbyVenues = null;
    private ImageView help_imageView;

    /**
     * Broadcast action sent from onStop; it is set by the history or map button just before
     * finish, and stays null if neither was pressed.
     */
    private String intentFilterToSend;

    /**
     * Created with the activity so the same instance can be unregistered in onDestroy.
     */
    private final SojournReceiver sojournReceiver = new SojournReceiver();
    private Handler handler;
    private Runnable updateTask;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locate);

        // setStatusBarColor exists only from API 21 (Lollipop), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            window.setStatusBarColor(this.getResources().getColor(R.color.LightBlue));
        }

        LocalBroadcastManager lbc = LocalBroadcastManager.getInstance(this);
        // Registered before getData runs, so a reply to the location request that getData may make
        // is not missed.
        lbc.registerReceiver(sojournReceiver, new IntentFilter( "LOCATION_UPDATED" ));

        //Get tracker.
        Tracker t = ((GoogleAnalyticsApp) getApplication()).
                getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName(getResources().getString(R.string.app_name) + "_Locate");
        t.send(new HitBuilders.AppViewBuilder().build());

        Utils.SettingStatusBarColor(this);
        title_caption = (TextView) findViewById(R.id.title_caption);
        title_caption.setText("Venue Checkin");

        title_save = (TextView) findViewById(R.id.title_save);
        // INVISIBLE rather than GONE keeps the title bar layout unchanged.
        title_save.setVisibility(View.INVISIBLE);

        liveVisitsListView = (ListView) findViewById(R.id.listViewLiveVisits);
        nearbyVenuesListView = (ListView) findViewById(R.id.listViewVenuesNearby);

        history = (TextView) findViewById(R.id.btn_history);
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only records the destination; the broadcast itself goes out from onStop
                // once finish takes effect.
                intentFilterToSend = "NAVIGATE_TO_HISTORY_INTENT_FILTER";
                finish();
            }
        });


        map = (TextView) findViewById(R.id.btn_map);
        map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentFilterToSend = "NAVIGATE_TO_VENUE_MAP_INTENT_FILTER";
                finish();
            }
        });

        noCurrentCheckins = (TextView) findViewById(R.id.textViewNoCurrentCheckins);
        noCurrentCheckinsLayoutParams = noCurrentCheckins.getLayoutParams();
        noNearbyVenues = (TextView) findViewById(R.id.textViewNoNearbyVenues);
        noNearbyVenuesLayoutParams = noNearbyVenues.getLayoutParams();

        // Clears any object left from an earlier screen, so a stale visit or venue is not read
        // later.
        ParseProxyObject.getInstance().clearParseObject();
        getData();

        help_imageView = (ImageView) findViewById(R.id.auto_checkin_status_imageView);

        help_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final CharSequence[] items = { "The timer will start on your checkin when you are within the green zone",
                        "Click on the venue name and select the activity that you performed at that venue",
                        "You need to be at the venue for 30 minutes and select an activity to qualify for points",
                        "A green thumbs up means that your checkin has now qualified for points"};

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Index 2 is the third entry, the 30-minute rule, and only it opens a help
                        // article in a browser; the other entries just close the dialog.
                        if(item == 2)
                        {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.stridely.example/hc/en-us/articles/207505259-Check-in-at-gyms-sports-venues"));
                            startActivity(browserIntent);


                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();





            }
        });

        // Created in onCreate, so it posts to the main thread and getData touches views on the UI
        // thread. Each run reposts itself 30000 ms (30 s) later, until onDestroy removes it.
        handler = new Handler();
        updateTask = new Runnable() {

            @Override
            public void run () {
                getData();
                handler.postDelayed(this, 30000);
            }
        };

        // The first scheduled refresh is 30 s away because getData already ran above.
        handler.postDelayed(updateTask, 30000);
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent(intentFilterToSend));
        super.onStop();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sojournReceiver);
        // Stops the self-reposting refresh; without this the runnable would keep running and
        // touching views after destroy.
        handler.removeCallbacks(updateTask);
        super.onDestroy();
    }

    private void getData()
    {
        // Both empty-state messages start hidden on each refresh and are shown again only when
        // their list turns out empty.
        noNearbyVenuesLayoutParams.height = 0;
        noNearbyVenues.setLayoutParams(noNearbyVenuesLayoutParams);

        noCurrentCheckinsLayoutParams.height = 0;
        noCurrentCheckins.setLayoutParams(noCurrentCheckinsLayoutParams);

        listNearbyVenues.clear();
        isFinished = false;

        // Get nearby venues.
        if(MCSService.sharedInstance().getLocationSensor().lastLocation == null)
            MCSService.sharedInstance().getLocationSensor().requestLocation(MCSLocationConstants.LOCATION_REQUEST_ACCURACY, MCSLocationConstants.LOCATION_REQUEST_TIMEOUT);
        else{
            // With a known location the venues fill at once; otherwise they wait for
            // SojournReceiver.
            getNearbyVenues(MCSService.sharedInstance().getLocationSensor().lastLocation);
        }

        // Get current venue visits.
        final List<ParseObject> liveVisits = MCSService.sharedInstance().getLocalVisits();

        // With zero visits the "no current checkins" message is shown, and the list still gets an
        // empty adapter below.
        if (liveVisits.size() == 0)
        {
            noCurrentCheckinsLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            noCurrentCheckins.setLayoutParams(noCurrentCheckinsLayoutParams);
        }

        // A new adapter and click listener are set on every refresh, so clicks always index into
        // this refresh's liveVisits list.
        parseObjectAdapterLiveVisits = new ParseCheckinObjectAdapter(this, R.layout.checkin_layout, liveVisits);
        liveVisitsListView.setAdapter(parseObjectAdapterLiveVisits);
        liveVisitsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ParseObject liveVisit = liveVisits.get(position);
                // Stored in the singleton before the selector starts, because onActivityResult
                // reads it back from there to know which visit to update.
                ParseProxyObject.getInstance().setParseObject(liveVisit);

                Intent intent = new Intent(getApplicationContext(), ActivitySelectActivity.class);

                // dayCount gives ActivitySelectActivity the venue streak that MCSService reports
                // for this visit.
                intent.putExtra("dayCount", MCSService.sharedInstance().getVenueStreak(liveVisit));

                // Request code 1 is the case handled in onActivityResult.
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        parseObjectAdapterLiveVisits.notifyDataSetChanged();
    }

    public void GoBack(View view)
    {
        // Leaves intentFilterToSend as it is, so onStop broadcasts only an action a button set
        // earlier.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode)
        {
            case 1:
            {
                // Only a confirmed selection is applied; a cancelled selector leaves the visit
                // untouched.
                if (resultCode == Activity.RESULT_OK)
                {
                    String strSelectedActivity = data.getStringExtra("selected_activity");
                    ParseObject visit = ParseProxyObject.getInstance().getParseObject();
                    visit.put("visitActivity", strSelectedActivity);
                    try {
                        // A failed pin is only logged; the list is refreshed either way and shows
                        // the in-memory change.
                        visit.pin("VenueVisit");
                    } catch (ParseException e) {
                        MCSLog.sharedInstance().log("Sojourn", "(onActivityResult) Entered Error: " + e.getMessage());
                    }
                    parseObjectAdapterLiveVisits.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    private boolean isFinished = false;

    private void getNearbyVenues(Location location)
    {
        final List<ParseObject> arrVenues = MCSService.sharedInstance().getLocalVenues(location, 5);

        // A null or empty result leaves the previously shown venue list and its listener in place,
        // and reveals the "no nearby venues" message.
        if (arrVenues != null && arrVenues.size() > 0) {
            // Added to listNearbyVenues so the timeout branch in SojournReceiver knows venues are
            // already on screen.
            listNearbyVenues.addAll(arrVenues);

            parseObjectAdapterNearbyVenues = new ParseObjectAdapter(this, R.layout.visit_layout, arrVenues);
            nearbyVenuesListView.setAdapter(parseObjectAdapterNearbyVenues);
            parseObjectAdapterNearbyVenues.notifyDataSetChanged();
            nearbyVenuesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ParseObject venue = arrVenues.get(position);
                    // The result intent has no extras; the tapped venue is passed only through
                    // ParseProxyObject, with result code 1701.
                    ParseProxyObject.getInstance().setParseObject(venue);

                    Intent intent = new Intent();

                    setResult(1701, intent);
                    finish();
                }
            });
        } else {
            noNearbyVenuesLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            noNearbyVenues.setLayoutParams(noNearbyVenuesLayoutParams);
        }
    }

    private class SojournReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Guards against a null intent before any extras are read.
            if (intent == null) return;

            // A missing extra counts as not timed out.
            boolean timedOut = intent.getBooleanExtra("LOCATION_UPDATED_TIMEOUT", false);

            if (!timedOut) {
                Location mCurrentLocation = intent.getParcelableExtra("LOCATION_UPDATED");
                // getAccuracy is a radius in metres, so a fix reported at 1500 m is ignored and
                // leaves the list as it is, while one at 40 m hides the message and reloads the
                // venues.
                if (mCurrentLocation.getAccuracy() < 1000 && !LocateActivity.this.isFinished) {
                    noNearbyVenuesLayoutParams.height = 0;
                    noNearbyVenues.setLayoutParams(noNearbyVenuesLayoutParams);

                    getNearbyVenues(mCurrentLocation);
                }
            } else {
                // On a timeout the message is shown only if no venues have been listed since the
                // last refresh.
                if (LocateActivity.this.listNearbyVenues.size() == 0) {
                    noNearbyVenuesLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    noNearbyVenues.setLayoutParams(noNearbyVenuesLayoutParams);
                }
            }
        }
    }

}
