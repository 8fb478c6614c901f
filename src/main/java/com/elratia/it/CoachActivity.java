/*
 * Scans a QR code as a coach and submits it to the process.elratia.qrcode service, optionally
 * tagged with one of the coach's teams. onCreate parses the stored user profile first, filling the
 * parallel guid and username lists and setting teams_unavailable, and only then launches the
 * scanner, so the flag is ready when onActivityResult arrives. With no team the scan is submitted
 * at once; otherwise the user picks a team and taps send. process_code sends the request when a
 * network is present; otherwise, as after a failed request, it stores the request URL in the
 * offlinedata table and closes. Each onResume with a network also starts uploads of any queued
 * offline data, payments, rewards and refunds.
 */
package com.elratia.it;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.googleanalytics.GoogleAnalyticsApp;
import com.elratia.it.util.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoachActivity extends Activity {
	
	private ProgressDialog pDialog;
	SharedPreferences pref;
	SharedPreferences.Editor prefsEditor;
	ElratiaDataBaseHelperClass bdbhelper;
	TextView title_caption, title_save,upgrade1_caption3,textView1;
	Spinner spinnerDropDown;
	/**
	 * Holds the last scanned contents. It stays empty when the scanner returns none, and then an
	 * empty qrcode value is sent.
	 */
	String scan_result="";
	/**
	 * Parallel to username: index i of each list comes from the same team entry, so a spinner
	 * position picks the matching guid.
	 */
	ArrayList<String> guid=new ArrayList<String>();	
	ArrayList<String> username=new ArrayList<String>();
	OfflinePaymentToserver offlinePaymentToserver;
	UpdateOfflineData updateOfflineData;
	UpdateOfflineRewardsData updateOfflineRewardsData;
	/**
	 * Set true when the stored profile gives no team: none stored or readable, no "coach" object,
	 * or an empty "teams" array. The scan is then processed at once and team_guid stays empty.
	 */
	boolean teams_unavailable=false;
	OfflineRefundSubscriptiontoServer offlineRefundSubscriptiontoServer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		spinnerDropDown = (Spinner) findViewById(R.id.spinner1);
		title_save = (TextView) findViewById(R.id.title_save);

		title_caption = (TextView) findViewById(R.id.title_caption);
		title_caption.setText("Coach");

		title_save.setVisibility(View.INVISIBLE);

		upgrade1_caption3 = (TextView) findViewById(R.id.upgrade1_caption3);
		textView1 = (TextView) findViewById(R.id.textView1);

		bdbhelper = new ElratiaDataBaseHelperClass(this);
		String user_profile_data = bdbhelper.getRow("userprofile");
		display_required_user_profile_data(user_profile_data);

		// Send analytics
		Tracker t = ((GoogleAnalyticsApp) getApplication())
				.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName(getResources().getString(R.string.app_name)
				+ "_Coach"); 
		t.send(new HitBuilders.AppViewBuilder().build());

		pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		prefsEditor = pref.edit();

		// Created here so onDestroy has a dialog to dismiss even when no request was made;
		// implement_coach_set_coach replaces it with its own.
		pDialog = new ProgressDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		
		// The scanner starts only after the profile has set teams_unavailable, because its result
		// arrives in onActivityResult, which reads that flag. If launching throws, a toast is
		// shown and the screen stays open.
		try {
			IntentIntegrator scanIntegrator = new IntentIntegrator(this);
			scanIntegrator.initiateScan();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					"Can not perform scanning", Toast.LENGTH_SHORT)
					.show();
		}
		
		// Built here and connected in onStart, which runs after onCreate, for the app-indexing
		// calls in onStart and onStop.
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
		
	}

	private GoogleApiClient client;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Result codes other than OK and CANCELED are ignored. An OK result without contents
		// leaves scan_result as it was.
		if (resultCode == RESULT_OK) {
			try {
				// parseActivityResult returns null when requestCode is not the scanner's.
				// Exceptions in this block, including any from process_code, are swallowed and the
				// screen stays open.
				IntentResult scanResult = IntentIntegrator.parseActivityResult(
						requestCode, resultCode, intent);
				if (scanResult != null) {
					if (scanResult.getContents() != null) {
						scan_result = scanResult.getContents().toString();
						
						Log.e("result", scanResult.getContents().toString());
					}
				}

				// Without teams there is nothing to choose, so the code is processed right away
				if(teams_unavailable==true){
					
					process_code();
				}

			} catch (Exception e) {
			}
		} else if (resultCode == RESULT_CANCELED) {
			// Backing out of the scanner closes this screen too, since there is no code to submit.
			finish();
		}
	}
	

	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
			
		// The four offline queues are checked only when a network is present, and each upload
		// starts only when its table has at least one row.
		boolean isConnect = Utils.isNetworkAvailable(this);
		if (isConnect==true) 
		{

			//checks any offlinedata exist or not.
			if (bdbhelper.getTableCount("offlinedata")>0)
			{	
				updateOfflineData=new UpdateOfflineData(this);
				// The stored request URL is handed to the task to be sent again.
				updateOfflineData.execute(bdbhelper.getRow("offlinedata"));
			}

			//checks any offlinepayment data exists or not.
			if (bdbhelper.getTableCount("offlinepayment")>0) {
				// Each field comes from its own getOfflinePaymentRow call on the same table; all
				// eight are passed together to the upload task.
				String offlinepayment_package=bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_package();	
				String offlinepayment_subscr_amount=bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_subscr_amount();
				String offlinepayment_amount=bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_amount();
				String offlinepayment_currency=bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_currency();
				String offlinepayment_transaction_id=bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_orderId();
				String offlinepayment_process_time=bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_purchaseTime();
				String offlinepayment_purchase_token=bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_purchaseToken();
				String offlinepayment_plan_id=bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_plan_id();

				offlinePaymentToserver=new OfflinePaymentToserver(offlinepayment_package, offlinepayment_subscr_amount, 
						offlinepayment_amount, offlinepayment_currency, offlinepayment_transaction_id, 
						offlinepayment_process_time, offlinepayment_purchase_token, offlinepayment_plan_id,this);
				offlinePaymentToserver.execute();
			}


			//checks any offline rewards exist or not.
			if (bdbhelper.getTableCount("offlinereward")>0)
			{
				// The row id is given to the task along with the data of the first reward row.
				String id= bdbhelper.getOfflineRewardsId("offlinereward");
				updateOfflineRewardsData = new UpdateOfflineRewardsData(id,this);
				updateOfflineRewardsData.execute(bdbhelper.getOfflineRewardsFirstRow("offlinereward"));
			}

			//checks any offline refund subscription data exist or not.
			if (bdbhelper.getTableCount("refundsubscription")>0) {
				String refundsubscription_id=bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_id();	
				String refundsubscription_purchase_token=bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_purchase_token();
				String refundsubscription_transaction_id=bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_transaction_id();
				String refundsubscription_refund_at=bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_at();
				String refundsubscription_refund_amount=bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_amount();
				String refundsubscription_currency=bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_currency();

				offlineRefundSubscriptiontoServer=new OfflineRefundSubscriptiontoServer(refundsubscription_id,refundsubscription_purchase_token,
						refundsubscription_transaction_id,refundsubscription_refund_at,refundsubscription_refund_amount,refundsubscription_currency,this);
				offlineRefundSubscriptiontoServer.execute();

			}

		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

		// Nulling pDialog lets the request callbacks see that the screen has gone and skip
		// dismissing it.
		if(pDialog!=null)
		{
			pDialog.dismiss();
			pDialog = null;
		}
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// connect and the view-action start are paired with end and disconnect in onStop; both
		// methods build the same Action so the start and end match.
		client.connect();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

		Action viewAction = Action.newAction(
				"http://schema.org/ViewAction",
				"Coach Page",
				Uri.parse("http://host/path"),
				Uri.parse("android-app://com.elratia.it/http/host/path")
		);
		AppIndex.AppIndexApi.start(client, viewAction);
	}

	@Override
	public void onStop() {
		super.onStop();

		Action viewAction = Action.newAction(
				"http://schema.org/ViewAction",
				"Coach Page",
				Uri.parse("http://host/path"),
				Uri.parse("android-app://com.elratia.it/http/host/path")
		);
		AppIndex.AppIndexApi.end(client, viewAction);
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		client.disconnect();
	}
	
	
	
	
	// Fills the team spinner from the stored user profile, or hides it when there are no teams
	public void display_required_user_profile_data(String response)
	{
    	try{
    		// Keeps only the text from the first "{" to the last "}", dropping anything around the
    		// JSON. If there is no "{", substring throws and the catch swallows it; with no team
    		// read, teams_unavailable is then set below.
    		JSONObject jObject = new JSONObject(response.substring(response.toString().indexOf("{"),(response.toString().lastIndexOf("}")+1)));
    				
    		String userdetail;
    		
    			if(jObject.has("result"))
        		{
    				// result is read as a string and parsed again, so it must itself contain a
    				// JSON object.
    				userdetail = jObject.getString("result");
    				
    				JSONObject ar_result_object = new JSONObject(userdetail);
    				
    				JSONObject userprofile_object = ar_result_object.getJSONObject("ar_result");
    				
    				guid = new ArrayList<String>();	
    				username= new ArrayList<String>();	

    				if (userprofile_object.has("coach"))
    				{
    					JSONObject coach_object = userprofile_object.getJSONObject("coach");	

    					// getJSONArray throws when coach has no teams key; the catch then leaves
    					// guid empty and the last line marks teams as unavailable.
    					JSONArray jArray = coach_object.getJSONArray("teams");	

    					if(jArray.length()>0){

    						// For two teams A and B, guid gets their two ids and username gets A
    						// then B in the same order. The adapter is rebuilt on each pass, and
    						// the last one wraps both names.
    						for (int i = 0; i < jArray.length(); i++) {    

    							JSONObject innerObject = jArray.getJSONObject(i);
    							guid.add(innerObject.getString("guid"));
    							username.add(innerObject.getString("username"));
    							ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
    									android.R.layout.simple_spinner_dropdown_item, username);
    							spinnerDropDown.setAdapter(adapter);
    						}

    					}
    					else
    					{
    						// The spinner and its two labels are hidden because there is nothing
    						// to choose.
    						teams_unavailable=true;
    						textView1.setVisibility(View.GONE);
    						upgrade1_caption3.setVisibility(View.GONE);
    						spinnerDropDown.setVisibility(View.GONE);
    					}
    				}
    				else{
    					teams_unavailable=true;
    					textView1.setVisibility(View.GONE);
    					upgrade1_caption3.setVisibility(View.GONE);
    					spinnerDropDown.setVisibility(View.GONE);
    				}

    			}
    		
    	} 
    	catch(Exception e)
    	{
    	}
    	// Without a readable team list there is no team to choose, as when the profile has none.
    	teams_unavailable = guid.isEmpty();

	}
	
	
	
	
	public void GoBack(View v)
	{
		// Applies the slide animations for the close that follows.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		finish();
	}
	
	
	public void Save_Data(View v)
	{
		
		
	}
	
	/**
	 * Submits the scan with whichever team the spinner has selected at the moment of the tap.
	 */
	public void send(View v)
	{	
		process_code();
	}
	
	
	
	/**
	 * Chooses between sending now and queuing for later. Both paths build the same URL; processed
	 * is the current time in whole seconds, so 5,999 ms gives 5.
	 */
	public void process_code()
	{
		// To check if network is available
		boolean isConnect = Utils.isNetworkAvailable(getApplicationContext());
		if (isConnect)
		{

			implement_coach_set_coach(scan_result);

		}
		else
		{	
			
			String team_guid="";
			if(teams_unavailable==false){
				
				// The selected position indexes guid because the spinner adapter wraps username,
				// which was built in the same order.
				team_guid = guid.get(spinnerDropDown.getSelectedItemPosition());

     		}
			
					String offline_url="https://core.elratia.it/services/api/rest/json/?idf_app=elratia&idf_platform=android&method=process.elratia.qrcode" +
							"&auth_token="+pref.getString("fb_token", "") +
							"&qrcode="+encodeQueryValue(scan_result)+
							"&team_guid="+team_guid+
							"&processed="+String.valueOf(System.currentTimeMillis() / 1000L);

					// deleteTable runs before addRow, so this request takes the place of any
					// earlier queued one rather than sitting beside it.
					bdbhelper.deleteTable("offlinedata");
					bdbhelper.addRow(offline_url,"offlinedata","offlinedata_id","offline_data");

					Toast.makeText(getApplicationContext(), "No internet access! Data saved offline.", Toast.LENGTH_SHORT).show();
					// Closing here means the user does not choose again; the stored URL is sent
					// from a later onResume that has a network.
					finish();
			
		}
		
	}

	
	
    /**
     * Encodes one query value as UTF-8 form data, treating null as empty; for example "a b&c"
     * becomes "a+b%26c". Every Java platform supports UTF-8, so the RuntimeException is not
     * expected.
     */
    private static String encodeQueryValue(String value)
    {
    	try
    	{
    		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    	}
    	catch (UnsupportedEncodingException e)
    	{
    		throw new RuntimeException(e);
    	}
    }

    //************************ Webservice call for coach_set_coach ***************************************
    public void implement_coach_set_coach(String scanned_code)
    	{
    	// A new dialog is made for each request, and setContentView comes after show so the custom
    	// layout replaces the content the dialog sets up when first shown.
    	pDialog = new ProgressDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
	    pDialog.setCancelable(true);
	    pDialog.show(); 
	    pDialog.setContentView(R.layout.custom_progressdialog);
    	
    	// to get the guid of teams
		String team_guid="";
		if(teams_unavailable==false){
			
			team_guid = guid.get(spinnerDropDown.getSelectedItemPosition());
		}
    	
    	
    	String url="https://core.elratia.it/services/api/rest/json/?idf_app=elratia&idf_platform=android&method=process.elratia.qrcode" +
				"&auth_token="+pref.getString("fb_token", "") +
				"&qrcode="+encodeQueryValue(scanned_code)+
				"&team_guid="+team_guid+
				"&processed="+String.valueOf(System.currentTimeMillis() / 1000L);
    	
    	
    	// The outcome comes back through the coach_set_coach callbacks of apiTypeListener below.
    	new ApiDealAsync(this, url, null, "get", apiTypeListener, "api_action_type_coach_set_coach", null).execute();
    		
    }


    /**
     * Overrides only the coach_set_coach callbacks, and each one first calls the base version.
     */
    ApiTypeListener apiTypeListener = new ApiTypeListener()
    {
		@Override
		public void success_coach_set_coach(String response_result)
		{
			super.success_coach_set_coach(response_result);
			
			try
			{
				// Dismissed before parsing so a malformed response cannot leave the dialog on
				// screen. onDestroy has cleared pDialog when the screen was left first.
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();

				// The response is cut to its outer braces like the profile, and its result string
				// is parsed again as JSON. A parse failure is printed and the screen stays open.
				String userdetail = new JSONObject(response_result.substring(response_result.toString().indexOf("{"),(response_result.toString().lastIndexOf("}")+1))).getString("result");
				JSONObject resultObject = new JSONObject(userdetail);

					if(resultObject.has("ar_message"))
					{
						// to show a success message 
						String ar_message = resultObject.getString("ar_message");
						Toast.makeText(getApplicationContext(), ar_message, Toast.LENGTH_SHORT).show();
					}
					
					// The screen closes after any parsed response, whether or not ar_message was
					// present.
					finish();
				
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
		}
		
		@Override
		public void error_coach_set_coach()
		{
			super.error_coach_set_coach();

			if (pDialog != null && pDialog.isShowing())
				pDialog.dismiss();

			// A failed request is queued just like the no-network path in process_code, reusing
			// scan_result, which holds the same code that was sent. team_guid is read again from
			// the spinner's current selection.
			Toast.makeText(getApplicationContext(), "Network problem, please try again", Toast.LENGTH_SHORT).show();

			String team_guid="";
			if(teams_unavailable==false){

				team_guid = guid.get(spinnerDropDown.getSelectedItemPosition());

			}



			// Keep the request to send it again later
			String offline_url="https://core.elratia.it/services/api/rest/json/?idf_app=elratia&idf_platform=android&method=process.elratia.qrcode" +
					"&auth_token="+pref.getString("fb_token", "") +
					"&qrcode="+encodeQueryValue(scan_result)+
					"&team_guid="+team_guid+
					"&processed="+String.valueOf(System.currentTimeMillis() / 1000L);

			bdbhelper.deleteTable("offlinedata");
			bdbhelper.addRow(offline_url,"offlinedata","offlinedata_id","offline_data");

			finish();
		}

    };

    //*************************end for webservice call for coach_set_coach*********************************************

}
