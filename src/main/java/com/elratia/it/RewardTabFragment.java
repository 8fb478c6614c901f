/*
 * Shows the user's points history as an expandable pull-to-refresh list. The last server reply is
 * cached in a local table, so the list can be drawn at once and then replaced when a fresh reply
 * arrives. onCreateView builds the view once, renders any cached row through displaydata, then
 * posts a history request whose listener rewrites the cache and renders again; a pull repeats that
 * path without the loading overlay and also starts the step update. onResume pushes rows queued in
 * the offline tables to the server, and when enabled reads today's step total from the fitness
 * history API and sends it as one of three step levels, remembered per day in shared preferences.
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
import com.elratia.it.adapter.RewardTabAdapter;
import com.elratia.it.customhttp.CustomHttpClient;
import com.elratia.it.googleanalytics.GoogleAnalyticsApp;
import com.elratia.it.imageloader.ImageLoader;
import com.elratia.it.models.ActivityDatesModel;
import com.elratia.it.models.RewardTabContentsModel;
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

/**
 * The inflated view is kept in parentView across onCreateView calls, so every field below outlives
 * a view recreation and setup runs only once per fragment instance.
 */
public class RewardTabFragment extends Fragment{

	/**
	 * Captured once in onCreateView and used by the listeners and displaydata for toasts,
	 * inflation and network checks.
	 */
	Activity activity;
	PullToRefreshListView listViewActivities;
    TextView no_points_textView;
    View vertical_view;
    private View parentView;
    private ResideMenu resideMenu;
    /**
     * Opened on MyPrefsFile in onCreateView; holds the auth token, the step-feature switch, the ad
     * switch and the per-level sent dates.
     */
    SharedPreferences pref;
	/**
	 * Shared editor that SendGoogleFit uses to store a level's date; commit writes it before the
	 * next read.
	 */
	SharedPreferences.Editor prefsEditor;

	ArrayList<ActivityDatesModel> arrayListActivityDatesModel = new ArrayList<ActivityDatesModel>();
    /**
     * Backing list handed to each new adapter; displaydata clears and refills it only when the
     * reply has an activities array.
     */
    ArrayList<RewardTabContentsModel> arrayListRewardTabContentsModel = new ArrayList<RewardTabContentsModel>();
    RewardTabAdapter adapter;
    private ImageLoader mImageLoader;
    ProgressBar progressBarList;
    RelativeLayout progressBarList_layout;

    String return_status=null;
    /**
     * True until the first pull; the pull listener sets it false and nothing in this class sets it
     * back, so later loads never show the overlay.
     */
    boolean should_show_dialog=true;
    /**
     * True when no cached reply existed at the last load, so the overlay is worth showing until
     * the server answers.
     */
    boolean loadedFromAPI;

	/**
	 * Local store for the cached reply table and the four offline queues read in onResume.
	 */
	ElratiaDataBaseHelperClass bdbhelper;
	
    public static final String TAG = "GoogleFitActivityTabFragment";
	
	/**
	 * Tasks for the four offline queues; each is created and started in onResume only when its
	 * table has rows.
	 */
	UpdateOfflineData updateOfflineData;
    OfflinePaymentToserver offlinePaymentToserver;
    UpdateOfflineRewardsData updateOfflineRewardsData;
    OfflineRefundSubscriptiontoServer offlineRefundSubscriptiontoServer;

    PublisherAdView adView;//actual ad placed
    
    /**
     * A level is the number of whole 7000-step blocks in today's total, capped at 3; each level
     * has its own preference key for the date it was last sent.
     */
    private static final int LEVEL_1 = 1;
    private static final int LEVEL_2 = 2;
    private static final int LEVEL_3 = 3;
    
    /**
     * Derived step-delta stream of the platform's fitness package; queryFitnessData aggregates
     * over it to get the day's step count.
     */
    DataSource ESTIMATED_STEP_DELTAS = new DataSource.Builder()
    .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
    .setType(DataSource.TYPE_DERIVED)
    .setStreamName("estimated_steps")
    .setAppPackageName("com.google.android.gms")
    .build();
    
    /**
     * Used only to log the query range.
     */
    private static final String GOOGLEFIT_DATE_FORMAT = "yyyy.MM.dd HH:mm:ss";
    
