/*
 * An Android service that takes orders from the extras of each start intent and runs background
 * network tasks against one REST endpoint. These tasks do a logout, a serial sync chain, a
 * general-details fetch, and, when a non-empty token is present, concurrent history fetches plus a
 * device log post. Most tasks hand a response string back to the main thread, where onPostExecute
 * clears one database table and stores the string as a single row through bdbhelper. The shared
 * state is small: pref from onCreate supplies "fb_token" to every authenticated request, bdbhelper
 * is recreated on each start command, and the credential fields are set before LogoutAPI reads
 * them. The service ends through LogoutAPI or at the end of the sync chain, which also broadcasts
 * "elratia.sync.broadcast"; the file also holds some standalone date and list helpers.
 */
package com.elratia.it.backgroundservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.R;
import com.elratia.it.customhttp.CustomHttpClient;
import com.elratia.it.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * The two stopSelf calls shown, in stop() and in SyncGetProfile, are the only places where the
 * service ends itself; otherwise it runs until the system stops it.
 */
public class BackgroundService extends Service{

	
	/**
	 * Replaced with a new helper on every onStartCommand; tasks read this field when their
	 * onPostExecute runs, so they use whichever helper was assigned most recently.
	 */
	ElratiaDataBaseHelperClass bdbhelper;
	private FetchActivityList fetchActivityList;
	private FetchRewardsList fetchRewardsList;
	SharedPreferences pref;
	PostAppDeviceDetails postAppDeviceDetails;
	/**
	 * Filled only by sethisWeek_time_interval; both stay null until it is called.
	 */
	Calendar weekend,weekstart;

	/**
	 * The credentials are set only by a start intent carrying "custom_action", and LogoutAPI reads
	 * them later on its background thread; app_version is written by PostAppDeviceDetails.
	 */
	String username="",password="",custom_token="",app_version="";
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The same file holds "fb_token" for every request.
		pref=getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null gives binding clients no interface, so the service is driven only through
		// start intents.
		Log.e("","-------> onbind");
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("","-------> onStartCommand");
		
