/*
 * Drives the home screen of HomeActivity: it shows the user's points and reward-wheel credits and
 * a challenges web page, and it pushes locally queued data to the server. onCreateView inflates
 * the layout once and reuses it after that. onResume rebuilds the current week range, shows the
 * cached profile from the local database, refreshes the profile over the network through
 * apiTypeListener, loads the web page, starts a task for each non-empty offline table, then reads
 * today's Google Fit steps. A broadcast receiver, registered only between onResume and onPause,
 * redraws from local tables after a sync. Today's steps go to the server through SendGoogleFit at
 * most once per day for each 7000-step level, and the last accepted day is kept in
 * SharedPreferences.
 */
package com.elratia.it;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.backgroundservice.BackgroundService;
import com.elratia.it.customhttp.CustomHttpClient;
import com.elratia.it.googleanalytics.GoogleAnalyticsApp;
import com.elratia.it.imageloader.ImageLoader;
import com.elratia.it.models.ActivitiesArrayListModel;
import com.elratia.it.models.ActivityContentsModel;
import com.elratia.it.models.ActivityDatesModel;
import com.elratia.it.slidemenu.ResideMenu;
import com.elratia.it.textviews.AutoScaleMonteseratBoldTextView;
import com.elratia.it.util.Constants;
import com.elratia.it.util.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;
import com.parse.ParseUser;