    /**
     * Running step sum: dumpDataSet adds to it, and the fitness callback resets it to 0 before
     * summing a new result.
     */
    int daily_total_steps=0;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// A reused view skips all setup and the network load, so returning to the tab shows the
		// list as it was; new data then comes only from a pull.
		if (parentView != null) {
			// reuse the already built view, detached from its old parent
			ViewGroup parent = (ViewGroup) parentView.getParent();
			if (parent != null)
				parent.removeView(parentView);
		}
		else {
			activity = getActivity();
			parentView = inflater.inflate(R.layout.fragment_reward_tab,
					container, false);

			// Each reporting call has its own catch, so a failure in either does not stop the view
			// setup below.
			try {
	            AdWordsConversionReporter.reportWithConversionId(getActivity().getApplicationContext(),
	                    "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "0.00", true);
	            }
	            catch (Exception e) {
	            	e.printStackTrace();
				}

				try {
	            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
	            logger.logEvent("History View");
	            } catch (Exception e) {
	            	e.printStackTrace();
				}
			
			// Must be set before the listeners, displaydata and onResume, which all read it.
			pref = activity.getSharedPreferences("MyPrefsFile",Context.MODE_PRIVATE);
			prefsEditor = pref.edit();
			
			// Get tracker.
	        Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
	        // Set screen name.
	        t.setScreenName(getResources().getString(R.string.app_name)+"_RewardTab");
	        // Send a screen view.
	        t.send(new HitBuilders.AppViewBuilder().build());
			
			// Must exist before the cache check below and before onResume drains the offline
			// tables.
			bdbhelper = new ElratiaDataBaseHelperClass(activity);
			
			no_points_textView=(TextView)parentView.findViewById(R.id.no_points_textView);
			listViewActivities=(PullToRefreshListView)parentView.findViewById(R.id.listViewActivities);
			vertical_view=parentView.findViewById(R.id.vertical_view);
			progressBarList = (ProgressBar) parentView.findViewById(R.id.progressBarList);
			progressBarList_layout = (RelativeLayout) parentView.findViewById(R.id.progressBarList_layout);
			adView = (PublisherAdView)parentView.findViewById(R.id.adView);
			
			listViewActivities.setTextPullToRefresh("Pull to refresh");
			// An empty release text leaves nothing shown while the list is pulled past the trigger
			// point.
			listViewActivities.setTextReleaseToRefresh("");
			listViewActivities.setTextRefreshing("Refreshing...");
			
			// Hidden until a first load needs the overlay; the ad view starts hidden and the
			// listener set in onResume hides it again on close or failure.
			progressBarList_layout.setVisibility(View.GONE);
			adView.setVisibility(View.GONE);
			
			listViewActivities.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				
				@Override
			    public void onRefresh() {
			    	
			    	// Turns the overlay off for this pull and every later load.
			    	should_show_dialog=false;
			    	
			    	// Cached data is drawn first so the list has content while the request is out;
			    	// loadedFromAPI records whether there was any.
			    	if(bdbhelper.getTableCount("rewardtab")>0)
					{
			    		// there is row in table so, displing data from local database
						displaydata(bdbhelper.getRow("rewardtab"));
						loadedFromAPI=false;
					}
			    	else
			    	{
			    		// no row in table so, not calling displaydata() until data is got from server
			    		loadedFromAPI=true;
			    	}
			    	
			    	// The step update and the history request each check the network on their own;
			    	// only the history request tells the user when it is missing.
			    	if(Utils.isNetworkAvailable(activity))
			    		{
			    		googlefit_step_count_update();
			    		}
					
					if(Utils.isNetworkAvailable(activity))
					{
						implement_reward_tab_display_reward_list();
					}
					else
					{
						Toast.makeText(activity, "No internet access!", Toast.LENGTH_SHORT).show();	
					}
			    }
			});
			