		try{
			bdbhelper=new ElratiaDataBaseHelperClass(this);
			Log.v("Elratia Service","im Started!!!!!!!!!!!!");
			
			// When this extra is present the three credential fields are overwritten even if the
			// intent lacks them, in which case they become null.
			if(intent.hasExtra("custom_action")){
				username=intent.getStringExtra("username");
				password=intent.getStringExtra("password");
				custom_token=intent.getStringExtra("custom_token");
				LogoutAPI logoutapi=new LogoutAPI();
				logoutapi.execute();
			}
			if(intent.hasExtra("sync_api")){
					// Uses execute(), so the chain starts on AsyncTask's default serial executor,
					// and each later step also uses execute(); this branch has no network check.
					new SyncRewardsList().execute();
			}
			
			// request general details service 
			if(Utils.isNetworkAvailable(this)){
			GeneralDetails generalDetails=new GeneralDetails();
			generalDetails.execute();
			}
			
			
			// The token's value is only tested for being non-empty; the requests themselves
			// authenticate with "fb_token" from pref.
			if(intent.hasExtra("token")){
				if(!intent.getStringExtra("token").equals("")){
					
					// for getting fetchRewardsList_service api
					if(Utils.isNetworkAvailable(this)){
					fetchRewardsList=new FetchRewardsList();
					// THREAD_POOL_EXECUTOR lets these three tasks run concurrently instead of
					// queueing behind the serially executed tasks started above.
					fetchRewardsList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					Log.v("Elratia service_fetchRewardsList","executeOnExecutor called");
					}
					
					// for getting fetchActivityList_service api
					if(Utils.isNetworkAvailable(this)){
					fetchActivityList=new FetchActivityList();
					fetchActivityList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					Log.v("Elratia service_fetchActivityList","executeOnExecutor called");
					}
					
					// for posting device details
					if(Utils.isNetworkAvailable(this)){
					postAppDeviceDetails= new PostAppDeviceDetails();
					postAppDeviceDetails.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			}
			
		
			
		}catch(Exception e){
			// An exception here, for example from the helper constructor, skips any launches not
			// yet reached for this start, but the service still returns START_STICKY.
			Log.e("EXCEPTION CATCHED-----",e.toString());
		}
		
		 // START_STICKY asks the system to recreate the service after its process is killed.
		 return START_STICKY;
	}

	
	  @Override
		  public void onDestroy() {
		      super.onDestroy();
		       Log.e("","-------> this bg onDestroy");
		  }

	  
	  // Posts the form parameters to the url and returns the body, or "" on failure
	  private String postForm(String theUrl,ArrayList<NameValuePair> params) {
			// A fresh client is built per call, so no connection or cookie state is shared between
			// requests.
			HttpClient httpclient= new DefaultHttpClient();
			// Creating HTTP Post
			HttpPost httpPost = new HttpPost(theUrl);
			String response="";
			String NL = "" ;
			
			// Url Encoding the POST parameters
			try {
				UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(params);
				httpPost.setEntity(urlEncodedFormEntity);
				
				// Making HTTP Request
				HttpResponse httpResponse = httpclient.execute(httpPost);
				BufferedReader in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
				
				StringBuffer sb = new StringBuffer ("");
				 // Every line, including the last, gets the platform separator appended; a body of
				 // "a" and "b" on two lines comes back as "a", NL, "b", NL.
				 NL = System.getProperty ( "line.separator" ) ;
	         while (true) {
	             String line = in.readLine();
	             if (line == null) break;
	                 sb.append (line + NL);

	          }
				in.close();
				response= sb.toString();
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		    // The HTTP status is not inspected, so any status returns its body; only a caught
		    // exception or an empty body produces "", which callers treat as failure.
		    return response;

		}


	/**
	 * Called by LogoutAPI after its request ends, whatever the result.
	 */
	public void stop(){
		stopSelf();
		
	}
	
	
	/**
	 * Requests the 100 most recent points-history entries (offset 0) and caches the raw response
	 * in "rewardtab".
	 */
	private class FetchRewardsList extends AsyncTask<String,Void,String>{
		
		String response="";
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			Log.e("","-----> FetchRewardsList_service doInBackground");

			try{
				ArrayList<NameValuePair> requestParams=new ArrayList<NameValuePair>();
				   requestParams.add(new BasicNameValuePair("method", "get.point.history.details"));
				   requestParams.add(new BasicNameValuePair("auth_token", pref.getString("fb_token", "")));
				   requestParams.add(new BasicNameValuePair("history_type", "points"));
				   requestParams.add(new BasicNameValuePair("latest", "1"));
				   requestParams.add(new BasicNameValuePair("limit", String.valueOf(100)));
				   requestParams.add(new BasicNameValuePair("offset", String.valueOf(0)));
				  
				   response=postForm("https://api.rewards-service.example/services/api/rest/json/?idf_app=elratia&idf_platform=android&",requestParams);
				 
				   }catch(Exception ex){
					 Log.e("", "---> ex "+ex.getMessage());
					   ex.printStackTrace();
				   } 

				   
				   Log.e("","-----> history doInBackground finishd");
					
			// Stays "" if anything before the postForm assignment throws, which makes
			// onPostExecute keep the cached row.
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			Log.e("","-----> FetchRewardsList_service onPostExecute");
			super.onPostExecute(result);
			try{
				
				// This runs on the main thread. The table is cleared and refilled with what came
				// back; "" means postForm failed, and the cached row is then kept.
				if(!result.equals("")){
				bdbhelper.deleteTable("rewardtab");
				bdbhelper.addRow(result,"rewardtab","rewardtab_id","rewardtab_data");
				Log.e("", "---> history updated");
				}
				}catch(Exception e){
					e.printStackTrace();
				}

		}

		
	}
	
	
	/**
	 * Same request as FetchRewardsList except history_type "activity"; the response goes to
	 * "activitytab".
	 */
	private class FetchActivityList extends AsyncTask<String,Void,String>{
		
		String response="";
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			Log.e("","-----> FetchActivityList_service doInBackground");
			

			try{
				ArrayList<NameValuePair> requestParams=new ArrayList<NameValuePair>();
				   requestParams.add(new BasicNameValuePair("method", "get.point.history.details"));
				   requestParams.add(new BasicNameValuePair("auth_token", pref.getString("fb_token", "")));
				   requestParams.add(new BasicNameValuePair("history_type", "activity"));
				   requestParams.add(new BasicNameValuePair("latest", "1"));
				   requestParams.add(new BasicNameValuePair("limit", String.valueOf(100)));
				   requestParams.add(new BasicNameValuePair("offset", String.valueOf(0)));
				   
				  
				   response=postForm("https://api.rewards-service.example/services/api/rest/json/?idf_app=elratia&idf_platform=android&",requestParams);
				   
				  
				   }catch(Exception ex){
					   ex.printStackTrace();
				   } 

				   
				   Log.e("","-----> FetchActivityList_service doInBackground finishd");
					
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			super.onPostExecute(result);
			
			Log.e("","-----> FetchActivityList_service onPostExecute");
			try{
				
				// The table is replaced as in FetchRewardsList; on failure ("") the cached row
				// is kept.
				if(!result.equals("")){
				bdbhelper.deleteTable("activitytab");
				bdbhelper.addRow(result,"activitytab","activitytab_id","activitytab_data");
				}
				}catch(Exception e){
					e.printStackTrace();
				}
				
			
		}

		
	}
	
	
	