import io.intercom.android.sdk.Intercom;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

	/**
	 * Taken from the host activity in setUpViews; display_required_user_profile_data writes the
	 * profile name, points and loading state into its views.
	 */
	private ResideMenu resideMenu;
	/**
	 * Built on every onCreateView call. The profile success handler may add the "token" extra to
	 * it before starting the service.
	 */
	Intent bgServiceIntent;

	RelativeLayout progressBarList_layout;
	/**
	 * Reset to 0 on every resume and on every sync broadcast.
	 */
	int CURRENT_ITEM;
	/**
	 * weekstart and weekend are set by sethisWeek_time_interval. setotherWeek_time_interval moves
	 * them back one week at a time, so it needs sethisWeek_time_interval to have run first.
	 */
	Calendar weekstart;
	Calendar weekend;
	/**
	 * Gets one new entry at the front on each resume or sync broadcast, and one at the end for
	 * each earlier week that is stepped back to.
	 */
	ArrayList<ActivityDatesModel> arrayListActivityDatesModel = new ArrayList<ActivityDatesModel>();
	TextView rewards_textView;
	/**
	 * Rebuilt from the "activities" array each time displayData finds one.
	 */
	ArrayList<ActivityContentsModel> arrayListActivityContentsModel = new ArrayList<ActivityContentsModel>();
	ElratiaDataBaseHelperClass bdbhelper;
	/**
	 * Matches the "elratia.sync.broadcast" action that the_receiver listens for.
	 */
	IntentFilter filter;
	Activity activity;
	boolean should_show_dialog = true;
	/**
	 * Read and cleared in onPause. When set, the reward-wheel values in Constants survive one
	 * pause.
	 */
	boolean isToRewardWheelPage;
	/**
	 * True when the local table just checked was empty. Each table check overwrites the value, so
	 * the last check decides it.
	 */
	boolean isLodedFromApi;
	View vertical_view;
	LinearLayout points_layout;
	String app_version = "";
	/**
	 * One editor shared by the fragment and SendGoogleFit. Every write is followed by commit().
	 */
	SharedPreferences pref;
	SharedPreferences.Editor prefsEditor;
	OfflineRefundSubscriptiontoServer offlineRefundSubscriptiontoServer;
	OfflinePaymentToserver offlinePaymentToserver;
	private WebView browser;
	PublisherAdView adView;
	UpdateOfflineData updateOfflineData;
	UpdateOfflineRewardsData updateOfflineRewardsData;

	AutoScaleMonteseratBoldTextView points_textView;

	ImageView rewardswitch;
	long tempmillis;

	private ImageLoader mImageLoader;
	// Derived step stream estimated by Google Play services
	DataSource ESTIMATED_STEP_DELTAS = new DataSource.Builder()
			.setDataType(DataType.TYPE_STEP_COUNT_DELTA)
			.setType(DataSource.TYPE_DERIVED)
			.setStreamName("estimated_steps")
			.setAppPackageName("com.google.android.gms").build();

	/**
	 * Filled by dumpDataSet. The Google Fit callback sets it to 0 before each sum, because
	 * dumpDataSet only ever adds to it.
	 */
	int daily_total_steps = 0;
	public static final String TAG = "GoogleFitHomeFragment";
	private static final String GOOGLEFIT_DATE_FORMAT = "yyyy.MM.dd HH:mm:ss";
	/**
	 * Level tags passed to SendGoogleFit. Each one picks its own
	 * "googlefit_on_day_update_date_level_N" preference key.
	 */
	private static final int LEVEL_1 = 1;
	private static final int LEVEL_2 = 2;
	private static final int LEVEL_3 = 3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		((HomeActivity) getActivity()).updateTitle("");
		((HomeActivity) getActivity()).manualcheckin_imageView
				.setVisibility(View.VISIBLE);

		bgServiceIntent = new Intent(getActivity(), BackgroundService.class);

		// parentView is kept across calls. A cached view must first be detached from its old
		// container, or returning it again would give it two parents.
		if (parentView != null)

		{
			ViewGroup parent = (ViewGroup) parentView.getParent();

			if (parent != null)

				parent.removeView(parentView);

		} else {
			// Everything in this branch runs only on the first onCreateView for this instance:
			// fields, listeners, the analytics screen hit and the image loader.
			activity = getActivity();
			bdbhelper = new ElratiaDataBaseHelperClass(activity);
			filter = new IntentFilter("elratia.sync.broadcast");
			parentView = inflater.inflate(R.layout.home, container, false);
			pref = activity.getSharedPreferences("MyPrefsFile",
					Context.MODE_PRIVATE);
			prefsEditor = pref.edit();

			Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication())
					.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
			t.setScreenName(getResources().getString(R.string.app_name)
					+ "_"
					+ "Home");
			t.send(new HitBuilders.AppViewBuilder().build());
			setUpViews();

			points_textView = (AutoScaleMonteseratBoldTextView) parentView
					.findViewById(R.id.points_textView);
			rewards_textView = (TextView) parentView
					.findViewById(R.id.rewards_textView);
			vertical_view = parentView.findViewById(R.id.vertical_view);
			points_layout = (LinearLayout) parentView
					.findViewById(R.id.points_layout);
			adView = (PublisherAdView) parentView.findViewById(R.id.adView);
			pref = getActivity().getSharedPreferences("MyPrefsFile",
					Context.MODE_PRIVATE);
			prefsEditor = pref.edit();

			// The ad stays hidden here. onResume hides it again and only an AdListener would
			// change its state.
			adView.setVisibility(View.GONE);
			progressBarList_layout = (RelativeLayout) parentView
					.findViewById(R.id.progressBarList_layout);
			browser = (WebView) parentView.findViewById(R.id.webView1);
			// MyBrowser keeps link clicks inside this WebView and shows the progress overlay while
			// a page loads.
			browser.setWebViewClient(new MyBrowser());

			((HomeActivity) activity).manualcheckin_imageView
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The steps challenge screen opens only with a network connection.
							// Without one, a toast is shown instead.
							if (Utils.isNetworkAvailable(getActivity())) {
								((HomeActivity) getActivity())
										.changeFragment(new StepsChallengeFragment());
							} else {
								Toast.makeText(activity, "No internet access!",
										Toast.LENGTH_SHORT).show();
							}
						}
					});

			points_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((HomeActivity) activity).navigationtoHistory();
				}
			});

			pref = activity.getSharedPreferences("MyPrefsFile",
					Context.MODE_PRIVATE);
			prefsEditor = pref.edit();
			mImageLoader = new ImageLoader(activity);

		}
		return parentView;
	}

	private void setUpViews() {

		HomeActivity parentActivity = (HomeActivity) getActivity();
		resideMenu = parentActivity.getResideMenu();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only when request code 1 comes back with result code 1701, by switching the host to
		// the venue map. Any other pair is ignored.
		if (requestCode == 1) {
			if (resultCode == 1701) {
				((HomeActivity) getActivity())
						.changeFragment(new VenuemapFragment());
			}

		}
	}

	@SuppressWarnings("unused")
	private void Logout() {
		ParseUser.logOut();
		if (Constants.RewardWheel_credits.length() > 0) {
			Constants.RewardWheel_credits = "";
			Constants.RewardWheel_points = "";
		}

		SharedPreferences pref = getActivity().getSharedPreferences(
				"MyPrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		SharedPreferences.Editor editor1 = pref.edit();
		// The saved login is read before the clear below, because after the clear these keys would
		// come back empty.
		String uname = pref.getString("loginname", "");
		String upwd = pref.getString("user_password", "");
		String fblogin = pref.getString("fblogin", "").toString();

		// The clear is committed through its own editor first. Then editor1 writes only the login
		// fields back, so everything else stays wiped.
		editor.clear();
		editor.commit();

		// For a Facebook login the stored name and password are blanked. Otherwise they are kept
		// so the login form can be filled in again.
		if (fblogin.equalsIgnoreCase("YES")) {
			editor1.putString("loginname", "");
			editor1.putString("user_password", "");
		} else {
			editor1.putString("loginname", uname);
			editor1.putString("user_password", upwd);
		}

		editor1.commit();

		bdbhelper.deleteTable("mcarddata");
		bdbhelper.deleteTable("userprofile");
		bdbhelper.deleteTable("offlinedata");
		bdbhelper.deleteTable("offlinereward");
		bdbhelper.deleteTable("latestactivities");
		bdbhelper.deleteTable("activitytab");
		bdbhelper.deleteTable("rewardtab");
		bdbhelper.deleteTable("rewardwheel");
		bdbhelper.deleteTable("myapps");
		bdbhelper.deleteTable("offlinepayment");
		bdbhelper.deleteTable("refundsubscription");

		Intent intent = new Intent(getActivity().getApplicationContext(),
				BackPressScreenActivity.class);

		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_left);
		getActivity().finish();

	}

	/**
	 * Builds the range from Monday 00:00:00 to today 23:59:59 and inserts it at index 0.
	 * DAY_OF_WEEK is 1 for Sunday and 2 for Monday, so (dayofweek + 5) % 7 is the number of days
	 * since Monday: Wednesday the 10th (4) gives the 8th, and Sunday the 14th (1) the 8th, six days
	 * before. Calendar is lenient, so a day below 1 rolls into the previous month. Wednesday the
	 * 1st gives day -1, which is two days before the 1st.
	 */
	public void sethisWeek_time_interval() {
		Calendar today = Calendar.getInstance();
		int year = today.get(Calendar.YEAR);
		int month = today.get(Calendar.MONTH);
		int dayofmonth = today.get(Calendar.DAY_OF_MONTH);
		int dayofweek = today.get(Calendar.DAY_OF_WEEK);
		weekstart = Calendar.getInstance();
		weekstart.set(year, month, dayofmonth - (dayofweek + 5) % 7, 0, 0, 0);
		weekend = Calendar.getInstance();
		weekend.set(year, month, dayofmonth, 23, 59, 59);
		ActivityDatesModel activityDatesModel = new ActivityDatesModel(
				weekstart.getTimeInMillis(), weekend.getTimeInMillis());
		arrayListActivityDatesModel.add(0, activityDatesModel);

	}

	/**
	 * Steps both bounds back one week from the current weekstart and appends the range at the end
	 * of the list. When weekstart is Monday the 8th (DAY_OF_WEEK 2), the new start is 8 - 2 - 5 =
	 * the 1st at 00:00:00 and the new end is the 7th at 23:59:59.
	 */
	public void setotherWeek_time_interval() {
		int year = weekstart.get(Calendar.YEAR);
		int month = weekstart.get(Calendar.MONTH);
		int dayofmonth = weekstart.get(Calendar.DAY_OF_MONTH);
		int dayofweek = weekstart.get(Calendar.DAY_OF_WEEK);
		// year, month and dayofmonth were read before this set, so the weekend line below still
		// uses the old start day even though weekstart has just changed.
		weekstart.set(year, month, dayofmonth - dayofweek - 5, 0, 0, 0);
		weekend.set(year, month, dayofmonth - 1, 23, 59, 59);
		ActivityDatesModel activityDatesModel = new ActivityDatesModel(
				weekstart.getTimeInMillis(), weekend.getTimeInMillis());
		arrayListActivityDatesModel.add(activityDatesModel);

	}

	/**
	 * Turns epoch milliseconds into a month abbreviation and the rest of the date. "MM dd,yyyy"
	 * gives something like "03 10,<year>", which splits on the space into "03" and "10,<year>", so
	 * the result is "Mar 10,<year>". The receiver uses strings in this form as keys for looking up
	 * stored activities.
	 */
	public String convertmillisecondstodate(long millis) {
		DateFormat sdf = new SimpleDateFormat("MM dd,yyyy");
		Date netDate = new Date(millis);
		String converted_date = sdf.format(netDate);
		StringTokenizer tokenizer = new StringTokenizer(converted_date, " ");
		String firstToken = tokenizer.nextToken();
		String secondToken = tokenizer.nextToken();
		return (calculateMonth(Integer.parseInt(firstToken)) + " " + secondToken);
	}

	/**
	 * Maps 1 to 12 onto three-letter English month names. Any other number gives an empty string.
	 */
	public static String calculateMonth(int monthNumber) {
		String month = "";

		if (monthNumber == 1) {
			month = "Jan";
		} else if (monthNumber == 2) {

			month = "Feb";
		} else if (monthNumber == 3) {

			month = "Mar";
		} else if (monthNumber == 4) {

			month = "Apr";
		} else if (monthNumber == 5) {

			month = "May";
		} else if (monthNumber == 6) {

			month = "Jun";
		} else if (monthNumber == 7) {

			month = "Jul";
		} else if (monthNumber == 8) {

			month = "Aug";
		} else if (monthNumber == 9) {

			month = "Sep";
		} else if (monthNumber == 10) {

			month = "Oct";
		} else if (monthNumber == 11) {

			month = "Nov";
		} else if (monthNumber == 12) {

			month = "Dec";
		}
		return month;
	}

	/**
	 * Parses a cached activity reply for the week. If anything fails, such as no braces, a missing
	 * "attendances" or "workouts" key, or a number that won't parse, the rest is skipped silently,
	 * and the view shows whatever was set before the failure.
	 */
	public void displayData(String response) {

		try {

			// Only the text from the first '{' to the last '}' is parsed, so text around the JSON
			// is tolerated. With no '{' at all, indexOf returns -1 and substring throws, which the
			// catch below swallows.
			JSONObject jObject = new JSONObject(response.substring(response
					.toString().indexOf("{"), response.toString()
					.lastIndexOf("}") + 1));

			if (jObject.has("result")) {

				// "result" holds a JSON string rather than a nested object, so it is parsed again,
				// and the same is done for "ar_result".
				String userdetail = jObject.getString("result");
				JSONObject resultObject = new JSONObject(userdetail);
				String userresult = resultObject.getString("ar_result");

				// An empty "ar_result" means no data, and the view is left unchanged.
				if (!userresult.equals("")) {

					JSONObject arResultObject = new JSONObject(userresult);

					String attendances = arResultObject.getString("attendances");
					String workouts = arResultObject.getString("workouts");

					if (arResultObject.has("activities")) {

						// The divider is shown only when the reply has an "activities" array. The
						// list is cleared only in that case, so a reply without the array keeps
						// the earlier entries.
						vertical_view.setVisibility(View.VISIBLE);

						arrayListActivityContentsModel.clear();
						JSONArray jsonArray = arResultObject.getJSONArray("activities");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject activities_JSONObject = jsonArray
									.getJSONObject(i);
							String id = activities_JSONObject.getString("id");
							String source = activities_JSONObject
									.getString("source");
							String point = activities_JSONObject
									.getString("point");
							String point_type = activities_JSONObject
									.getString("point_type");
							String activity_date = activities_JSONObject
									.getString("activity_date");
							String created_date = activities_JSONObject
									.getString("created_date");
							String formatted_start_date = activities_JSONObject
									.getString("formatted_start_date");
							String description = activities_JSONObject
									.getString("description");
							String details = activities_JSONObject
									.getString("details");
							ActivityContentsModel activityContentsModel = new ActivityContentsModel(
									id, source, point, point_type,
									activity_date, created_date,
									formatted_start_date, description, details);
							arrayListActivityContentsModel
									.add(activityContentsModel);
						}
					} else {
						vertical_view.setVisibility(View.GONE);
					}

					// These parse after the activity list is rebuilt, so a bad number still leaves
					// the list updated.
					float attendance_value = Float.parseFloat(attendances);
					float workouts_value = Float.parseFloat(workouts);

					ScaleAnimation attendance_scale_up_normal = new ScaleAnimation(
							1f, 1.0f, 0f, 0.05f, Animation.RELATIVE_TO_SELF,
							0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
					attendance_scale_up_normal.setDuration(3000);
					attendance_scale_up_normal.setFillAfter(true);

					ScaleAnimation attendance_scale_up_animation = new ScaleAnimation(
							1f, 1.0f, 0f, 1.0f, Animation.RELATIVE_TO_SELF,
							0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
					attendance_scale_up_animation.setDuration(3000);
					attendance_scale_up_animation.setFillAfter(true);

					ScaleAnimation activity_scale_up_normal = new ScaleAnimation(
							1f, 1.0f, 0f, 0.05f, Animation.RELATIVE_TO_SELF,
							0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
					activity_scale_up_normal.setDuration(3000);
					activity_scale_up_normal.setFillAfter(true);

					ScaleAnimation activity_scale_up_animation = new ScaleAnimation(
							1f, 1.0f, 0f, 1.0f, Animation.RELATIVE_TO_SELF,
							0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
					activity_scale_up_animation.setDuration(3000);
					activity_scale_up_animation.setFillAfter(true);

					// Replaces the -1 markers set by resettempvalues with the parsed counts.
					attendance_value_temp = attendance_value;
					workouts_value_temp = workouts_value;
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Shows the profile in the side menu and on the home card, saves guid and allow_scan to
	 * preferences, stores points and credits in Constants for the reward wheel, then passes the
	 * profile to updateIntercomAttributes. The cached row and the API reply both come through
	 * here, so the second call overwrites the first.
	 */
	public void display_required_user_profile_data(String response) {

		try {

			JSONObject jObject = new JSONObject(response.substring(response
					.toString().indexOf("{"), response.toString()
					.lastIndexOf("}") + 1));

			if (jObject.has("result")) {

				String userdetail = jObject.getString("result");
				String userresult = new JSONObject(userdetail)
						.getString("ar_result");

				// Like displayData, an empty "ar_result" skips all updates, including hiding the
				// side menu's progress overlay below.
				if (!userresult.equals("")) {
					
					JSONObject k = new JSONObject(userresult);

					if (k.has("display_name")) {
						resideMenu.profile_name.setText(k
								.getString("display_name"));
					}

					if (k.has("usertype")) {
					}

					if (k.has("guid")) {
						prefsEditor.putString("guid", k.getString("guid"));
					}

					if (k.has("allow_scan")) {
						prefsEditor.putString("allowscan",
								k.getString("allow_scan"));
					}

					// Committed before the points are read, so guid and allow_scan are saved even
					// if a later key fails.
					prefsEditor.commit();

					if (k.has("points")) {
						resideMenu.my_points_value_text.setText(k
								.getString("points"));
						points_textView.setText(k.getString("points"));
						Constants.RewardWheel_points = k.getString("points");

					}

					if (k.has("reward_wheel_credit")) {
						rewards_textView.setText(k
								.getString("reward_wheel_credit"));
						Constants.RewardWheel_credits = k
								.getString("reward_wheel_credit");
					}

					// Reached only after the points and credits steps succeed. An exception before
					// this point leaves the side menu's progress overlay visible.
					resideMenu.progressBarList_layout_reside_menu
							.setVisibility(View.GONE);

					if (k.has("membership")) {

						JSONObject membershipObject = k
								.getJSONObject("membership");

						if (!membershipObject.getString("title").equals("")) {

							if (membershipObject.getString("title").equals(
									"Free")) {

							} else {

							}

						}
					}

					updateIntercomAttributes(k);

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds custom user attributes from the profile and sends them to Intercom. Every missing key
	 * falls back to its default. Any exception thrown here propagates to
	 * display_required_user_profile_data, which catches it, and then no update is sent.
	 */
	public void updateIntercomAttributes(JSONObject json) throws Exception {
		Map<String, Object> customAttributes = new HashMap<String, Object>();
		// Matches three slash-separated runs of digits, any of which may be empty.
		final String DATE_REGEX = "^\\d*\\/\\d*\\/\\d*$";

		String totalPoints = "0";
		String gender = "";
		String place = "";
		String joinDate = "";
		String dobLong = "";
		String postCode = "unknown";
		String registeredFrom = "unknown";

		if (json.has("gender")) {
			gender = json.getString("gender");
		}

		if (json.has("location")) {
			place = json.getString("location");
		}

		if (json.has("postcode")) {
			postCode = json.getString("postcode");
		}

		if (json.has("registered_from")) {
			registeredFrom = json.getString("registered_from");
		}

		if (json.has("joindate")) {
			// check if formatted correctly
			String jd = json.getString("joindate");

			// The first two segments swap places, so "a/b/c" becomes
			// padDayMonth(b)/padDayMonth(a)/c.
			if (jd.matches(DATE_REGEX)) {
				String[] jdSegments = jd.split("/");
				joinDate = Utils.padDayMonth(jdSegments[1]) + "/"
						+ Utils.padDayMonth(jdSegments[0]) + "/"
						+ jdSegments[2];
			}
		}

		// Fallback when joindate is missing or not in that format: the last '/' segment of
		// "mycode" is read as epoch seconds. For example "x/y/1000" gives 1,000,000 ms. A segment
		// that doesn't parse leaves joinDate empty.
		if (joinDate.equalsIgnoreCase("")) {
			if (json.has("mycode")) {
				// last item is the join date
				try {
					String[] segments = json.getString("mycode").split("/");
					long joinMillis = Long.parseLong(segments[segments.length - 1]) * 1000L;
					Date jd = new Date(joinMillis);
					joinDate = new SimpleDateFormat("MM/dd/yyyy").format(jd);
				} catch (Exception ignored) {
				}
			}
		}

		// Second fallback: the "joindate=" query value in the large avatar URL, or the medium one
		// if there is no large URL, read as epoch seconds the same way.
		if (joinDate.equalsIgnoreCase("")) {
			if (json.has("avatar")) {
				JSONObject avatarJson = json.getJSONObject("avatar");
				String url = null;
				// try and get large avatar
				if (avatarJson.has("large")) {
					url = avatarJson.getString("large");
				} // if large failed then try and get medium
				else if (avatarJson.has("medium")) {
					url = avatarJson.getString("medium");
				}

				if (url != null) {
					Pattern pattern = Pattern
							.compile("joindate=([^&]*)");
					Matcher matcher = pattern.matcher(url);
					if (matcher.find()) {
						try {
							long joinMillis = Long.parseLong(matcher.group(1)) * 1000L;
							Date jd = new Date(joinMillis);
							joinDate = new SimpleDateFormat("MM/dd/yyyy")
									.format(jd);
						} catch (Exception ignored) {
						}
					}
				}
			}
		}

		if (json.has("dob")) {
			String dob = json.getString("dob");
			// try and get date
			if (dob.matches(DATE_REGEX)) {
				String[] dobSegments = dob.split("/");
				String dobShort = Utils.padDayMonth(dobSegments[1]) + "/"
						+ Utils.padDayMonth(dobSegments[0]);
				dobLong = dobShort + "/" + dobSegments[2];
			}
		}

		boolean hasConnectedApps = false;
		// True only for a non-empty "tracking_apps" array. getJSONArray throws if the value is not
		// an array.
		if (json.has("tracking_apps")) {
			JSONArray connectedApps = json.getJSONArray("tracking_apps");
			if (connectedApps != null && connectedApps.length() > 0) {
				hasConnectedApps = true;
			}
		}

		if (json.has("points")) {
			totalPoints = json.getString("points");
		}


		// totalPoints stays "0" when there is no "points" key, so the parse only fails on a
		// non-integer value from the server.
		customAttributes.put("totalPoints", Integer.parseInt(totalPoints));

		// The legacy Date(String) constructor parses the assembled "MM/dd/yyyy" text.
		customAttributes.put("joinDate", new Date(joinDate));

		customAttributes.put("dobDate", new Date(dobLong));

		customAttributes.put("gender", gender);
		customAttributes.put("country", place);
		customAttributes.put("postcode", postCode);
		customAttributes.put("registeredFrom", registeredFrom);
		customAttributes.put("hasConnectedApps", hasConnectedApps);
		customAttributes.put("appIdentifier", "com.elratia.it");
		
		Map<String, Object> userMap = new HashMap<String, Object>();
		userMap.put("custom_attributes", customAttributes);
		Intercom.client().updateUser(userMap);
	}

	/**
	 * True when any element equals name, ignoring case. False for an empty list or a null name.
	 */
	public boolean containsCaseInsensitive(String name, List<String> names) {
		for (String string : names) {
			if (string.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Passed to ApiDealAsync by implement_homefragment_get_profile, and receives the outcome of
	 * that request.
	 */
	ApiTypeListener apiTypeListener = new ApiTypeListener() {

		@Override
		public void success_homefragment_get_profile(String response_result) {
			super.success_homefragment_get_profile(response_result);
			// The userprofile table is replaced with the raw reply, so the next onResume or sync
			// broadcast can draw the profile without a network.
			bdbhelper.deleteTable("userprofile");
			bdbhelper.addRow(response_result, "userprofile", "userprofile_id",
					"userprofile_json");
			display_required_user_profile_data(response_result);
			// The token is added as an extra only when one is stored. Otherwise the intent keeps
			// whatever extras it already had.
			if (!pref.getString("fb_token", "").equals("")) {
				bgServiceIntent.putExtra("token",
						pref.getString("fb_token", ""));
			}

			// The service is started on every successful profile fetch, which means every resume
			// with a network connection, unless the fragment was left before the reply came.
			if (getActivity() != null)
				getActivity().startService(bgServiceIntent);
		}

		@Override
		public void error_homefragment_get_profile() {
			super.error_homefragment_get_profile();
		}

	};

	/**
	 * Fires on "elratia.sync.broadcast" while the fragment is resumed and redraws from local tables
	 * only. The week range is rebuilt first because the activity lookup uses its dates.
	 * isLodedFromApi ends up reflecting only the userprofile check.
	 */
	private BroadcastReceiver the_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			resettempvalues();
			CURRENT_ITEM = 0;
			should_show_dialog = true;
			sethisWeek_time_interval();

			if (bdbhelper.getTableCount("latestactivities") > 0) {
				isLodedFromApi = false;
				ActivitiesArrayListModel localdbmodel;
				try {
					// Looks up the stored week by the start and end labels that
					// convertmillisecondstodate produces from the range set above.
					localdbmodel = bdbhelper.getActivity(String
							.valueOf(convertmillisecondstodate(weekstart
									.getTimeInMillis())), String
							.valueOf(convertmillisecondstodate(weekend
									.getTimeInMillis())));
					String response_from_local_db = localdbmodel.getJsonData();
					// An empty stored string skips displayData and leaves the current view as it
					// is.
					if (!response_from_local_db.equals("")) {

						displayData(response_from_local_db);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				isLodedFromApi = true;
			}

			if (bdbhelper.getTableCount("userprofile") > 0) {
				isLodedFromApi = false;

				display_required_user_profile_data(bdbhelper
						.getRow("userprofile"));
			} else {
				isLodedFromApi = true;
			}
		}

	};

	/**
	 * Everything the screen shows is refreshed here. The cached profile is drawn first, and the
	 * network reply replaces it later through apiTypeListener.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the unregisterReceiver call in onPause. Registering only while resumed keeps
		// broadcasts from reaching a fragment that is not on screen.
		getActivity().registerReceiver(the_receiver, filter);
		adView.setVisibility(View.GONE);
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
				.build();
		if (!pref.getBoolean("pref_manage_ads", true)) {
		} else {
			if (Constants.display_ads && Constants.is_produtionbuild_for_ads) {
			}
		}

		// Closing an ad sets the app-wide Constants.display_ads to false, and a failed load only
		// hides the view.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				Constants.display_ads = false;
				adView.setVisibility(View.GONE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				adView.setVisibility(View.GONE);
			}
		});
		// The -1 markers and the fresh week range must be in place before anything is drawn,
		// because displayData and the receiver depend on them.
		resettempvalues();
		CURRENT_ITEM = 0;
		sethisWeek_time_interval();
		if (bdbhelper.getTableCount("userprofile") > 0) {
			isLodedFromApi = false;

			display_required_user_profile_data(bdbhelper.getRow("userprofile"));
		} else {
			isLodedFromApi = true;
		}

		if (Utils.isNetworkAvailable(activity)) {
			implement_homefragment_get_profile();
		}

		// LoadURL runs with or without a network, because it chooses its own cache mode from the
		// connection state.
		if (Utils.isNetworkAvailable(getActivity())) {

			LoadURL();
		} else {
			LoadURL();
		}

		if (Utils.isNetworkAvailable(getActivity())) {

			// Each offline table that holds rows starts its own upload task. The data, payment and
			// reward tasks are kept in fields so onPause can cancel them.
			if (bdbhelper.getTableCount("offlinedata") > 0) {
				updateOfflineData = new UpdateOfflineData(getActivity());
				updateOfflineData.execute(bdbhelper.getRow("offlinedata"));

			}

			if (bdbhelper.getTableCount("offlinepayment") > 0) {
				// One offline payment row is read from the database once for each field and passed
				// to the upload task.
				String offlinepayment_package = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_package();
				String offlinepayment_subscr_amount = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_subscr_amount();
				String offlinepayment_amount = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_amount();
				String offlinepayment_currency = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_currency();
				String offlinepayment_transaction_id = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_orderId();
				String offlinepayment_process_time = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_purchaseTime();
				String offlinepayment_purchase_token = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_purchaseToken();
				String offlinepayment_plan_id = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_plan_id();

				offlinePaymentToserver = new OfflinePaymentToserver(
						offlinepayment_package,
						offlinepayment_subscr_amount,
						offlinepayment_amount,
						offlinepayment_currency,
						offlinepayment_transaction_id,
						offlinepayment_process_time,
						offlinepayment_purchase_token, offlinepayment_plan_id,
						getActivity());
				offlinePaymentToserver.execute();

			}

			if (bdbhelper.getTableCount("offlinereward") > 0) {
				// Only the first offline reward row is sent, together with the id read from the
				// same table.
				String id = bdbhelper.getOfflineRewardsId("offlinereward");
				updateOfflineRewardsData = new UpdateOfflineRewardsData(id,
						getActivity());
				updateOfflineRewardsData.execute(bdbhelper
						.getOfflineRewardsFirstRow("offlinereward"));

			}
			if (bdbhelper.getTableCount("refundsubscription") > 0) {

				String refundsubscription_id = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_id();
				String refundsubscription_purchase_token = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_purchase_token();
				String refundsubscription_transaction_id = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_transaction_id();
				String refundsubscription_refund_at = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_at();
				String refundsubscription_refund_amount = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_amount();
				String refundsubscription_currency = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_currency();
				
				offlineRefundSubscriptiontoServer = new OfflineRefundSubscriptiontoServer(refundsubscription_id, refundsubscription_purchase_token, refundsubscription_transaction_id, refundsubscription_refund_at, refundsubscription_refund_amount, refundsubscription_currency,getActivity());
				offlineRefundSubscriptiontoServer.execute();
				
			}

	
			if (Utils.isNetworkAvailable(activity)) {
				// Does nothing unless Google Fit is enabled in preferences.
				googlefit_step_count_update();
			}
			

		}
	}

	/**
	 * Scales by densityDpi / DENSITY_DEFAULT (160): 480 dpi gives 3, 240 gives 1.5 and 120 gives
	 * 0.75.
	 */
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		return Math.round(dp
				* (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
	}

	/**
	 * Inverse of dpToPx: 30 px at 480 dpi gives 30 / 3 = 10 dp.
	 */
	public int pxToDp(int px) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		return Math.round(px
				/ (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
	}

	/**
	 * Returns only the minutes part of the time since tempmillis, after whole days and hours are
	 * taken off, so it is always between 0 and 59. For example, 1 day 2 h 5 min 30 s gives 5.
	 */
	public int calculatetimedifference() {
		int min;
		long difference = System.currentTimeMillis() - tempmillis;
		int days = (int) (difference / (1000 * 60 * 60 * 24));
		int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
		min = (int) ((difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60
				* 60 * hours)) / (1000 * 60));
		System.out.println("min is...." + min);
		return min;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Must stay paired with registerReceiver in onResume. Unregistering a receiver that is not
		// registered throws.
		getActivity().unregisterReceiver(the_receiver);
		// The reward-wheel values in Constants survive a pause only when isToRewardWheelPage is
		// set. The flag is cleared here, so it lasts for a single pause.
		if (!isToRewardWheelPage) {
			if (Constants.RewardWheel_credits.length() > 0) {
				Constants.RewardWheel_credits = "";
				Constants.RewardWheel_points = "";
			}
		} else {
			isToRewardWheelPage = false;
		}

		// Only tasks that are still RUNNING get cancel(true). Tasks that are pending or finished
		// are left alone.
		if (updateOfflineData != null) {
			if (updateOfflineData.getStatus() == AsyncTask.Status.RUNNING) {
				updateOfflineData.cancel(true);
			}
		}

		if (offlinePaymentToserver != null) {
			if (offlinePaymentToserver.getStatus() == AsyncTask.Status.RUNNING) {
				offlinePaymentToserver.cancel(true);
			}
		}

		if (updateOfflineRewardsData != null) {
			if (updateOfflineRewardsData.getStatus() == AsyncTask.Status.RUNNING) {
				updateOfflineRewardsData.cancel(true);
			}
		}

	}

	/**
	 * -1 marks the attendance and workout counts as not loaded yet, until displayData replaces
	 * them.
	 */
	public void resettempvalues() {
		attendance_value_temp = -1f;
		workouts_value_temp = -1f;

	}

	float attendance_value_temp;
	float workouts_value_temp;

	@Override
	public void onStart() {
		super.onStart();
		// Uses the activity field set in onCreateView, which the fragment lifecycle runs before
		// onStart.
		GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
	}

	/**
	 * time_saved is in epoch seconds, as stored by SendGoogleFit, so it is multiplied by 1000. The
	 * check is true when the year and day of year match the device's local date.
	 */
	public boolean isDateToday(long time_saved) {
		Calendar checkCal = Calendar.getInstance();
		checkCal.setTimeInMillis(1000 * time_saved);

		Calendar today = Calendar.getInstance();

		return (checkCal.get(Calendar.YEAR) == today.get(Calendar.YEAR)
				&& checkCal.get(Calendar.MONTH) == today.get(Calendar.MONTH) && checkCal
				.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR));

	}

	/**
	 * Inflated once and reused on later onCreateView calls, so every view field stays bound to the
	 * same layout.
	 */
	private View parentView;

	private class MyBrowser extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the link here keeps navigation inside this WebView
			// instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			try {
				// The overlay is hidden when the page finishes and shown again when the next one
				// starts.
				progressBarList_layout.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			try {
				progressBarList_layout.setVisibility(View.VISIBLE);
			} catch (Exception e) {

			}
			super.onPageStarted(view, url, favicon);
		}

	}

	/**
	 * Loads the challenges page with JavaScript, a wide viewport and pinch zoom without on-screen
	 * buttons. With no connection it uses LOAD_CACHE_ONLY, so a page cached earlier can still be
	 * shown.
	 */
	private void LoadURL() {
		browser.getSettings().setJavaScriptEnabled(true);
		browser.getSettings().setUseWideViewPort(true);
		browser.getSettings().setBuiltInZoomControls(true);
		browser.getSettings().setDisplayZoomControls(false);

		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null && cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isConnected()) {
			browser.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			browser.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}
		browser.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		String challenges_url;
		if ("elratia".equals("cssc")) {
			challenges_url = "https://www.sportsclub.example/my-active/my-active/my-active-news-and-offers/?dm_t=0,0,0,0,0/";
		} else {
			// The stored token is placed directly in the path, so an empty token produces an empty
			// path segment.
			challenges_url = "https://challenges.fitrewards.example/authChallenge/token/"
					+ pref.getString("fb_token", "") + "/mobile";
		}
		browser.loadUrl(challenges_url);
	}

	/**
	 * Builds a Google Fit request that sums the estimated step deltas from local midnight until
	 * now into one-day buckets.
	 */
	private DataReadRequest queryFitnessData() {

		// Range from the start of today until now.
		Calendar cal = Calendar.getInstance();
		Date now = new Date();
		cal.setTime(now);
		long endTime = cal.getTimeInMillis();

		Calendar cal1 = Calendar.getInstance();
		int year = cal1.get(Calendar.YEAR);
		int month = cal1.get(Calendar.MONTH);
		int dayofmonth = cal1.get(Calendar.DAY_OF_MONTH);
		// set() leaves the milliseconds field untouched, so the start can be up to 999 ms after
		// midnight.
		cal1.set(year, month, dayofmonth, 0, 0, 0);

		long startTime = cal1.getTimeInMillis();

		DateFormat dateFormat = new SimpleDateFormat(GOOGLEFIT_DATE_FORMAT);
		Log.i(TAG, "Range Start: " + dateFormat.format(startTime));
		Log.i(TAG, "Range End: " + dateFormat.format(endTime));

		return new DataReadRequest.Builder()
				// Aggregates only the step count delta type.
				.aggregate(ESTIMATED_STEP_DELTAS,
						DataType.AGGREGATE_STEP_COUNT_DELTA)
				// One bucket per day.
				.bucketByTime(1, TimeUnit.DAYS)
				.setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
				.build();
	}

	/**
	 * Adds the int value of every field of every point to daily_total_steps. The caller resets the
	 * total first, so the sum covers all data sets in all buckets.
	 */
	private void dumpDataSet(DataSet dataSet) {
		List<DataPoint> dplist = dataSet.getDataPoints();
		for (int i = 0; i < dplist.size(); i++) {
			DataPoint dp = dplist.get(i);
			for (Field field : dp.getDataType().getFields()) {
				Log.i("stream", dp.getOriginalDataSource().getStreamIdentifier());
				daily_total_steps += dp.getValue(field).asInt();
			}
		}
	}

	/**
	 * Reads today's steps through the HomeActivity's mClient and, when the total reaches a level,
	 * reports it with SendGoogleFit. The callback runs later, outside this try block.
	 */
	public void googlefit_step_count_update() {
		if (pref.getBoolean("pref_enable_googlefit", false)) {
			try {
				final DataReadRequest readRequest = queryFitnessData();
				Fitness.HistoryApi.readData(
						((HomeActivity) getActivity()).mClient, readRequest)
						.setResultCallback(new ResultCallback<DataReadResult>() {
							@Override
							public void onResult(DataReadResult dataReadResult) {
								// An empty result skips everything, so the previous
								// daily_total_steps is left unchanged.
								if (dataReadResult.getBuckets().size() > 0) {
									daily_total_steps = 0;
									Log.i(TAG,
											"Number of returned buckets of DataSets is: "
													+ dataReadResult
															.getBuckets()
															.size());
									for (int i = 0; i < dataReadResult
											.getBuckets().size(); i++) {
										List<DataSet> dataSets = dataReadResult
												.getBuckets().get(i)
												.getDataSets();
										for (DataSet dataSet : dataSets) {
											dumpDataSet(dataSet);
										}
									}
									Log.e("steps_count",
											String.valueOf(daily_total_steps));
									// The report date is noon, local time, on the day the first
									// bucket ends, in epoch seconds. This is the value
									// SendGoogleFit stores once the server accepts it.
									Calendar cal = Calendar.getInstance();
									cal.setTimeInMillis(dataReadResult
											.getBuckets().get(0)
											.getEndTime(TimeUnit.MILLISECONDS));
									int year = cal.get(Calendar.YEAR);
									int month = cal.get(Calendar.MONTH);
									int dayofmonth = cal
											.get(Calendar.DAY_OF_MONTH);
									cal.set(year, month, dayofmonth, 12, 0,
											0);

									long activity_date = cal
											.getTimeInMillis() / 1000;
									Log.i(TAG, "activity_date: "
											+ activity_date);

									// Each 7000 steps unlock one level, sent at most once a day
									if (daily_total_steps / 7000f >= 1f
											&& daily_total_steps / 7000f < 2f) {
										// A level is sent when its key has never been set, or when
										// the stored day is not today. A failed or rejected post
										// stores nothing, so the next resume tries again.
										if (pref.getString(
												"googlefit_on_day_update_date_level_1", "")
												.equals("")) {
											new SendGoogleFit(
													daily_total_steps,
													activity_date, 0l, 0l, "",
													LEVEL_1).execute();
										} else {
											if (!isDateToday(Long.parseLong(pref
													.getString(
															"googlefit_on_day_update_date_level_1",
															"")))) {
												new SendGoogleFit(
														daily_total_steps,
														activity_date, 0l, 0l,
														"", LEVEL_1).execute();
											}
										}

									} else if (daily_total_steps / 7000f >= 2f
											&& daily_total_steps / 7000f < 3f) {
										if (pref.getString(
												"googlefit_on_day_update_date_level_2", "")
												.equals("")) {
											new SendGoogleFit(
													daily_total_steps,
													activity_date, 0l, 0l, "",
													LEVEL_2).execute();
										} else {
											if (!isDateToday(Long.parseLong(pref
													.getString(
															"googlefit_on_day_update_date_level_2",
															"")))) {
												new SendGoogleFit(
														daily_total_steps,
														activity_date, 0l, 0l,
														"", LEVEL_2).execute();
											}
										}

									} else if (daily_total_steps / 7000f >= 3f) {
										if (pref.getString(
												"googlefit_on_day_update_date_level_3", "")
												.equals("")) {
											new SendGoogleFit(
													daily_total_steps,
													activity_date, 0l, 0l, "",
													LEVEL_3).execute();
										} else {
											if (!isDateToday(Long.parseLong(pref
													.getString(
															"googlefit_on_day_update_date_level_3",
															"")))) {
												new SendGoogleFit(
														daily_total_steps,
														activity_date, 0l, 0l,
														"", LEVEL_3).execute();
											}
										}

									}
								}
							}
						});
			}

			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Requests the profile by GET with the stored token. apiTypeListener caches the reply, shows
	 * it and starts the background service.
	 */
	public void implement_homefragment_get_profile() {

		String url = "https://core.fitrewards.example" + "/services/api/rest/json/?"
				+ "idf_app=elratia" + "&idf_platform=android" + "&"
				+ "method=get.profile" + "&" + "auth_token="
				+ pref.getString("fb_token", "") + "&" + "base=android";
		new ApiDealAsync(getActivity(), url, null,
				"get", apiTypeListener,
				"api_action_type_homefragment_get_profile", null)
				.execute();

	}

	/**
	 * Posts one day's step total to the server. When the reply has ar_status 1, it saves
	 * activity_date under the preference key for its level, which stops that level from being sent
	 * again the same day.
	 */
	private class SendGoogleFit extends AsyncTask<String, Void, String> {

		JSONObject jObject;
		String response = "";
		int googlefit_status = 0;
		int steps;
		long activity_date;
		long start_time;
		long end_time;
		String data_type = "";
		int level;

		public SendGoogleFit(int steps, long activity_date, long start_time,
				long end_time, String data_type, int level) {
			this.steps = steps;
			this.activity_date = activity_date;
			this.start_time = start_time;
			this.end_time = end_time;
			this.data_type = data_type;
			this.level = level;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {

			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("method",
					"googlefit.activity"));
			postParameters.add(new BasicNameValuePair("activity_type",
					"lifestyle"));
			postParameters.add(new BasicNameValuePair("auth_token", pref
					.getString("fb_token", "")));
			postParameters.add(new BasicNameValuePair("app", "googlefit"));
			postParameters.add(new BasicNameValuePair("steps", String
					.valueOf(steps)));
			postParameters.add(new BasicNameValuePair("activity_date", String
					.valueOf(activity_date)));
			postParameters.add(new BasicNameValuePair("updated_time", String
					.valueOf(System.currentTimeMillis() / 1000)));
			// The details object always carries empty strings. The constructor's start_time,
			// end_time and data_type are not put into it.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("start_time", "");
				jsonObject.put("end_time", "");
				jsonObject.put("data_type", "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			postParameters.add(new BasicNameValuePair("details", jsonObject
					.toString()));

			// If the post throws, response stays "", and the substring in onPostExecute then fails
			// and is caught there.
			try {
				response = CustomHttpClient
						.executeHttpPost(
								"https://core.fitrewards.example/services/api/rest/json/?" +
								"idf_app=elratia" + "&idf_platform=android" + "&",
								postParameters).toString();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				jObject = new JSONObject(response.substring(response.toString()
						.indexOf("{"), response.toString().lastIndexOf("}") + 1));
				Log.e("hhistory", jObject.toString());
				JSONObject resultObject;
				try {
					if (jObject.has("result")) {
						String userdetail = jObject.getString("result");
						resultObject = new JSONObject(userdetail);

						if (resultObject.has("ar_status")) {
							googlefit_status = Integer.parseInt(resultObject
									.getString("ar_status"));

							// The day is recorded only for status 1. Any other status leaves the
							// level's key as it was, so the level is sent again on the next check.
							if (googlefit_status == 1) {
								// check which level to set

								if (level == LEVEL_1) {
									prefsEditor.putString(
											"googlefit_on_day_update_date_level_1",
											String.valueOf(activity_date));
									prefsEditor.commit();
								} else if (level == LEVEL_2) {
									prefsEditor.putString(
											"googlefit_on_day_update_date_level_2",
											String.valueOf(activity_date));
									prefsEditor.commit();
								} else if (level == LEVEL_3) {
									prefsEditor.putString(
											"googlefit_on_day_update_date_level_3",
											String.valueOf(activity_date));
									prefsEditor.commit();
								}
							}

						}
					}
				} catch (Exception e) {

					e.printStackTrace();

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
