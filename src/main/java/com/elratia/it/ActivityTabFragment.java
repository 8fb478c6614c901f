/*
 * Shows the user's activity point history as an expandable pull-to-refresh list and reports
 * today's step count to the points server. On first view creation it draws the last saved server
 * reply from the local "activitytab" table, then, if online, posts a history request whose reply
 * replaces that table and is redrawn by displaydata. Each resume pushes any queued offline data,
 * payment, reward and refund rows to the server and, when enabled in preferences, reads today's
 * estimated steps from the fitness history API. Steps are mapped to levels of 7000, each level is
 * sent through SendGoogleFit, and a confirmed level is stored per day so it is not resent.
 */
package com.elratia.it;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.adapter.ActivityTabAdapter;
import com.elratia.it.customhttp.CustomHttpClient;
import com.elratia.it.googleanalytics.GoogleAnalyticsApp;
import com.elratia.it.imageloader.ImageLoader;
import com.elratia.it.models.ActivityDatesModel;
import com.elratia.it.models.ActivityTabContentsModel;
import com.elratia.it.slidemenu.ResideMenu;
import com.elratia.it.util.Constants;
import com.elratia.it.util.Utils;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import eu.erikw.PullToRefreshListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTabFragment extends Fragment
{
	public static final String TAG = "GoogleFitActivityTabFragment";
	private static final String GOOGLEFIT_DATE_FORMAT = "yyyy.MM.dd HH:mm:ss";
	/**
	 * Step levels; each selects its own preference key ending in _level_1, _level_2 or _level_3
	 * that holds the day the level was last accepted by the server.
	 */
	private static final int LEVEL_1 = 1;
	private static final int LEVEL_2 = 2;
	private static final int LEVEL_3 = 3;
	Activity activity;
	ProgressBar progressBarList;
	RelativeLayout progressBarList_layout;
	PullToRefreshListView listViewActivities;
	ArrayList<ActivityDatesModel> arrayListActivityDatesModel = new ArrayList<ActivityDatesModel>();
	ActivityTabAdapter adapter;
	ArrayList<ActivityTabContentsModel> arrayListActivityTabContentsModel = new ArrayList<ActivityTabContentsModel>();
	SharedPreferences pref;
	SharedPreferences.Editor prefsEditor;
	/**
	 * True when no cached history row existed at load time, which is the only case where
	 * implement_activity_tab_display_activity_list shows the full-screen progress bar.
	 */
	boolean loadedFromAPI;
	private ImageLoader mImageLoader;
	ElratiaDataBaseHelperClass bdbhelper;
	PublisherAdView adView;
	String return_status = null;
	/**
	 * Starts true and is set false by the first pull to refresh, and nothing here sets it back, so
	 * after a pull the progress bar stays hidden for the rest of the fragment's life.
	 */
	boolean should_show_dialog = true;
	TextView no_points_textView;
	View vertical_view;
	/**
	 * Derived step-delta stream published by the Google Play services package, used as the
	 * aggregate source in queryFitnessData so the read returns the estimated daily step total
	 * rather than one raw sensor's samples.
	 */
	DataSource ESTIMATED_STEP_DELTAS =
    new DataSource.Builder()
        .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
        .setType(DataSource.TYPE_DERIVED)
        .setStreamName("estimated_steps")
        .setAppPackageName("com.google.android.gms")
        .build();
	/**
	 * Running sum shared by the fitness result callback and dumpDataSet; the callback zeroes it
	 * before each pass, so it holds only the latest read's total.
	 */
	int daily_total_steps = 0;
	UpdateOfflineData updateOfflineData;
	OfflinePaymentToserver offlinePaymentToserver;
	UpdateOfflineRewardsData updateOfflineRewardsData;
	OfflineRefundSubscriptiontoServer offlineRefundSubscriptiontoServer;
	private View parentView;
	private ResideMenu resideMenu;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) 
	{
		// The inflated view is kept across view re-creation; when it already exists it is only
		// detached from its previous parent, because a view can have one parent at a time and
		// adding it again would throw, and all setup below is skipped.
		if (parentView != null) 
		{
	        ViewGroup viewGroup = (ViewGroup) parentView.getParent();
	        if (viewGroup != null) 
	        {
	            viewGroup.removeView(parentView);
	        }
	    }
		else
		{
			activity = getActivity();
			parentView = inflater.inflate(R.layout.fragment_activity_tab, container, false);
			
			try
			{
				AdWordsConversionReporter.reportWithConversionId(getActivity().getApplicationContext(),"YOUR_CONVERSION_ID","YOUR_CONVERSION_LABEL", "0.00", true);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				AppEventsLogger.newLogger(getActivity()).logEvent("History View");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			//initialize sharedprefernce file
			pref = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
			prefsEditor = pref.edit();
			//set screen name for the activity tab page
			
			Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		    t.setScreenName(getResources().getString(R.string.app_name)+"_ActivityTabFragment");
		    t.send(new HitBuilders.AppViewBuilder().build());
			
			//create an instance of the ElratiaDataBaseHelperClass
			bdbhelper = new ElratiaDataBaseHelperClass(activity);
			
			//get reference to the pullToRefreshListView
			no_points_textView = (TextView)parentView.findViewById(R.id.no_points_textView);
			listViewActivities = (PullToRefreshListView)parentView.findViewById(R.id.listViewActivities);
			vertical_view = parentView.findViewById(R.id.vertical_view);
			progressBarList = (ProgressBar)parentView.findViewById(R.id.progressBarList);
			progressBarList_layout = (RelativeLayout)parentView.findViewById(R.id.progressBarList_layout);
			adView = (PublisherAdView)parentView.findViewById(R.id.adView);
			listViewActivities.setTextPullToRefresh("Pull to refresh");
			listViewActivities.setTextReleaseToRefresh("");
			listViewActivities.setTextRefreshing("Refreshing...");
			progressBarList_layout.setVisibility(View.GONE);
			adView.setVisibility(View.GONE);
			
			//set an onrefreshlistener to the pulltorefreshlistview
			listViewActivities.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
			{
				@Override
				public void onRefresh()
				{
					// A manual pull never shows the full-screen progress bar; the list's own
					// refreshing header is the only indicator.
					should_show_dialog = false;
					//check if the activitytab table has rows, if yes display immediately else display loading
					if(bdbhelper.getTableCount("activitytab")>0)
					{
						// Redraws the cached reply first so the list is filled while the network
						// request runs.
						displaydata(bdbhelper.getRow("activitytab"));
						loadedFromAPI = false;
					}
					else
					{
						loadedFromAPI = true;
					}
					//check if network is available, if connected to the network, fetch fresh activities else prompt error and display the data in db if any
					if(Utils.isNetworkAvailable(activity))
					{
						//set googlefit steps counter
						googlefit_step_count_update();
					}
					if(Utils.isNetworkAvailable(activity))
					{
						//call the api to fetch fresh activity history
						implement_activity_tab_display_activity_list();
					}
					else
					{
						Toast.makeText(activity,"No internet access!", Toast.LENGTH_SHORT).show();
					}
				}
				
			});
			listViewActivities.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) 
				{
					if(adapter!=null)
					{
						adapter.setExpansionPosition(position); //Set position here
						adapter.notifyDataSetChanged();
					}
				}
				
			});
			// Requires the hosting activity to be a HomeActivity; any other host makes the cast
			// throw.
			setUpViews();
			//initialize imageloader
			mImageLoader = new ImageLoader(activity);
			//check if the activitytab table has rows, if yes display immediately else display loading
			if(bdbhelper.getTableCount("activitytab")>0)
			{
				displaydata(bdbhelper.getRow("activitytab"));
				loadedFromAPI = false;
			}
			else
			{
				loadedFromAPI = true;
			}
			//check if network is available, if connected to the network, fetch fresh activities else prompt error and display the data in db if any
			if(Utils.isNetworkAvailable(activity))
			{
				//call the api to fetch fresh activity history
				implement_activity_tab_display_activity_list();
			}
			else
			{
				Toast.makeText(activity,"No internet access!", Toast.LENGTH_SHORT).show();
			}
		}
		return parentView;
	}

	private void setUpViews()
	{
		HomeActivity parentActivity = (HomeActivity) getActivity();
		resideMenu = parentActivity.getResideMenu();
	}

	public String convertmillisecondstodate(long millis) 
	{
		// Formats as "MM dd,yyyy", so splitting on the single space yields the two-digit month and
		// the remaining "dd,yyyy" text; the month number is swapped for its short name, e.g. month
		// token "03" gives "Mar" followed by the day and year text.
		DateFormat sdf  = 
                new SimpleDateFormat("MM dd,yyyy");

            Date netDate = (new Date(millis));
            String converted_date = sdf.format(netDate);
            StringTokenizer tokenizer = new StringTokenizer(converted_date," ");
            String firstToken = tokenizer.nextToken();
            String secondToken = tokenizer.nextToken();
            
            return calculateMonth(Integer.parseInt(firstToken))+" "+secondToken;
    }
		
	/**
	 * Maps 1 to 12 onto three-letter English month names; any other number returns an empty
	 * string.
	 */
	public static String calculateMonth(int month_num)
	{
		String month = "";
		if(month_num==1)
		{
			month= "Jan";
		}
		else if(month_num==2)
		{
			month= "Feb";
		}
		else if(month_num==3)
		{
			month= "Mar";
		}
		else if(month_num==4)
		{
			month= "Apr";
		}
		else if(month_num==5)
		{
			month= "May";
		}
		else if(month_num==6)
		{
			month= "Jun";
		}
		else if(month_num==7)
		{
			month= "Jul";
		}
		else if(month_num==8)
		{
			month= "Aug";
		}
		else if(month_num==9)
		{
			month= "Sep";
		}
		else if(month_num==10)
		{
			month= "Oct";
		}
		else if(month_num==11)
		{
			month= "Nov";
		}
		else if(month_num==12)
		{
			month= "Dec";
		}
		return month;
	}
	
	public void displaydata(String display_all_activities)
	{
		try
		{
			// The response is cut from the first "{" to the last "}" before parsing. If there is
			// no "{", or the input is null or malformed, the catch below tells the user and the
			// current list stays on screen.
			JSONObject jObject = new JSONObject(display_all_activities.substring(display_all_activities.toString().indexOf("{"),display_all_activities.toString().lastIndexOf("}") + 1));
			   // The reply nests JSON as strings: "result" holds a string that is parsed again,
			   // and its "ar_result" is parsed a third time. A reply without "result", or with an
			   // empty "ar_result", changes nothing on screen and does not end a running pull
			   // refresh.
			   if(jObject.has("result"))
			   {
				  String userdetail = jObject.getString("result");
				  JSONObject resultObject = new JSONObject(userdetail);
				  String userresult = resultObject.getString("ar_result");
				  System.out.println("userresult........................................."+userresult);
				  if(!userresult.equals(""))
				  {
					  JSONObject arResultObject = new JSONObject(userresult);
					  //both keys must be present, otherwise the response is rejected
					  arResultObject.getString("attendances");
					  arResultObject.getString("workouts");
					  if(arResultObject.has("activities"))
					  {
						  no_points_textView.setText("");
						  vertical_view.setVisibility(View.VISIBLE);
						  listViewActivities.setVisibility(View.VISIBLE);
						  // The list is cleared before parsing items, so if one item lacks a
						  // required field the exception leaves only the items before it in the
						  // list.
						  arrayListActivityTabContentsModel.clear();
						  JSONArray jsonArray = arResultObject.getJSONArray("activities");
						  for(int i=0;i<jsonArray.length();i++)
						  {
							  JSONObject activities_JSONObject = jsonArray.getJSONObject(i);
							  String id = activities_JSONObject.getString("id");
							  String source = activities_JSONObject.getString("source");
							  String point = activities_JSONObject.getString("point");
							  String point_type = activities_JSONObject.getString("point_type");
							  String activity_date = activities_JSONObject.getString("activity_date");
							  String created_date = activities_JSONObject.getString("created_date");
							  String formatted_start_date = activities_JSONObject.getString("formatted_start_date");
							  String description = activities_JSONObject.getString("description");
							  // Detail keys and their values are kept in two parallel lists in the
							  // order the JSON object iterates them, so index i of arrayKeys
							  // matches index i of arrayValues; an empty "details" string gives
							  // two empty lists.
							  ArrayList<String> arrayKeys = new ArrayList<String>();
							  ArrayList<String> arrayValues = new ArrayList<String>();
							  String details = activities_JSONObject.getString("details");
							 if(!details.equals(""))
							  {
								  JSONObject detailsObject = new JSONObject(details);
								    @SuppressWarnings("unchecked")
									Iterator<String> iter = detailsObject.keys();
								    while (iter.hasNext()) 
								    {
								            String key = iter.next();
								            try 
								            {
								                Object value = detailsObject.get(key);
								                // Every detail value is turned into text with
								                // String.valueOf, so numbers, booleans and nested
								                // objects all reach the adapter as strings.
								                String key_value = String.valueOf(value);
								                arrayKeys.add(key);
								                arrayValues.add(key_value);
								            } 
								            catch (JSONException e) 
								            {
								                // Something went wrong!
								            }
								    }
							  }
							 ActivityTabContentsModel activityTabContentsModel = new ActivityTabContentsModel(id,source,point,point_type,activity_date,created_date,formatted_start_date,description,arrayKeys,arrayValues);
							 arrayListActivityTabContentsModel.add(activityTabContentsModel);
						  }
					  }
					  else
					  {
						  // With no "activities" key the list is hidden but its old items are not
						  // cleared; the adapter below is still rebuilt over that list.
						  no_points_textView.setText(getResources().getString(R.string.no_activity_text));
						  vertical_view.setVisibility(View.GONE);
						  listViewActivities.setVisibility(View.GONE);
					  }
					  // A new adapter is created on every successful parse, which replaces the
					  // previous adapter and its expansion position.
					  adapter = new ActivityTabAdapter(activity,activity.getLayoutInflater(),arrayListActivityTabContentsModel);
					  listViewActivities.setAdapter(adapter);
					  listViewActivities.onRefreshComplete();
				  }
			   }
		
			}
			catch(Exception e){
				Toast.makeText(activity, "Failed to load activity data", Toast.LENGTH_SHORT).show();
			}
	}
	
	//these methods need to be called for analytics
	@Override
	public void onStart()
	{
	    super.onStart();
	    // Uses the activity field, which onCreateView sets before the fragment can reach onStart.
	    GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
	}
	 
	@Override
	public void onStop()
	{
	    super.onStop();
	    GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
	}

	@Override
	public void onResume() 
	{
	    super.onResume();
	    new PublisherAdRequest.Builder().build();
	    if(pref.getBoolean("pref_manage_ads", true) && Constants.display_ads == true && Constants.is_produtionbuild_for_ads)
	    {
	    }
	    // The ad view starts hidden in onCreateView; this listener hides it again when an ad fails
	    // or is closed, and a close also clears the shared Constants.display_ads flag for the rest
	    // of the app.
	    adView.setAdListener(new AdListener()
	    {
	    	@Override
	    	public void onAdClosed()
	    	{
	    		super.onAdClosed();
	    		Constants.display_ads = false;
	    		adView.setVisibility(View.GONE);
	    	}
	    	
	    	@Override
	    	public void onAdFailedToLoad(int errorCode)
	    	{
	    		super.onAdFailedToLoad(errorCode);
	    		adView.setVisibility(View.GONE);
	    	}
	    });
	    //call offline api if network is available
	    if(Utils.isNetworkAvailable(getActivity()))
	    {
	    	// Each queue table is checked on its own; one background task is started per non-empty
	    	// table, whatever the other tables hold.
	    	if(bdbhelper.getTableCount("offlinedata")>0)
	    	{
			updateOfflineData = new UpdateOfflineData(getActivity());
			updateOfflineData.execute(bdbhelper.getRow("offlinedata"));
	    	}
	    	
	    	if(bdbhelper.getTableCount("offlinepayment")>0)
	    	{
	    		// Only one offline payment row is sent per resume; each getter call reads that row
	    		// again from the database.
	    		String offlinepayment_package = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_package();
	    		String offlinepayment_subscr_amount = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_subscr_amount();
	    		String offlinepayment_amount = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_amount();
	    		String offlinepayment_currency = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_currency();
	    		String offlinepayment_transaction_id = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_orderId();
	    		String offlinepayment_process_time = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_purchaseTime();
	    		String offlinepayment_purchase_token = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_purchaseToken();
	    		String offlinepayment_plan_id = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_plan_id();
	    		
	    		offlinePaymentToserver = new OfflinePaymentToserver(offlinepayment_package,offlinepayment_subscr_amount,offlinepayment_amount ,offlinepayment_currency,offlinepayment_transaction_id,offlinepayment_process_time,offlinepayment_purchase_token,offlinepayment_plan_id, getActivity());
	    		offlinePaymentToserver.execute();
	    	}
	    	if(bdbhelper.getTableCount("offlinereward")>0)
	    	{
	    		// The reward row's id is passed with its first row so the task can identify which
	    		// queued reward it is sending.
	    		String id = bdbhelper.getOfflineRewardsId("offlinereward");
	    		updateOfflineRewardsData = new UpdateOfflineRewardsData(id,getActivity());
	    		updateOfflineRewardsData.execute(bdbhelper.getOfflineRewardsFirstRow("offlinereward"));
	    	}
	    	
	    	if(bdbhelper.getTableCount("refundsubscription")>0)
	    	{
	    		String refundsubscription_id = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_id();
	    		String refundsubscription_purchase_token = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_purchase_token();
	    		String refundsubscription_transaction_id = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_transaction_id();
	    		String refundsubscription_refund_at = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_at();
	    		String refundsubscription_refund_amount = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_amount();
	    		String refundsubscription_currency = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_currency();
	    		
	    		offlineRefundSubscriptiontoServer = new OfflineRefundSubscriptiontoServer(refundsubscription_id,refundsubscription_purchase_token,refundsubscription_transaction_id,refundsubscription_refund_at,refundsubscription_refund_amount,refundsubscription_currency,getActivity());
	    		offlineRefundSubscriptiontoServer.execute();
	    	}
	    	
	    	// The step read runs on every resume while online, so SendGoogleFit's stored per-level
	    	// dates are what keep a level from being posted more than once a day.
	    	if(Utils.isNetworkAvailable(activity))
			{
				//call googlefit
				googlefit_step_count_update();
			}
	    	
	    }
	}
	/**
	 * Takes a time in seconds, matching the activity_date values stored by SendGoogleFit, and
	 * returns true only when that moment falls on the current local calendar day.
	 */
	public boolean isDateToday(long time_saved)   
	{
		Calendar checkCal = Calendar.getInstance();
		checkCal.setTimeInMillis(1000 * time_saved);   
		Calendar today = Calendar.getInstance();
		return  checkCal.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
		          checkCal.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
		          checkCal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
	}
	/**
	 * Builds a read for the estimated step deltas from local midnight today up to now, aggregated
	 * into one-day buckets, so the range normally produces a single bucket.
	 */
	private DataReadRequest queryFitnessData() 
	{

	    // Setting a start and end date using a range of today, calculated in milliseconds
		Calendar cal = Calendar.getInstance();
	    Date now = new Date();
	    cal.setTime(now);
	    long endTime = cal.getTimeInMillis();
	    
	    Calendar cal1 = Calendar.getInstance();
	    int year = cal1.get(Calendar.YEAR);
	    int month = cal1.get(Calendar.MONTH);
	    int dayofmonth = cal1.get(Calendar.DATE);
	    // Setting hour, minute and second to zero does not reset the millisecond field, so the
	    // start can lie up to 999 ms after midnight.
	    cal1.set(year, month, dayofmonth, 0, 0, 0);
	    long startTime = cal1.getTimeInMillis();
	    
	    SimpleDateFormat dateFormat = new SimpleDateFormat(GOOGLEFIT_DATE_FORMAT);
	    Log.i(TAG, "Range Start: " + dateFormat.format(startTime));
	    Log.i(TAG, "Range End: " + dateFormat.format(endTime));

	    return new DataReadRequest.Builder()
	            .aggregate(ESTIMATED_STEP_DELTAS, DataType.AGGREGATE_STEP_COUNT_DELTA)
	            .bucketByTime(1, TimeUnit.DAYS)
	            .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
	            .build();
	}
	/**
	 * Adds the integer value of every field of every data point into daily_total_steps; it does
	 * not reset the sum, so the caller must zero it first.
	 */
	private void dumpDataSet(DataSet dataSet) 
	{
	    List<DataPoint> dplist = dataSet.getDataPoints();
	    for(int i = 0; i < dplist.size(); i ++) 
	    {
	    	DataPoint dp = dplist.get(i);
	      for(Field field : dp.getDataType().getFields()) 
	      {
	      	Log.i("stream",dp.getOriginalDataSource().getStreamIdentifier());
	      		daily_total_steps = daily_total_steps+dp.getValue(field).asInt();
	      }
	    }
	}
	public void googlefit_step_count_update()
	{
		// The step report is off unless the user has enabled it; the default is false.
		if(pref.getBoolean("pref_enable_googlefit", false))
		{
			try
			{
			    // Invoke the History API to fetch the data with the query.
		        DataReadRequest readRequest = queryFitnessData();
		        PendingResult<DataReadResult> pendingResult =
		                Fitness.HistoryApi.readData(((HomeActivity)getActivity()).mClient, readRequest);
		       
		        // The callback runs later; the try around it only catches errors from building and
		        // registering the request, not from the code inside onResult.
		        pendingResult.setResultCallback(new ResultCallback<DataReadResult>() {
		            @Override
		            public void onResult(DataReadResult dataReadResult) {
		            	if (dataReadResult.getBuckets().size() > 0) 
		            	{
				      	    	daily_total_steps = 0;
				      	      Log.i(TAG, "Number of returned buckets of DataSets is: "
				      	          + dataReadResult.getBuckets().size());
				      	      for (int bucketIndex = 0; bucketIndex < dataReadResult.getBuckets().size(); bucketIndex++) {
				      	        List<DataSet> dataSets = dataReadResult.getBuckets().get(bucketIndex).getDataSets();
				      	        for (DataSet dataSet : dataSets) {
				      	          dumpDataSet(dataSet);
				      	        }
				      	      }
				      	      Log.e("steps_count", String.valueOf(daily_total_steps));
				      	      
				      	    	Calendar cal = Calendar.getInstance();
				      		    // The first bucket's end time is moved to 12:00:00 local time on
				      		    // that day and converted to seconds, so every report for one day
				      		    // carries the same activity_date.
				      		    cal.setTimeInMillis(dataReadResult.getBuckets().get(0).getEndTime(TimeUnit.MILLISECONDS));
				      	        int endYear = cal.get(Calendar.YEAR);
				      	        int endMonth = cal.get(Calendar.MONTH);
				      	        int endDayOfMonth = cal.get(Calendar.DATE);
				      	        cal.set(endYear, endMonth, endDayOfMonth, 12, 0, 0);
				      	        long activity_date = cal.getTimeInMillis()/1000;
				      	      
				      	        Log.i(TAG,"activity_date: "+activity_date);
				      	      
				      	        // Integer division happens before the value is stored as a float,
				      	        // so the quotient is a whole number: 6999 steps give 0 and nothing
				      	        // is sent, 15200 give 2 and level 2 is sent, and 21000 or more
				      	        // give level 3.
				      	        float steps_quotient = daily_total_steps/7000;
				      	        if(steps_quotient>=1 && steps_quotient<2)
				      	        {
				      	        	// Only the level currently reached is sent; reaching level 3
				      	        	// directly does not also send levels 1 and 2.
				      	        	if(pref.getString("googlefit_on_day_update_date_level_1", "").equals(""))
				      	        	{
				      	        		//update api
				      	        		new SendGoogleFit(daily_total_steps,activity_date,0,0,"",LEVEL_1).execute();
				      	        	}
				      	        	else
				      	        	{
				      	        		// A stored date that is not today means the level was last
				      	        		// accepted on an earlier day, so it is sent again.
				      	        		boolean istodaylevel1 = isDateToday(Long.parseLong(pref.getString("googlefit_on_day_update_date_level_1", "")));
				      	        		if(istodaylevel1)
				      	        		{
				      	        			//don't call the api
				      	        		}
				      	        		else
				      	        		{
				      	        			//call the api
				      	        			new SendGoogleFit(daily_total_steps,activity_date,0,0,"",LEVEL_1).execute();
				      	        		}
				      	        	}
				      	        }
				      	        else if(steps_quotient>=2 && steps_quotient<3)
				      	        {
				      	        	if(pref.getString("googlefit_on_day_update_date_level_2", "").equals(""))
				      	        	{
				      	        		//update api
				      	        		new SendGoogleFit(daily_total_steps,activity_date,0,0,"",LEVEL_2).execute();
				      	        	}
				      	        	else
				      	        	{
				      	        		boolean istodaylevel2 = isDateToday(Long.parseLong(pref.getString("googlefit_on_day_update_date_level_2", "")));
				      	        		if(istodaylevel2)
				      	        		{
				      	        			//don't call the api
				      	        		}
				      	        		else
				      	        		{
				      	        			//call the api
				      	        			new SendGoogleFit(daily_total_steps,activity_date,0,0,"",LEVEL_2).execute();
				      	        		}
				      	        	}
				      	        }
				      	        else if(steps_quotient>=3)
				      	        {
				      	        	if(pref.getString("googlefit_on_day_update_date_level_3", "").equals(""))
				      	        	{
				      	        		//update api
				      	        		new SendGoogleFit(daily_total_steps,activity_date,0,0,"",LEVEL_3).execute();
				      	        	}
				      	        	else
				      	        	{
				      	        		boolean istodaylevel3 = isDateToday(Long.parseLong(pref.getString("googlefit_on_day_update_date_level_3", "")));
				      	        		if(istodaylevel3)
				      	        		{
				      	        			//don't call the api
				      	        		}
				      	        		else
				      	        		{
				      	        			//call the api
				      	        			new SendGoogleFit(daily_total_steps,activity_date,0,0,"",LEVEL_3).execute();
				      	        		}
				      	        	}
				      	        }
				      	      }
		            }
		        });
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Posts one step report for a level and, when the server answers with ar_status 1, records
	 * activity_date under that level's preference key; any other answer stores nothing, so the
	 * next step read sends the same level again.
	 */
	private class SendGoogleFit extends AsyncTask<String, Void, String> {

	int steps;
	long activity_date;
	long start_time;
	long end_time;
	String data_type = "";
	JSONObject jObject;
	String response = "";
	int googlefit_status = 0;
	int level;
	
	public SendGoogleFit(int steps,long activity_date,long start_time,long end_time,String data_type,int level)
	{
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
       protected String doInBackground(String... params) 
       {
           ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
           postParameters.add(new BasicNameValuePair("method","googlefit.activity"));
           postParameters.add(new BasicNameValuePair("activity_type","lifestyle"));
           // The session token is read from the "fb_token" preference; when it is absent an empty
           // token is sent.
           postParameters.add(new BasicNameValuePair("auth_token",pref.getString("fb_token", "")));
           postParameters.add(new BasicNameValuePair("app","googlefit"));
           postParameters.add(new BasicNameValuePair("steps",String.valueOf(steps)));
           postParameters.add(new BasicNameValuePair("activity_date",String.valueOf(activity_date)));
           // Sent in whole seconds, the same unit as activity_date.
           postParameters.add(new BasicNameValuePair("updated_time",String.valueOf(System.currentTimeMillis()/1000)));
           JSONObject jsonObject = new JSONObject();
 		  try 
 		  {
				// The details object is always sent with three empty strings, not with the values
				// given to the constructor.
				jsonObject.put("start_time","");
				jsonObject.put("end_time", "");
	            jsonObject.put("data_type", "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
 		  postParameters.add(new BasicNameValuePair("details", jsonObject.toString()));
           try {
                       // If the post throws, response stays empty and onPostExecute's parse fails
                       // inside its own catch, so nothing is saved.
                       response = CustomHttpClient.executeHttpPost("https://core.service.example/services/api/rest/json/?idf_app=app&idf_platform=android&", postParameters).toString();
           } catch (Exception e){
                       e.printStackTrace();
           }

           return response;
       }

       @SuppressWarnings("deprecation")
       @Override
       protected void onPostExecute(String result) 
       {
           super.onPostExecute(result);
           try
           {
        	   // Parses the response field rather than the result argument; both hold the same
        	   // text returned by doInBackground.
        	   jObject = new JSONObject(response.substring(response.toString().indexOf("{"),response.toString().lastIndexOf("}") + 1));
        	   Log.e("hhistory",jObject.toString());
        	   if(jObject.has("result"))
        	   {
        		   String userdetail = jObject.getString("result");
        		   JSONObject resultObject = new JSONObject(userdetail);
        		   if(resultObject.has("ar_status"))
        		   {
        			   googlefit_status = Integer.parseInt(resultObject.getString("ar_status"));
        			   if(googlefit_status==1)
        			   {
        				   //update suceesfull,save the date
        				   
        				   if(level==LEVEL_1)
        				   {
        					   prefsEditor.putString("googlefit_on_day_update_date_level_1", String.valueOf(activity_date));
        					   // commit writes synchronously, so the date is stored before the
        					   // next step read can check it.
        					   prefsEditor.commit();
        				   }
        				   else if(level==LEVEL_2)
        				   {
        					   prefsEditor.putString("googlefit_on_day_update_date_level_2", String.valueOf(activity_date));
        					   prefsEditor.commit();
        				   }
        				   else if(level==LEVEL_3)
        				   {
        					   prefsEditor.putString("googlefit_on_day_update_date_level_3", String.valueOf(activity_date));
        					   prefsEditor.commit();
        				   }
        			   }
        		   }
        	   }
           }
           catch(Exception e)
           {
        	   e.printStackTrace();
           }
       }
    }
	/**
	 * Shows the progress bar only on the first load with no cached data and before any manual
	 * pull; otherwise it keeps it hidden. The request asks for the latest 100 history entries
	 * starting at offset 0.
	 */
	public void implement_activity_tab_display_activity_list()
	    {
	    	if(should_show_dialog)
	    	{
	    		//check if the list db is empty
	    		if(loadedFromAPI)
		    	{
		    		progressBarList_layout.setVisibility(View.VISIBLE);
		    	}
	    		else
	    		{
	    			progressBarList_layout.setVisibility(View.GONE);
	    		}
	    	}
	    	else
	    	{
	    		progressBarList_layout.setVisibility(View.GONE);
	    	}
	    	ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("method","get.point.history.details"));
			postParameters.add(new BasicNameValuePair("auth_token",pref.getString("fb_token", "")));
			postParameters.add(new BasicNameValuePair("history_type","activity"));
			postParameters.add(new BasicNameValuePair("latest","1"));
			postParameters.add(new BasicNameValuePair("limit",String.valueOf(100)));
			postParameters.add(new BasicNameValuePair("offset",String.valueOf(0)));
			// The reply is delivered to apiTypeListener under the named action type, which routes
			// it to the success or error method below.
			new ApiDealAsync(getActivity(), "https://core.service.example/services/api/rest/json/?idf_app=app&idf_platform=android&", postParameters, "post", apiTypeListener, "api_action_type_activity_tab_display_activity_list",null).execute();
	    }
		
		/**
		 * Callback for the history request; both paths hide the progress bar and end a pull
		 * refresh.
		 */
		ApiTypeListener apiTypeListener = new ApiTypeListener()
		{

			@Override
			public void success_activity_tab_display_activity_list(String display_all_activities_response) 
			{
				super.success_activity_tab_display_activity_list(display_all_activities_response);
				progressBarList_layout.setVisibility(View.GONE);
				//delete the activitytab table if exists
				bdbhelper.deleteTable("activitytab");
				//add rows
				bdbhelper.addRow(display_all_activities_response,"activitytab","activitytab_id","activitytab_data");
				//call the display method
				displaydata(display_all_activities_response);
				// Also ends a pull refresh whose reply displaydata could not show.
				listViewActivities.onRefreshComplete();
			}

			@Override
			public void error_activity_tab_display_activity_list() 
			{
				super.error_activity_tab_display_activity_list();
				progressBarList_layout.setVisibility(View.GONE);
				// On failure the list keeps whatever was drawn before, cached or previously
				// fetched.
				listViewActivities.onRefreshComplete();
			}
			
		};
}