	/**
	 * Sets weekstart to this week's Monday at 00:00:00 and weekend to today at 23:59:59, both in
	 * the device's default time zone.
	 */
	public void sethisWeek_time_interval(){

		Calendar today = Calendar.getInstance();
		int curyear= today.get(Calendar.YEAR);
		int curmonth= today.get(Calendar.MONTH);
		int curday_of_month= today.get(Calendar.DAY_OF_MONTH);
		int curday_of_week = today.get(Calendar.DAY_OF_WEEK);


		// start of the week
		Calendar boounts_week_start = Calendar.getInstance();
		// DAY_OF_WEEK counts Sunday as 1 and Monday as 2, so (dow + 5) % 7 is the number of days
		// since this week's Monday: on Wednesday the 15th (dow 4) that is 15 - 2 = 13, and on a
		// Sunday (dow 1) the Monday six days before. A lenient Calendar rolls a zero or negative
		// day back into the previous month.
		boounts_week_start.set(curyear, curmonth, curday_of_month-(curday_of_week+5)%7, 0, 0,0);
		weekstart=boounts_week_start;

		// end of the week (today)
		Calendar boounts_week_end = Calendar.getInstance();
		// On a Wednesday the range therefore ends that Wednesday at 23:59:59, not on the coming
		// Sunday.
		boounts_week_end.set(curyear, curmonth, curday_of_month, 23, 59,59);
		weekend=boounts_week_end;

	}
	
	/**
	 * The millisecond value is formatted in the default time zone, and the text is split at its
	 * only space, so for the 7th of March the format "03 07,yyyy" yields tokens "03" and
	 * "07,yyyy", and the method returns "Mar 07,yyyy" with the comma and year still attached.
	 */
	public String convertmillisecondstodate(long date_in_millisecond_from_server){

		String currmonth,currday;
		String currmonthwithname;
		DateFormat sdf = new SimpleDateFormat("MM dd,yyyy");
		java.util.Date date = new Date(date_in_millisecond_from_server);

		String dateInString = sdf.format(date);
		StringTokenizer st = new StringTokenizer(dateInString," ");
		currmonth = st.nextToken();
		currday = st.nextToken();
		// SimpleDateFormat's MM is 1-based, which matches calculateMonth; Calendar.MONTH values
		// (0-based) would be off by one here.
		currmonthwithname=calculateMonth(Integer.parseInt(currmonth));
		return currmonthwithname+" "+currday;
	}
	
