/*
 * Shows a Google Map of venues around the user, or around a venue chosen elsewhere. On each change
 * of the visible region it fetches up to 100 Parse "Venue" records inside that region and draws
 * each one as a marker; tapping a marker outlines the venue radius. Location fixes arrive through
 * a local broadcast receiver, which moves a "My Location" marker and, unless a chosen venue is
 * being shown, recentres the map. On resume it checks the location providers and the network, and
 * when online it hands rows queued in local offline tables to background tasks that send them to
 * the server. A retry button validates the stored token in the background and, on success, loads a
 * web page whose address depends on the membership type read from the stored user profile.
 */
package com.elratia.it;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.MCS.MCSLocationConstants;
import com.elratia.it.customhttp.CustomHttpClient;
import com.elratia.it.googleanalytics.GoogleAnalyticsApp;
import com.elratia.it.parse.ParseProxyObject;
import com.elratia.it.slidemenu.ResideMenu;
import com.elratia.it.util.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanmevan.sojourn.MCSLog;
import com.lanmevan.sojourn.MCSService;
import com.lanmevan.sojourn.MCSVenueAnnotation;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Acts as the callback for the asynchronous map and for marker taps, so the map, the marker table
 * and the location receiver all meet in this one instance.
 */
public class VenuemapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    private ResideMenu resideMenu;
    private View parentView;
    String shop_Url;
    private WebView browser;
    private ProgressDialog pDialog;
    LinearLayout no_internetlayer;
    TextView title_caption;
    ElratiaDataBaseHelperClass bdbhelper;
    LocationManager lm;
    ValidateToken vtoken;
    /**
     * Stays empty until display_plan_type finds a membership type; LoadURL builds an address only
     * for "free", "premium" and "premiumplus".
     */
    String membership_type = "";
    TextView log_idtxt;
    ImageView help_imageView;
    /**
     * Set in onMapReady; moveMap does nothing while it is still null.
     */
    private GoogleMap mMap = null;
    /**
     * Last fix received by SojournReceiver. Venue queries prefer it over selectedVenueLocation as
     * the reason to run.
     */
    private Location mCurrentLocation = null;
    /**
     * Set in onResume from the venue held by ParseProxyObject. While it is non-null, new fixes no
     * longer recentre the map, and onMapReady moves to it instead of requesting a fix.
     */
    private Location selectedVenueLocation = null;
    /**
     * Links each drawn venue marker to its venue data, so a tap can find the centre and radius of
     * the circle to draw.
     */
    private HashMap<Marker, MCSVenueAnnotation> eventMarkerHashMap = new HashMap<>();
    /**
     * Last visible region handled by the camera listener; camera changes that leave all four
     * corner coordinates equal are ignored.
     */
    private LatLngBounds currentCameraBounds;
    /**
     * At most one radius circle is shown at a time; showMarkerRadius removes the old one before
     * adding another.
     */
    private Circle venueCircle = null;
    /**
     * Created on the first fix and only moved after that.
     */
    private Marker myLocation = null;
    private TextView locate = null;
    /**
     * Lets onStart request a new fix only once a map exists to show it.
     */
    private boolean isMapReady = false;
    /**
     * Final so that the same instance registered in onCreateView is the one unregistered in
     * onDestroy.
     */
    private final SojournReceiver sojournReceiver = new SojournReceiver();

    //Prefrence
    SharedPreferences pref;
    SharedPreferences.Editor prefsEditor;
    OfflinePaymentToserver offlinePaymentToserver;
    UpdateOfflineRewardsData updateOfflineRewardsData;
    UpdateOfflineData updateOfflineData;
    OfflineRefundSubscriptiontoServer offlineRefundSubscriptiontoServer;

    /**
     * On the first call it inflates the layout, registers the location receiver, reads the
     * membership type from the stored profile, gets the LocationManager, sends an analytics screen
     * view and wires up the views. On later calls it returns the kept view, which must first be
     * detached from its old parent because a view with a parent cannot be added to another.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        ((HomeActivity) getActivity()).updateTitle("Venue Map");
        ((HomeActivity) getActivity()).manualcheckin_imageView.setVisibility(View.GONE);

        if (parentView != null) {
            ViewGroup parent = (ViewGroup) parentView.getParent();
            if (parent != null)
                parent.removeView(parentView);
        } else {
            parentView = inflater.inflate(R.layout.activity_venue_map, container, false);

            LocalBroadcastManager lbc = LocalBroadcastManager.getInstance(parentView.getContext());
            // Location fixes arrive as local broadcasts with action "LOCATION_UPDATED". The
            // receiver is registered once, together with the first inflation, and unregistered in
            // onDestroy.
            lbc.registerReceiver(sojournReceiver, new IntentFilter("LOCATION_UPDATED"));

            bdbhelper = new ElratiaDataBaseHelperClass(getActivity());

            // The stored profile is parsed only when its table has rows; otherwise membership_type
            // stays empty.
            if (bdbhelper.getTableCount("userprofile") > 0) {

                String response = bdbhelper.getRow("userprofile");
                display_plan_type(response);
            }

            lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);


            // The screen name sent is the app name followed by "_auto_checkin".
            Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

            // Set screen name.
            t.setScreenName("" + getResources().getString(R.string.app_name) + "_auto_checkin");

            // Send a screen view.
            t.send(new HitBuilders.AppViewBuilder().build());

            setUpViews();

        }
        return parentView;
    }

    /**
     * Runs once the map requested in setUpViews is available. Without a chosen venue it asks the
     * location sensor for a single fix with the configured accuracy and timeout; the answer comes
     * back through SojournReceiver.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        isMapReady = true;
        this.mMap = googleMap;
        this.mMap.setOnMarkerClickListener(this);

        if (selectedVenueLocation == null) {
            // Lazy tracking
            MCSService.sharedInstance().getLocationSensor().requestLocation(MCSLocationConstants.LOCATION_REQUEST_ACCURACY, MCSLocationConstants.LOCATION_REQUEST_TIMEOUT);
        } else {
            moveMap(selectedVenueLocation);
        }

        // The listener fires after every pan or zoom and is the only place where venues are
        // fetched and drawn.
        this.mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                final LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;

                // Corners are compared as exact doubles. The first change always passes because
                // currentCameraBounds starts out null.
                if (currentCameraBounds == null || currentCameraBounds.northeast.latitude != bounds.northeast.latitude || currentCameraBounds.northeast.longitude != bounds.northeast.longitude ||
                        currentCameraBounds.southwest.latitude != bounds.southwest.latitude || currentCameraBounds.southwest.longitude != bounds.southwest.longitude) {

                    // No query runs until either a fix or a chosen venue exists. The bounds are
                    // still recorded below, so the same region is not queried again until the
                    // camera moves.
                    Location location = mCurrentLocation == null ? selectedVenueLocation : mCurrentLocation;
                    if (location != null) {
                        ParseQuery venueQuery = new ParseQuery("Venue");
                        venueQuery.setLimit(100);  // Max venues to show
                        // The geo box is given its southwest corner first and its northeast corner
                        // second, taken straight from the visible region.
                        venueQuery.whereWithinGeoBox("location", new ParseGeoPoint(bounds.southwest.latitude, bounds.southwest.longitude), new ParseGeoPoint(bounds.northeast.latitude, bounds.northeast.longitude));
                        venueQuery.findInBackground(new FindCallback<ParseObject>() {
                            public void done(List<ParseObject> itemList, ParseException e) {
                                if (e == null) {
                                    MCSLog.sharedInstance().log("Sojourn", "(onMapReady) Found venue objects: " + itemList.size());
                                    Iterator i = itemList.iterator();
                                    while (i.hasNext()) {
                                        ParseObject object = (ParseObject) i.next();
                                        ParseGeoPoint pGeo = object.getParseGeoPoint("location");

                                        MCSVenueAnnotation venue = new MCSVenueAnnotation();
                                        venue.setTitle(object.get("name").toString());
                                        // The radius is parsed from the string form of the stored
                                        // value, so both 50 and "50" give 50.0. When drawn, this
                                        // is taken as metres.
                                        venue.setRadius(Double.parseDouble(object.get("radius").toString()));
                                        venue.setLongitude(pGeo.getLongitude());
                                        venue.setLatitude(pGeo.getLatitude());
                                        venue.setIsActive((Boolean) object.get("isConfirmed"));

                                        // Only the presence of the field matters, so an empty list
                                        // still counts as having beacons.
                                        List beaconList = (List)object.get("beaconList");
                                        if (beaconList == null) {
                                            venue.setHasBeacons(false);
                                        }
                                        else {
                                            venue.setHasBeacons(true);
                                        }

                                        // The marker's icon resource name depends on whether the
                                        // venue is confirmed.
                                        Marker venueMarker = mMap.addMarker(new MarkerOptions()
                                                .position(new LatLng(venue.getLatitude(), venue.getLongitude()))
                                                .title(venue.getTitle())
                                                .icon(BitmapDescriptorFactory.fromBitmap(decodeMapIcon(parentView.getContext(), venue.isActive() ? "elratia_venues_v2" : "active_venues_v2"))));

                                        eventMarkerHashMap.put(venueMarker, venue);

                                        // Check to see if user selected venue from list to show
                                        ParseObject proxyObject = ParseProxyObject.getInstance().getParseObject();
                                        // The chosen venue is matched by comparing names as
                                        // strings. On a match its info window and radius open, and
                                        // the proxy is cleared so later region queries do not
                                        // reopen it.
                                        if (proxyObject != null) {
                                            Object selectedVenue = proxyObject.get("name");
                                            Object venueName = object.get("name");
                                            if (venueName != null && selectedVenue != null && venueName.toString().equals(selectedVenue.toString())) {
                                                venueMarker.showInfoWindow();
                                                showMarkerRadius(venueMarker);
                                                ParseProxyObject.getInstance().clearParseObject(); // Don't need the object any longer
                                            }
                                        }
                                    }
                                } else {
                                    MCSLog.sharedInstance().log("Sojourn", "(onMapReady) Error: " + e.getMessage());
                                }
                            }
                        });
                    }
                    currentCameraBounds = bounds;
                }
            }
        });
    }


    /**
     * Animates the camera to the location at zoom 15; it does nothing if either the map or the
     * location is missing.
     */
    private void moveMap(Location location) {
        if (this.mMap != null && location != null) {
            this.mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),location.getLongitude()), 15));
        }
    }

    /**
     * The first fix creates the marker with a "yyyy-MM-dd HH:mm:ss" snippet taken from
     * mCurrentLocation's timestamp. Later fixes only change its position, so the snippet keeps the
     * first time.
     */
    private void setLocationMarker(Location location) {
        if (location != null) {

            LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
            if (this.myLocation == null) {
                this.myLocation = this.mMap.addMarker(new MarkerOptions()
                                .position(position)
                                .title("My Location")
                                .snippet(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(mCurrentLocation.getTime())))
                                .icon(BitmapDescriptorFactory.fromBitmap(decodeMapIcon(parentView.getContext(), "icn_current_location")))
                );
            } else {
                this.myLocation.setPosition(position);
            }
        }
    }

    /**
     * The method is static so it can decode icons without a fragment instance. The drawable is
     * looked up by name in the app's own package.
     */
    public static Bitmap decodeMapIcon(Context context, String iconName) {
        // The drawable is decoded at its own size. getIdentifier returns 0 when no drawable has that
        // name.
        return BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier(iconName, "drawable", context.getPackageName()));
    }

    /**
     * Markers missing from eventMarkerHashMap, such as "My Location", leave no circle, but any
     * previous circle is removed either way. The radius is in metres, with a 2 px outline.
     */
    private void showMarkerRadius(Marker marker) {
        if (this.venueCircle != null) {
            this.venueCircle.remove();
        }

        MCSVenueAnnotation selectedMarker = this.eventMarkerHashMap.get(marker);
        if (selectedMarker != null) {
            this.venueCircle = this.mMap.addCircle(new CircleOptions()
                    .center(new LatLng(selectedMarker.getLatitude(), selectedMarker.getLongitude()))
                    .radius(selectedMarker.getRadius())
                    .strokeColor(getResources().getColor(R.color.BlueColor5))
                    .strokeWidth(2)
                    .fillColor(getResources().getColor(R.color.BlueColor7)));
        }
    }

    /**
     * Returning false lets the map also run its default tap handling, which shows the info window
     * and centres on the marker.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        showMarkerRadius(marker);
        return false;
    }

    /**
     * Needs parentView to be inflated already. getMapAsync registers this fragment as the
     * callback, so onMapReady follows later and not inside this method.
     */
    private void setUpViews() {

        pref = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        prefsEditor = pref.edit();
        no_internetlayer = (LinearLayout) parentView.findViewById(R.id.no_internetlayer);
        pDialog = new ProgressDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);

        // setup the resideMenu

        HomeActivity parentActivity = (HomeActivity) getActivity();
        resideMenu = parentActivity.getResideMenu();

        locate = (TextView)parentView.findViewById(R.id.btn_locate);
        // Opens LocateActivity. overridePendingTransition runs after startActivity so the slide
        // animation applies to that launch.
        locate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity().getApplicationContext(), LocateActivity.class);
                startActivity(intent);

                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        help_imageView = (ImageView) parentView.findViewById(R.id.auto_checkin_status_imageView);

        help_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CharSequence[] items = { "Blue dot shows your approximate location", "Tap a venue to see details", "Make sure you are within the green zone and then tap 'Venue List' to see your checkin timer","Venues are sourced from Google - We can't guarantee accuracy", "We only support check-ins at green elratia venues, tap here to see how"};

                // Shows the tips as a tappable list; the click handler below decides which entry
                // does anything.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        // Only the last entry links to the help page
                        if(item==4)
                        {

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.venueapp.example/hc/en-us/articles/check-in-at-venues"));
                            startActivity(browserIntent);

                        }
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        browser = (WebView) parentView.findViewById(R.id.webView1);


        // The map fragment is declared in this fragment's layout, so it is looked up in the child
        // fragment manager.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.venue_map);
        mapFragment.getMapAsync(this);

        // The token is validated only when the network is available. A successful validation leads
        // to LoadURL(null) in ValidateToken.onPostExecute.
        parentView.findViewById(com.elratia.it.R.id.btn_taptoretry).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                if (Utils.isNetworkAvailable(getActivity())) {

                    vtoken = new ValidateToken();
                    vtoken.execute();
                } else {
                    Toast.makeText(getActivity(), "No internet access!", Toast.LENGTH_SHORT).show();

                }
            }
        });
        // Opens the website in an external browser, but only when the network is available.
        parentView.findViewById(R.id.txt_bountsurl).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (Utils.isNetworkAvailable(getActivity())) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.venueapp.example"));
                            startActivity(browserIntent);
                        } else {
                            Toast.makeText(getActivity(), "No internet access!", Toast.LENGTH_SHORT).show();

                        }
                    }
                });


    }

    /**
     * With a null argument the address is built from membership_type and the stored "fb_token":
     * "free" adds only the token, while "premium" and "premiumplus" also add usermode=premium. For
     * any other membership the address stays empty. It then hides the offline layer and shows the
     * web view.
     */
    private void LoadURL(String url) {

        String shop_Url = "";

        if (url == null) {

            if (membership_type.equals("free")) {
                shop_Url = "https://companion.venueapp.example/companion-service/venue_location?" + "token=" + pref.getString("fb_token", "");
            } else if (membership_type.equals("premium") || membership_type.equals("premiumplus")) {
                shop_Url = "https://companion.venueapp.example/companion-service/venue_location?" + "usermode=premium&token=" + pref.getString("fb_token", "");
            }
        } else {
            shop_Url = url;
        }

        no_internetlayer.setVisibility(View.GONE);
        browser.setVisibility(View.VISIBLE);
        // JavaScript, geolocation and automatic window opening are enabled before the load, so
        // they apply to the page being loaded.
        browser.getSettings().setJavaScriptEnabled(true);

        browser.getSettings().setGeolocationEnabled(true);
        browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        browser.getSettings().setUseWideViewPort(true);
        browser.getSettings().setBuiltInZoomControls(true);
        browser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        browser.loadUrl(shop_Url);

    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                pDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPageFinished(view, url);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            try {

                pDialog.setCancelable(true);
                pDialog.show();
                pDialog.setContentView(R.layout.custom_progressdialog);
            } catch (Exception e) {

            }
            super.onPageStarted(view, url, favicon);
        }
    }

    public class GeoWebChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            callback.invoke(origin, true, false);
        }
    }

    /**
     * On a return to this fragment the map already exists, so a fresh fix is requested here; on
     * the first start onMapReady makes that request instead.
     */
    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());

        if (isMapReady) {
            // Lazy tracking
            MCSService.sharedInstance().getLocationSensor().requestLocation(MCSLocationConstants.LOCATION_REQUEST_ACCURACY, MCSLocationConstants.LOCATION_REQUEST_TIMEOUT);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    /**
     * Runs in this order: check the location providers and the network, push any queued offline
     * data, then pick up a venue chosen elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();

        boolean gps_enabled = false;
        boolean network_enabled = false;

        // Each provider check has its own try, so a check that throws simply counts as disabled
        // without hiding the result of the other.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // A dialog appears only when both providers are off. With location available but no
        // network, the offline layer is shown instead.
        if (!gps_enabled && !network_enabled) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setMessage("Location Services Disabled");
            dialog.setPositiveButton("Open location settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {

                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    getActivity().startActivity(myIntent);
                }
            });

            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {

                    Toast.makeText(getActivity(), "No internet access!", Toast.LENGTH_SHORT).show();
                    no_internetlayer.setVisibility(View.VISIBLE);
                }
            });

            dialog.show();

        } else if (!Utils.isNetworkAvailable(getActivity())) {

            Toast.makeText(getActivity(), "No internet access!", Toast.LENGTH_SHORT).show();
            no_internetlayer.setVisibility(View.VISIBLE);

        }

        // Push data stored while offline to the server
        if (Utils.isNetworkAvailable(getActivity())) {
            if (bdbhelper.getTableCount("offlinedata") > 0) {

                updateOfflineData = new UpdateOfflineData(getActivity());
                String id = bdbhelper.getRow("offlinedata");
                updateOfflineData.execute(id);
            }

            if (bdbhelper.getTableCount("offlinepayment") > 0) {

                String offlinepayment_package = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_package();
                String offlinepayment_subscr_amount = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_subscr_amount();
                String offlinepayment_amount = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_amount();
                String offlinepayment_currency = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_currency();
                String offlinepayment_transaction_id = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_orderId();
                String offlinepayment_process_time = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_purchaseTime();
                String offlinepayment_purchase_token = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_purchaseToken();
                String offlinepayment_plan_id = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_plan_id();

                // The eight payment fields are passed in the same order they were read above.
                offlinePaymentToserver = new OfflinePaymentToserver(offlinepayment_package, offlinepayment_subscr_amount, offlinepayment_amount, offlinepayment_currency, offlinepayment_transaction_id, offlinepayment_process_time, offlinepayment_purchase_token, offlinepayment_plan_id, getActivity());
                offlinePaymentToserver.execute();
            }

            if (bdbhelper.getTableCount("offlinereward") > 0) {

                String id = bdbhelper.getOfflineRewardsId("offlinereward");
                updateOfflineRewardsData = new UpdateOfflineRewardsData(id, getActivity());
                // The reward id and the first reward row are read separately; the id goes to the
                // constructor and the row is passed to execute.
                updateOfflineRewardsData.execute(bdbhelper.getOfflineRewardsFirstRow("offlinereward"));
            }

            if (bdbhelper.getTableCount("refundsubscription") > 0) {

                String refundsubscription_id = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_id();
                String refundsubscription_purchase_token = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_purchase_token();
                String refundsubscription_transaction_id = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_transaction_id();
                String refundsubscription_refund_at = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_at();
                String refundsubscription_refund_amount = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_amount();
                String refundsubscription_currency = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_currency();

                offlineRefundSubscriptiontoServer = new OfflineRefundSubscriptiontoServer(refundsubscription_id, refundsubscription_purchase_token, refundsubscription_transaction_id, refundsubscription_refund_at, refundsubscription_refund_amount, refundsubscription_currency, getActivity());
                offlineRefundSubscriptiontoServer.execute();
            }
        }

        // ParseProxyObject is not cleared here, so the camera listener can still match the chosen
        // venue by name when its marker is drawn. A venue without a location leaves any earlier
        // selectedVenueLocation in place.
        ParseObject selectedVenue = ParseProxyObject.getInstance().getParseObject();
        if (selectedVenue != null) {
            ParseGeoPoint point = selectedVenue.getParseGeoPoint("location");
            if (point != null) {
                this.selectedVenueLocation = new Location("");
                this.selectedVenueLocation.setLatitude(point.getLatitude());
                this.selectedVenueLocation.setLongitude(point.getLongitude());
                // If the map is not ready yet this does nothing, and onMapReady later moves to
                // selectedVenueLocation instead.
                moveMap(selectedVenueLocation);
            }
        }
    }

    /**
     * Shows a progress dialog, posts the stored credentials in the background, stores the
     * refreshed token, and then either reports failure or loads the page. The result string is
     * "error" on failure and empty on success.
     */
    private class ValidateToken extends AsyncTask<String, Void, String> {
        JSONObject jObject;
        /**
         * Preferences are read when the task is created, on the thread that creates it.
         */
        SharedPreferences pref = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        String fb_pre = "";

        @Override
        protected void onPreExecute() {
            pDialog.setCancelable(true);
            pDialog.show();
            pDialog.setContentView(R.layout.custom_progressdialog);
            fb_pre = pref.getString("fblogin", "").toString();
        }

        @Override
        protected String doInBackground(String... params) {
            String status = "error";
            try {

                ArrayList<NameValuePair> loginParameters = new ArrayList<NameValuePair>();

                // The password sent is the stored "facebook_id" when the "fblogin" flag equals YES
                // in any letter case, and the stored user password otherwise.
                if (fb_pre.equalsIgnoreCase("YES")) {
                    loginParameters.add(new BasicNameValuePair("password", pref.getString("facebook_id", "")));
                } else {
                    loginParameters.add(new BasicNameValuePair("password", pref.getString("user_password", "")));
                }

                loginParameters.add(new BasicNameValuePair("username", pref.getString("username", "")));
                loginParameters.add(new BasicNameValuePair("method", "elratia.auth.validatetoken"));
                loginParameters.add(new BasicNameValuePair("token", pref.getString("fb_token", "")));
                loginParameters.add(new BasicNameValuePair("zdaguid", pref.getString("zdaguid", "")));
                Log.v("ZdaGuid_MyShop----->>", pref.getString("zdaguid", ""));

                String response = CustomHttpClient.executeHttpPost("https://core.venueapp.example/services/api/rest/json/?idf_app=venueapp&idf_platform=android&", loginParameters).toString();
                // Keeps only the text from the first "{" to the last "}", so text around the JSON
                // is dropped; for example, ab{"result":"x"}cd becomes {"result":"x"}. A response
                // with no braces throws here, and status stays "error".
                jObject = new JSONObject(response.substring(response.toString().indexOf("{"), response.toString().lastIndexOf("}") + 1));
                Log.v("ShopResp", "Token validation response received");

                if (jObject.has("result")) {
                    String userdetail = jObject.getString("result");
                    JSONObject resultObject = new JSONObject(userdetail);

                    // The refreshed token replaces "fb_token", which LoadURL puts into the page
                    // address. A "result" without "ar_token" throws before status is cleared, so the
                    // call counts as failed.
                    prefsEditor.putString("fb_token", resultObject.getString("ar_token"));

                    prefsEditor.commit();

                }
                // A response without "result" still counts as success, with the old token kept.
                status = "";
            } catch (Exception e) {

            }

            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                pDialog.dismiss();
                // Any result other than "error" counts as success, which here is only the empty
                // string.
                if (result.equals("error"))
                    Toast.makeText(getActivity(), "Server connection failed", Toast.LENGTH_SHORT).show();
                else {
                    LoadURL(null);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Reads the membership type from the nested JSON: "result" holds a string whose "ar_result"
     * field is itself a JSON string. For example, an ar_result of {"membership":{"type":"free"}}
     * sets membership_type to "free". Any parse failure, a missing "membership" or an empty
     * ar_result leaves membership_type unchanged.
     */
    public void display_plan_type(String response) {
        try {
            JSONObject jObject = new JSONObject(response.substring(response.toString().indexOf("{"), response.toString().lastIndexOf("}") + 1));

            if (jObject.has("result")) {
                String userdetail = jObject.getString("result");
                String userresult = new JSONObject(userdetail).getString("ar_result");

                if (!userresult.equals("")) {
                    JSONObject k = new JSONObject(userresult);
                    if (k.has("membership")) {
                        membership_type = k.getJSONObject("membership").getString("type");
                      }
                }
            }
        } catch (Exception e) {
          }
    }

    /**
     * Each broadcast's "LOCATION_UPDATED" extra becomes mCurrentLocation. The marker is updated,
     * and the camera follows only while no venue has been chosen.
     */
    private class SojournReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored; an intent without the extra sets mCurrentLocation to null.
            if (intent != null) {
                mCurrentLocation = (Location)intent.getParcelableExtra("LOCATION_UPDATED");
                setLocationMarker(mCurrentLocation);

                if (selectedVenueLocation == null) {
                    moveMap(mCurrentLocation);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Remove the map fragment declared in the layout so the view can be inflated again
        FragmentManager fm = getFragmentManager();
        // The map fragment is looked up by its layout id and removed in its own transaction before
        // the view is torn down.
        Fragment xmlFragment = fm.findFragmentById(R.id.venue_map);
        if (xmlFragment != null) {
            fm.beginTransaction().remove(xmlFragment).commit();
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration made on the first onCreateView, so the receiver stays active
        // through view recreation until the fragment itself is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(sojournReceiver);
        super.onDestroy();
    }

    /**
     * Pairs a label with an icon id. toString returns the label, so list adapters that display
     * items through toString show the text.
     */
    public static class Item {
        public final String text;
        public final int icon;

        /**
         * The icon is taken as an Integer and unboxed into the int field, so passing null throws a
         * NullPointerException.
         */
        public Item(String text, Integer icon) {
            this.text = text;
            this.icon = icon;
        }

        @Override
        public String toString() {
            return text;
        }
    }

}