			// A tap stores the tapped position in the adapter and redraws; before the first
			// successful render there is no adapter and the tap does nothing.
			listViewActivities.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		        @Override
		        public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		        	if(adapter!=null)
		        	{
		        		//only if data is there in adapter, else block wont execute. Use only when position<total no. of adapter elements
		        		adapter.setExpansionPosition(position);
		        		adapter.notifyDataSetChanged();	
		        	}
		        }

		    });
			
			// The host must be a HomeActivity; any other host throws a ClassCastException here.
			setUpViews();
			mImageLoader = new ImageLoader(activity);
			
			// Same cache-then-fetch order as a pull, but should_show_dialog is still true, so the
			// overlay appears when there was no cache.
			if(bdbhelper.getTableCount("rewardtab")>0)
			{
				displaydata(bdbhelper.getRow("rewardtab"));
				loadedFromAPI=false;
			}
	    	else
	    	{
	    		loadedFromAPI=true;
	    	}
	    	
	    	if(Utils.isNetworkAvailable(activity))
			{
				implement_reward_tab_display_reward_list();					
			}
			else
			{
				Toast.makeText(activity, "No internet access!", Toast.LENGTH_SHORT).show();
			}

		}

		return parentView;

	}

	/**
	 * Keeps the host's slide menu; the cast ties this fragment to HomeActivity.
	 */
	private void setUpViews() {
        HomeActivity parentActivity = (HomeActivity)getActivity();
        resideMenu = parentActivity.getResideMenu();
    }
	
	/**
	 * Receives the history request's outcome from ApiDealAsync, which is given this listener and
	 * the action type string in implement_reward_tab_display_reward_list.
	 */
	ApiTypeListener apiTypeListener = new ApiTypeListener() {

        @Override
        public void success_reward_tab_display_reward_list(String response_result) {

            super.success_reward_tab_display_reward_list(response_result);
            
            progressBarList_layout.setVisibility(View.GONE);
			
			// Clearing the table first means the new reply replaces the cached one instead of
			// being added beside it.
			bdbhelper.deleteTable("rewardtab");
			bdbhelper.addRow(response_result, "rewardtab", "rewardtab_id", "rewardtab_data");
			
			displaydata(response_result);
			// Also ends a pull refresh whose reply displaydata could not show.
			listViewActivities.onRefreshComplete();
        }

        // The cached row and the shown list stay as they were; only the overlay and the pull
        // spinner are stopped.
        @Override
        public void error_reward_tab_display_reward_list() {

            super.error_reward_tab_display_reward_list();
            
            progressBarList_layout.setVisibility(View.GONE);
            listViewActivities.onRefreshComplete();
        }
    };
		
    /**
     * Formats as "MM dd,yyyy" and splits on the space: the first token is the two-digit month,
     * parsed to an int ("03" becomes 3, then "Mar"), and the second keeps day, comma and year,
     * giving text like "Mar 05,yyyy". The date is taken in the device's default time zone.
     */
    public String convertmillisecondstodate(long last_refresh_millisecondstamp)
    {
    	DateFormat sdf = new SimpleDateFormat("MM dd,yyyy");
		Date netDate = (new Date(last_refresh_millisecondstamp));
		String converted_date = sdf.format(netDate);
		StringTokenizer tokenizer = new StringTokenizer(converted_date," ");
		String firstToken=tokenizer.nextToken();
		String secondToken=tokenizer.nextToken();
		return(calculateMonth(Integer.parseInt(firstToken))+" "+secondToken);
    }
    
    /**
     * Maps 1 to 12 to a three-letter English month; 0, 13 or any other number gives an empty
     * string.
     */
    public static String calculateMonth(int monthNumber)
    {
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
     * Parses three layers: the outer object's result, its ar_result, and that object's activities
     * array. Each entry becomes a model with its details split into parallel key and value lists,
     * and the list is rebound through a new adapter.
     */
    public void displaydata(String response)
	{
    	try
    	{
    		// Only the part from the first '{' to the last '}' is parsed. A reply with no braces
    		// throws, and the catch tells the user and leaves the list as it was.
    		JSONObject jObject=new JSONObject(response.substring((response.toString()).indexOf("{"),(response.toString()).lastIndexOf("}") + 1) );
    		
    		// check if the returned string has "result" in it, if present, success, else failure
	    	if(jObject.has("result"))
			{
				// The result value is read as text and parsed again, so nested objects work here
				// whether the server sends them as objects or as JSON text.
				String userdetail=jObject.getString("result");	
				JSONObject resultObject=new JSONObject(userdetail);
				
				String userresult=resultObject.getString("ar_result");
				
				// An empty ar_result changes nothing: the list is not cleared, no adapter is set
				// and the pull spinner is not stopped here.
				if(!userresult.equals(""))
				{
					JSONObject arResultObject=new JSONObject(userresult);
					
					// The values are discarded, but a reply without attendances or workouts throws
					// into the catch below, so nothing is shown for it.
					arResultObject.getString("attendances");
					arResultObject.getString("workouts");
						
					// With activities the list is rebuilt and shown; without them a message
					// replaces the list and the old entries are hidden but not cleared.
					if(arResultObject.has("activities"))
					{
						no_points_textView.setText("");
						vertical_view.setVisibility(View.VISIBLE);
						listViewActivities.setVisibility(View.VISIBLE);
						arrayListRewardTabContentsModel.clear();
						JSONArray jsonArray=arResultObject.getJSONArray("activities");
						
						for(int i=0;i<jsonArray.length();i++)
						{
							// Each entry needs all eight text keys plus details; a missing key
							// throws and aborts the rest of this render.
							JSONObject activities_JSONObject=jsonArray.getJSONObject(i);
							
							String id=activities_JSONObject.getString("id");
							String source=activities_JSONObject.getString("source");
							String point=activities_JSONObject.getString("point");
							String point_type=activities_JSONObject.getString("point_type");
							String activity_date=activities_JSONObject.getString("activity_date");
							String created_date=activities_JSONObject.getString("created_date");
							String formatted_start_date=activities_JSONObject.getString("formatted_start_date");
							String description=activities_JSONObject.getString("description");
							
							ArrayList<String> arrayKeys = new ArrayList<String>();
							ArrayList<String> arrayValues = new ArrayList<String>();
							
							// an empty "details" string means the activity has no key/value details
							String details=activities_JSONObject.getString("details");
							
							if(!details.equals(""))
							{
								JSONObject detailsObject=new JSONObject(details);
								
								// Keys come in the object's iteration order, which sets the order
								// in which details appear for the entry.
								Iterator<String> iter = detailsObject.keys();
							    while (iter.hasNext()) {
							        String key = iter.next();
							        try {
							        	Object value= detailsObject.get(key);
							        	// Each value is taken as its text, a number or truth value
							        	// too. The key and value are added together, so arrayKeys
							        	// and arrayValues stay paired by index.
							        	String key_value=String.valueOf(value);
							        	arrayKeys.add(key);
							        	arrayValues.add(key_value);
							        } catch (JSONException e) {
							            // Something went wrong!
							        }
							    }
							}
									        									     
							RewardTabContentsModel rewardTabContentsModel = new RewardTabContentsModel(id,source,point,point_type,activity_date,created_date,formatted_start_date,description,arrayKeys,arrayValues);
							arrayListRewardTabContentsModel.add(rewardTabContentsModel);
						}
					}
					
					else
					{
						no_points_textView.setText(getResources().getString(R.string.no_points_text));
						vertical_view.setVisibility(View.GONE);
						listViewActivities.setVisibility(View.GONE);
					}
					
					// A new adapter is made on every render, so any expansion set on the previous
					// adapter is dropped with it.
					adapter = new RewardTabAdapter(activity, activity.getLayoutInflater(), arrayListRewardTabContentsModel);
					listViewActivities.setAdapter(adapter);
					listViewActivities.onRefreshComplete();
					
				}
			}

    	}

    	catch(Exception e)
    	{
    		// Covers a reply with no braces, malformed JSON or a missing key; the list is left as
    		// it was.
    		Toast.makeText(activity, "Failed to load reward data", Toast.LENGTH_SHORT).show();
    	}
    	
	}
    
    @Override
    public void onStart() {
        // Paired with onStop so analytics sees the screen's visible span.
        super.onStart();
        // report to Google Analytics that the activity has started
        GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
    }

    @Override
  	public void onResume() {
    	super.onResume();
    	//---<start>------------------------------------------------ad related
    	new PublisherAdRequest.Builder().build();
    	   if(pref.getBoolean("pref_manage_ads", true) && Constants.display_ads && Constants.is_produtionbuild_for_ads)
    	   {         
    	   }
    	   
    	   // Closing the ad sets the shared static Constants.display_ads to false for the rest of
    	   // the process; a failed load only hides the view.
    	   adView.setAdListener(new AdListener() {
    		   @Override
    		   public void onAdClosed() {
    		   super.onAdClosed();
    		    Constants.display_ads=false;
        		   adView.setVisibility(View.GONE);  
        		   }
        	   @Override
        		   public void onAdFailedToLoad(int errorCode) {
        		   super.onAdFailedToLoad(errorCode);
        		   adView.setVisibility(View.GONE);  
        		}
    	   });
    	 //---<end>------------------------------------------------ad related
    	   
    	   //if net connection available, then send the data saved earlier in offline mode to the server


        	if (Utils.isNetworkAvailable(this.getActivity()))
        	{

        		// Each offline queue is drained by its own task, started only when its table has
        		// rows; the four checks do not depend on one another.
        		if(bdbhelper.getTableCount("offlinedata")>0)
        		{
        			updateOfflineData = new UpdateOfflineData(getActivity());
        			updateOfflineData.execute(bdbhelper.getRow("offlinedata"));
        		}
        		if(bdbhelper.getTableCount("offlinepayment")>0)
        		{
        			 // here add payment data to server
        			 String offlinepayment_package = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_package();
        			 // Every field is read by a fresh call for the same table's payment row, then
        			 // all eight go to one task.
        			 String offlinepayment_subscr_amount = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_subscr_amount();
        			 String offlinepayment_amount = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_amount();
        			 String offlinepayment_currency = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_currency();
        			 String offlinepayment_transaction_id = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_orderId();
        			 String offlinepayment_process_time = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_purchaseTime();
        			 String offlinepayment_purchase_token = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_purchaseToken();
        			 String offlinepayment_plan_id = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_plan_id();
        			 
        			 offlinePaymentToserver = new OfflinePaymentToserver(offlinepayment_package,offlinepayment_subscr_amount,offlinepayment_amount,offlinepayment_currency,offlinepayment_transaction_id,offlinepayment_process_time,offlinepayment_purchase_token,offlinepayment_plan_id,getActivity());
        			 offlinePaymentToserver.execute();
        		}

        		if(bdbhelper.getTableCount("offlinereward")>0)
        		{
        			// here execute saved earned reward data [if exists!]
        			String id = bdbhelper.getOfflineRewardsId("offlinereward");
        			updateOfflineRewardsData = new UpdateOfflineRewardsData(id,getActivity());
        			updateOfflineRewardsData.execute(bdbhelper.getOfflineRewardsFirstRow("offlinereward"));
        		}

        		if(bdbhelper.getTableCount("refundsubscription")>0)
        		{
        			 // here add Refund subscription to server
        			 String refundsubscription_id = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_id();
        			 String refundsubscription_purchase_token = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_purchase_token();
        			 String refundsubscription_transaction_id = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_transaction_id();
        			 String refundsubscription_refund_at = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_at();
        			 String refundsubscription_refund_amount = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_amount();
        			 String refundsubscription_currency = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_currency();
        			 
        			 offlineRefundSubscriptiontoServer = new OfflineRefundSubscriptiontoServer(refundsubscription_id,refundsubscription_purchase_token,refundsubscription_transaction_id,refundsubscription_refund_at,refundsubscription_refund_amount,refundsubscription_currency,getActivity());
        			 offlineRefundSubscriptiontoServer.execute();
        		}
        		
        		
        		//---<start>------------------------------------------------googlefit step count update
        		if(Utils.isNetworkAvailable(activity))
    			{
    				googlefit_step_count_update();
    			}
        		//----<end>------------------------------------------------googlefit step count update

        	}
    }

     /**
      * Takes seconds, as stored by SendGoogleFit, and scales to milliseconds. Both dates use the
      * device's default zone, so a value saved yesterday gives false after local midnight.
      */
     public boolean isDateToday(long time_saved)
     {
    	 Calendar checkCal = Calendar.getInstance();
     	checkCal.setTimeInMillis(time_saved * 1000);
     	Calendar today = Calendar.getInstance();
     	return     checkCal.get(Calendar.YEAR) == today.get(Calendar.YEAR) 
     	        && checkCal.get(Calendar.MONTH) == today.get(Calendar.MONTH) 
     	        && checkCal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
     }
     
     /**
      * Builds a query from local midnight today to now with one-day buckets, so the result
      * normally holds a single bucket with today's step total.
      */
     private DataReadRequest queryFitnessData() {
         Calendar cal = Calendar.getInstance();
         Date now = new Date();
         cal.setTime(now);
         long endTime = cal.getTimeInMillis();

         // start of the range is today's midnight
         Calendar cal1 = Calendar.getInstance();
         int year = cal1.get(Calendar.YEAR);
         int month = cal1.get(Calendar.MONTH);
         int dayofmonth = cal1.get(Calendar.DAY_OF_MONTH);

         cal1.set(year, month, dayofmonth, 0, 0, 0);
         long startTime = cal1.getTimeInMillis();

         SimpleDateFormat dateFormat = new SimpleDateFormat(GOOGLEFIT_DATE_FORMAT);
         Log.i(TAG, "Range Start: " + dateFormat.format(startTime));
         Log.i(TAG, "Range End: " + dateFormat.format(endTime));

         return new DataReadRequest.Builder()
                 // The data request can specify multiple data types to return,
                 // effectively combining multiple data queries into one call.
                 // This request aggregates only one data type.
                 .aggregate(ESTIMATED_STEP_DELTAS, DataType.AGGREGATE_STEP_COUNT_DELTA)
                 // Analogous to a "Group By" in SQL, defines how data should be
                 // aggregated.
                 .bucketByTime(1, TimeUnit.DAYS)
                 .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                 .build();
     }

     /**
      * Adds every field value of every point to daily_total_steps without resetting it, so the
      * caller must zero the sum first.
      */
     private void dumpDataSet(DataSet dataSet) {
         List<DataPoint> dplist=dataSet.getDataPoints();

         for(int i=0;i<dplist.size();i++)
         {
        	 DataPoint dp = dplist.get(i);

        	 for (Field field : dp.getDataType().getFields()) {
                 Log.i("stream", dp.getOriginalDataSource().getStreamIdentifier());
                 daily_total_steps=daily_total_steps+dp.getValue(field).asInt();                 
             }
         }
     }
     
     //for users with google fit only
     public void googlefit_step_count_update() {
		// The feature is off unless the preference was set true.
		if (!pref.getBoolean("pref_enable_googlefit", false))
			return;
		   						        
        try {
        	DataReadRequest readRequest=queryFitnessData();
        	
			// The API client comes from HomeActivity; a failed cast or a throw while building the
			// request lands in the catch below. The result arrives later on the callback.
			Fitness.HistoryApi.readData(((HomeActivity)getActivity()).mClient, readRequest).setResultCallback(
		            new ResultCallback<DataReadResult>() {
		                @Override
		                public void onResult(DataReadResult dataReadResult) {
		                    // With no buckets the sum is not reset and nothing is sent.
		                    if (dataReadResult.getBuckets().size() > 0) {
		                    	daily_total_steps=0;
		                        Log.i(TAG, "Number of returned buckets of DataSets is: "
		                                + dataReadResult.getBuckets().size());
		                        for (int bucketIndex = 0; bucketIndex < dataReadResult.getBuckets().size(); bucketIndex++) {
		                            List<DataSet> dataSets = dataReadResult.getBuckets().get(bucketIndex).getDataSets();
		                            for (DataSet dataSet : dataSets) {
		                                dumpDataSet(dataSet);
		                            } 
		                        }
		                        
		                        Log.e("steps_count", String.valueOf(daily_total_steps));

		                      //send googlefit.activity to server
		                    	
		                    	//activity_date is noon of the bucket's day, in seconds
		                    	Calendar cal=Calendar.getInstance();
		                    	// The first bucket's end is moved to 12:00:00 of its day and
		                    	// divided by 1000, so a bucket ending at 18:30 gives that day's
		                    	// noon in seconds.
		                    	cal.setTimeInMillis(dataReadResult.getBuckets().get(0).getEndTime(TimeUnit.MILLISECONDS));
		                		int year = cal.get(Calendar.YEAR);
		                   		int month= cal.get(Calendar.MONTH);
		                   		int dayofmonth = cal.get(Calendar.DAY_OF_MONTH);
		                   		cal.set(year, month, dayofmonth,12,0,0);
		                   		long activity_date=(cal.getTimeInMillis())/1000;
		                        
		                   		//sending updates
		                   		Log.i(TAG, "activity_date: "+activity_date);
	                   		                   		
		                   		 // Integer division happens before the float is made: 6999 steps
		                   		 // give 0 and nothing is sent, 14500 give 2 (level 2), and 30000
		                   		 // give 4, which still counts as level 3.
		                   		 float steps_quotient=daily_total_steps/7000;

		                   		//each level is sent at most once a day
		                   		 if(steps_quotient>=1 && steps_quotient<2)
		                   		 {	
			                   		 //no date saved yet for this level, so send it
		                   			if(pref.getString("googlefit_on_day_update_date_level_1", "").equals(""))
		                   			{
			                   			new SendGoogleFit(daily_total_steps,activity_date,0,0,"",LEVEL_1).execute();
			                   		}
		                   			else if(!(pref.getString("googlefit_on_day_update_date_level_1", "").equals("")))
		                   			{
			                   			// The stored value is a noon timestamp in seconds; a parse
			                   			// failure on it is caught by the outer catch and ends this
			                   			// run.
			                   			boolean istodaylevel1=isDateToday(Long.parseLong(pref.getString("googlefit_on_day_update_date_level_1", "")));
			                   			if(!istodaylevel1)
		    	                   			new SendGoogleFit(daily_total_steps,activity_date,0,0,"",LEVEL_1).execute();
			                   		}
		                   		}
		                   		else if(steps_quotient>=2 && steps_quotient<3)
		                   		{
		                   			// Only the band for the current total is checked, so a total
		                   			// already in level 2 never sends level 1 for that day.
		                   			if(pref.getString("googlefit_on_day_update_date_level_2", "").equals(""))
		                   			{
		                   				new SendGoogleFit(daily_total_steps,activity_date,0,0,"",LEVEL_2).execute();
			                   		}
		                   			
		                   			else if(!(pref.getString("googlefit_on_day_update_date_level_2", "").equals("")))
		                   			{
		                   				boolean istodaylevel2=isDateToday(Long.parseLong(pref.getString("googlefit_on_day_update_date_level_2", "")));
		                   				if(!istodaylevel2)
		                   					new SendGoogleFit(daily_total_steps,activity_date,0,0,"",LEVEL_2).execute();
			                   		}
		                   		}
		                   		else if(steps_quotient>=3)
		                   		{
		                   			// Open-ended band: every total of 21000 steps or more is sent
		                   			// as level 3.
		                   			if(pref.getString("googlefit_on_day_update_date_level_3", "").equals(""))
		                   			{
		                   				new SendGoogleFit(daily_total_steps,activity_date,0,0,"",LEVEL_3).execute();
			                   		}
		                   			
		                   			else if(!(pref.getString("googlefit_on_day_update_date_level_3", "").equals("")))
		                   			{
		                   				boolean istodaylevel3=isDateToday(Long.parseLong(pref.getString("googlefit_on_day_update_date_level_3", "")));
		                   				if(!istodaylevel3)
		                   					new SendGoogleFit(daily_total_steps,activity_date,0,0,"",LEVEL_3).execute();
			                   		}
		                   		}
		                   			
		                   	}
		                   
		                }
		            }
		    );
        }
		       
		 catch (Exception e)
		 {
			 e.printStackTrace();
		 }    
    } // end of googlefit_step_count_update

     /**
      * Posts the points-history request for the first 100 entries and shows the overlay only when
      * should_show_dialog and loadedFromAPI are both true; the reply goes to apiTypeListener. Any
      * throw while building the request is swallowed, so no request is sent.
      */
     public void implement_reward_tab_display_reward_list()
     {
    	 try
    	 {
    		 // progress is shown only on a first load without cached data
    		 if(should_show_dialog)
    		 {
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
    		 postParameters.add(new BasicNameValuePair("method", "get.point.history.details"));
    		 postParameters.add(new BasicNameValuePair("latest", "1"));
    		 // The token saved under fb_token is sent; if it is missing, an empty string is sent
    		 // instead.
    		 postParameters.add(new BasicNameValuePair("auth_token", pref.getString("fb_token", "")));
    		 postParameters.add(new BasicNameValuePair("history_type", "points"));
    		 postParameters.add(new BasicNameValuePair("limit", String.valueOf(100)));
    		 postParameters.add(new BasicNameValuePair("offset", String.valueOf(0)));

    		 new ApiDealAsync(getActivity(), "https://core.rewards.example/services/api/rest/json/?idf_app=rewards&idf_platform=android&", postParameters, "post", apiTypeListener, "api_action_type_reward_tab_display_reward_list", null).execute();
    	 }
    	 catch(Exception e)
    	 {

    	 }
     }
     
	//sending googlefit step count to server
	private class SendGoogleFit extends AsyncTask<String, Void, String> {
		
		/**
		 * Parsed reply, kept on the task after onPostExecute.
		 */
		JSONObject jObject;
		/**
		 * Stays empty when the post throws, which makes onPostExecute fail its parse and store
		 * nothing.
		 */
		String response = "";
		int steps;
		long activity_date;
		long start_time;
		long end_time;
		/**
		 * Server status from ar_status; only 1 marks the level as sent.
		 */
		int googlefit_status=0;
		String data_type="";
		int level;
		
		/**
		 * steps and activity_date go into the request, and level picks which preference key is
		 * written after a successful reply.
		 */
		public SendGoogleFit(int steps,long activity_date,long start_time,long end_time, String data_type, int level)
		{
			this.steps=steps;
			this.activity_date=activity_date;
			this.start_time=start_time;
			this.end_time=end_time;
			this.data_type=data_type;
			this.level=level;
		}
	
		@Override
		protected void onPreExecute() {

		}
	
		@Override
		protected String doInBackground(String... params) {
			// Built off the main thread; reads the auth token from the fragment's preferences.
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("method", "googlefit.activity"));
			postParameters.add(new BasicNameValuePair("activity_type", "lifestyle"));
			postParameters.add(new BasicNameValuePair("auth_token", pref.getString("fb_token", "")));
			postParameters.add(new BasicNameValuePair("app", "googlefit"));
			postParameters.add(new BasicNameValuePair("steps",  String.valueOf(steps)));
			postParameters.add(new BasicNameValuePair("activity_date", String.valueOf(activity_date)));
			//To convert ms to seconds, divide by 1000
			postParameters.add(new BasicNameValuePair("updated_time",  String.valueOf((System.currentTimeMillis()) / 1000)));
		
			// details is a JSON object of three keys, each with an empty value, whatever was
			// passed to the constructor.
			JSONObject jsonObject=new JSONObject();
			try {
	    		jsonObject.put("start_time", "");
				jsonObject.put("end_time", "");
				jsonObject.put("data_type", "");
	        
			} catch (JSONException e1) {
			
				e1.printStackTrace();
			}

			postParameters.add(new BasicNameValuePair("details", jsonObject.toString()));
			try {
				// Any network or client failure is printed and leaves response empty.
				response = CustomHttpClient.executeHttpPost("https://core.rewards.example/services/api/rest/json/?idf_app=rewards&idf_platform=android&", postParameters).toString();
			} catch (Exception e) {
	
				e.printStackTrace();
			}
	
			return response;
	
		}
	
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
	
			try {
				
				 // An empty or brace-less response throws here, which the catch below absorbs, so
				 // the level stays unsent and the next step update tries it again.
				 jObject = new JSONObject(response.substring((response.toString()).indexOf("{"),(response.toString()).lastIndexOf("}") + 1) );
					
				 Log.e("hhistory", jObject.toString());
				 
				 // check if the returned string has result in it, if present, success, else failure
				 if(jObject.has("result"))
				 {
					 String userdetail=jObject.getString("result");	
					 JSONObject resultObject=new JSONObject(userdetail);

					 //now based on the status, this action will be performed
					 if(resultObject.has("ar_status"))
					 {
						 // A non-numeric status throws into the catch, so nothing is saved.
						 googlefit_status=Integer.parseInt(resultObject.getString("ar_status"));						
				 	
						 // on status 1, remember the date this level was sent
						 if(googlefit_status==1)
						 {
							// The saved value is the noon timestamp in seconds, which isDateToday
							// later compares with today to hold this level back until the next
							// day.
							if(level==LEVEL_1)
							{
								prefsEditor.putString("googlefit_on_day_update_date_level_1", String.valueOf(activity_date));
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
		 
			 catch (Exception e)
			 {
				 e.printStackTrace();
			 }
		}
	
	}
	
}