	/**
	 * Maps 1 to 12 onto three-letter English abbreviations; any other value, including 0, returns
	 * "".
	 */
	public static String calculateMonth(int monthType){
		String months = "";

		if(monthType == 1){
			months = "Jan";
		}else if(monthType == 2){
			months = "Feb";
		}else if(monthType == 3){
			months = "Mar";
		}else if(monthType == 4){
			months = "Apr";
		}else if(monthType == 5){
			months = "May";
		}else if(monthType == 6){
			months = "Jun";
		}else if(monthType == 7){
			months = "Jul";
		}else if(monthType == 8){
			months = "Aug";
		}else if(monthType == 9){
			months = "Sep";
		}else if(monthType == 10){
			months = "Oct";
		}else if(monthType == 11){
			months = "Nov";
		}else if(monthType == 12){
			months = "Dec";
		}
		return months;
	}
	
	// case-insensitive check whether the list contains the given string
	public boolean containsCaseInsensitive(String activity_date, List<String> strList){
	    // A null activity_date matches no entry; a null entry in the list throws a
	    // NullPointerException when it is reached.
	    for (String item:strList) {
	        if(item.equalsIgnoreCase(activity_date)){
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * Listeners registered for "elratia.sync.broadcast" learn that the sync chain has ended,
	 * whether it succeeded or failed.
	 */
	public void update_sync_finished(){
		// The intent carries only the action and no extras, so receivers cannot tell success from
		// failure.
		Intent i = new Intent();
		   i.setAction("elratia.sync.broadcast");
		    sendBroadcast(i);
	}
	
	  private class LogoutAPI extends AsyncTask<String, Void, String> {
			
			
		  /**
		   * A task instance runs once, so this list holds exactly the four parameters added below.
		   */
		  ArrayList<NameValuePair> loginParameters=new ArrayList<NameValuePair>();
		  String response="";
			@Override
			protected void onPreExecute() {
			}
			
			@Override
			protected String doInBackground(String... params) {
				
			   String error="error";
				   try{
					   // The outer fields are read when doInBackground runs, not when the task was
					   // created.
					   loginParameters.add(new BasicNameValuePair("password", password));
					   loginParameters.add(new BasicNameValuePair("username", username));
					   loginParameters.add(new BasicNameValuePair("method", "elratia.user.logout"));
					   loginParameters.add(new BasicNameValuePair("token", custom_token));
					  
					  
					   response = CustomHttpClient.executeHttpPost("https://api.rewards-service.example/services/api/rest/json/?idf_app=elratia&idf_platform=android&", loginParameters).toString();
					   Log.e("response logout api",response.toString());
					   return response;
				   }catch(Exception ex){
					   // Any exception from the request turns into the literal "error".
					   return error;
				   } 

			}
			
			@Override
			protected void onPostExecute(String resp) {
				// The service stops whatever came back; resp is not examined.
				stop();
			}

			
		}
	
	  // for getting genreal details service started
		private class GeneralDetails extends AsyncTask<String,Void,String>{
			
			 /**
			  * url and response are set only in doInBackground.
			  */
			 String url,response;
					
			@Override
			protected String doInBackground(String... params) {
				Log.e("","-----> general DoIn bg");
				 String error="";
				
				   try{
					  // A plain GET with the method in the query string and no auth token.
					  url="https://api.rewards-service.example/services/api/rest/json/?idf_app=elratia&idf_platform=android&method=get.general.details.v2&base=android&app=elratia";
					   response=CustomHttpClient.executeHttpGet(url);
				   }catch(Exception e){
					   // Returns "" on failure, which makes onPostExecute leave the cached
					   // "rewardwheel" row untouched.
					   return error;
				   } 
				 
					Log.v("doinginbg service_general-----", response.toString());
					
					   Log.e("","-----> service_general doInBackground finishd");
					   return response;
				
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Log.e("","-----> service_general onPostExecute");
				// A non-empty response replaces the single row in "rewardwheel".
				if(!result.equals("")){
				try{
					bdbhelper.deleteTable("rewardwheel");
					bdbhelper.addRow(result,"rewardwheel","rewardwheel_id","rewardwheel_json");
					Log.v("from service-----", result.toString());
					}catch(Exception e){
						e.printStackTrace();
					}
				}

			}

			
		}
	
//  ended genreal details service

		// for posting the device details
	
	private class PostAppDeviceDetails extends AsyncTask<String, Void, String>{

		/**
		 * Stays "" if building the parameters or the request throws.
		 */
		String response="";

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			try{

				ArrayList<NameValuePair> requestParams=new ArrayList<NameValuePair>();
				requestParams.add(new BasicNameValuePair("method", "manage.app.log"));
				requestParams.add(new BasicNameValuePair("auth_token",pref.getString("fb_token", "")));
				String device = Build.MODEL;
				String os_version = Build.VERSION.RELEASE;
				try {
					// If the package lookup fails, app_version keeps its previous value, which is
					// "" on a first run.
					app_version=getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				String app_name=getResources().getString(R.string.app_name);
				// ANDROID_ID is sent as the device identifier alongside model and OS release.
				String udid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				requestParams.add(new BasicNameValuePair("app",app_name));
				requestParams.add(new BasicNameValuePair("version",app_version));
				requestParams.add(new BasicNameValuePair("device_model",device));
				requestParams.add(new BasicNameValuePair("device_id",udid));
				requestParams.add(new BasicNameValuePair("device_os","android"));
				requestParams.add(new BasicNameValuePair("device_osversion",os_version));
				response=postForm("https://api.rewards-service.example/services/api/rest/json/?idf_app=elratia&idf_platform=android&",requestParams);

			}catch(Exception e){
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try{

				// The response is only logged; nothing is cached from this request.
				Log.e("tracking api response", result);
			}catch(Exception e){
				e.printStackTrace();
			}

		}

	}
	
	

	// for posting the device details ends	
		
		private class SyncRewardsList extends AsyncTask<String,Void,String>{
			
			/**
			 * Starts "" and is overwritten only by a completed postForm call.
			 */
			String response="";
			@Override
			protected void onPreExecute() {
				
			}
			
			@Override
			protected String doInBackground(String... params) {
				
				Log.e("","-----> FetchRewardsList_service doInBackground");

				try{
					ArrayList<NameValuePair> requestParams=new ArrayList<NameValuePair>();
					   requestParams.add(new BasicNameValuePair("method", "get.point.history.details"));
					   requestParams.add(new BasicNameValuePair("auth_token", pref.getString("fb_token", "")));
					   requestParams.add(new BasicNameValuePair("history_type", "points"));
					   requestParams.add(new BasicNameValuePair("latest", "1"));
					   requestParams.add(new BasicNameValuePair("limit", String.valueOf(100)));
					   requestParams.add(new BasicNameValuePair("offset", String.valueOf(0)));
					   // The only difference from FetchRewardsList's request is this extra "sync"
					   // parameter set to 0.
					   requestParams.add(new BasicNameValuePair("sync",String.valueOf(0)));
					   response=postForm("https://api.rewards-service.example/services/api/rest/json/?idf_app=elratia&idf_platform=android&",requestParams);
					   
					   Log.e("ttt1", response);
					 
					   }catch(Exception ex){
						 Log.e("", "---> ex "+ex.getMessage());
						   ex.printStackTrace();
					   } 

					   
					   Log.e("","-----> history doInBackground finishd");
						
				return response;
			}
			
			@Override
			protected void onPostExecute(String result) {
				
				Log.e("","-----> FetchRewardsList_service onPostExecute");
				super.onPostExecute(result);
				try{
					
					// A failed fetch ("") keeps the cached row, as in FetchRewardsList.
					if(!result.equals("")){
					bdbhelper.deleteTable("rewardtab");
					bdbhelper.addRow(result,"rewardtab","rewardtab_id","rewardtab_data");
					Log.e("", "---> history updated");
					}
					// The sync steps run one after another: rewards, then activity, then profile.
					// Each step starts the next once its own fetch has ended.
					new SyncActivityList().execute();

					}catch(Exception e){
						e.printStackTrace();
						// If clearing the table, storing the row or starting the next step throws,
						// the chain stops here, and listeners still receive the finish broadcast.
						update_sync_finished();
					}

			}

			
		}
		
		/**
		 * The second sync step: the activity-history request with "sync" set to 0, stored in
		 * "activitytab".
		 */
		private class SyncActivityList extends AsyncTask<String,Void,String>{
			
			String response="";
			@Override
			protected void onPreExecute() {
				
			}
			
			@Override
			protected String doInBackground(String... params) {
				
				Log.e("","-----> FetchActivityList_service doInBackground");
				

				try{
					ArrayList<NameValuePair> requestParams=new ArrayList<NameValuePair>();
					   requestParams.add(new BasicNameValuePair("method", "get.point.history.details"));
					   requestParams.add(new BasicNameValuePair("auth_token", pref.getString("fb_token", "")));
					   requestParams.add(new BasicNameValuePair("history_type", "activity"));
					   requestParams.add(new BasicNameValuePair("latest", "1"));
					   requestParams.add(new BasicNameValuePair("limit", String.valueOf(100)));
					   requestParams.add(new BasicNameValuePair("offset", String.valueOf(0)));
					   requestParams.add(new BasicNameValuePair("sync",String.valueOf(0)));
					   response=postForm("https://api.rewards-service.example/services/api/rest/json/?idf_app=elratia&idf_platform=android&",requestParams);
					   Log.e("ttt2", response);
					  
					   }catch(Exception ex){
						   ex.printStackTrace();
					   } 

					   
					   Log.e("","-----> FetchActivityList_service doInBackground finishd");
						
				return response;
			}
			
			@Override
			protected void onPostExecute(String result) {
				
				super.onPostExecute(result);
				
				Log.e("","-----> FetchActivityList_service onPostExecute");
				try{
					
					
					if(!result.equals("")){
					bdbhelper.deleteTable("activitytab");
					bdbhelper.addRow(result,"activitytab","activitytab_id","activitytab_data");
					}
					
					// The next step starts even when this fetch returned "", since only an
					// exception in this block ends the chain early.
					new SyncGetProfile().execute();
					
					}catch(Exception e){
						e.printStackTrace();
						// Ends the chain early with the finish broadcast, as in SyncRewardsList.
						update_sync_finished();
					}
				
			}

			
		}
		/**
		 * The last sync step: fetches the profile, then the card data, each with a GET carrying
		 * fb_token in the query string.
		 */
		private class SyncGetProfile extends AsyncTask<String, Void, String> {

			String response="",url1,response2="",url2;

			@Override
			protected void onPreExecute() {
				
			}

			@Override
			protected String doInBackground(String... params) {
				try{

					url1="https://api.rewards-service.example/services/api/rest/json/?idf_app=elratia&idf_platform=android&method=get.profile&auth_token="+pref.getString("fb_token","")+"&base=android";
					response=CustomHttpClient.executeHttpGet(url1);
					Log.e("ttt3", response);
					// Unlike the other tasks, this one writes to the database from the background
					// thread, and it does so right after each GET.
					bdbhelper.deleteTable("userprofile");
					bdbhelper.addRow(response,"userprofile","userprofile_id","userprofile_json");
					
					url2="https://api.rewards-service.example/services/api/rest/json/?idf_app=elratia&idf_platform=android&method=get.mcard&auth_token="+pref.getString("fb_token", "");
					// Runs only if everything before it succeeded; an exception anywhere in the
					// try skips the remaining steps without any log.
					response2=CustomHttpClient.executeHttpGet(url2);
					bdbhelper.deleteTable("mcarddata");
					bdbhelper.addRow(response2,"mcarddata","mcard_id","mcardqr_json");
				}catch(Exception e){
				}   
				// The returned profile text is not used by onPostExecute.
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				try{
					// The service stops and then broadcasts the end of the chain; the broadcast is
					// also sent if stopSelf throws.
					stopSelf();
					update_sync_finished();
				}catch(Exception e){
					e.printStackTrace();
					update_sync_finished();
				}
			}


		}

	
}
