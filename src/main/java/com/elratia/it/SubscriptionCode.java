/*
 * A screen where the user enters a subscription code and redeems it. Tapping subcode_txt posts the
 * code, the auth token and device details through ApiDealAsync. Results come back to
 * apiTypeListener: if the status is not "0", it fetches the profile, caches it in the userprofile
 * table and hands it to DisplayData, which opens UpgradeCompletedActivity when a membership title
 * is present. Each request disables subcode_txt and shows the spinner, and each callback restores
 * both. On every resume with network, rows waiting in four offline tables are passed to their
 * upload tasks.
 */
package com.elratia.it;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.googleanalytics.GoogleAnalyticsApp;
import com.elratia.it.util.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SubscriptionCode extends Activity{
	
	 TextView title_caption, title_save, subcode_txt;
	 SharedPreferences.Editor prefsEditor;
	 SharedPreferences pref;
	 EditText txt_subcode;
	 RelativeLayout progressBarList_layout;
	 ElratiaDataBaseHelperClass bdbhelper;
	 /**
	  * These four task references are reassigned on each resume that finds rows in the matching
	  * table.
	  */
	 OfflinePaymentToserver offlinePaymentToserver;
	 UpdateOfflineData updateOfflineData;
	 UpdateOfflineRewardsData updateOfflineRewardsData;
	 OfflineRefundSubscriptiontoServer offlineRefundSubscriptiontoServer;
	 /**
	  * Filled from the package's versionName on each submit and sent inside the details JSON.
	  */
	 String app_version = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_subcriptioncode);
		// Created here because onResume, which always runs after onCreate, reads the offline
		// tables through this helper.
		bdbhelper = new ElratiaDataBaseHelperClass(this);
		
		Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(
                GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        // Screen name is the app name plus "_SubscriptionCode". With an app name of "Elratia", that
        // gives "Elratia_SubscriptionCode".
        t.setScreenName(getResources().getString(R.string.app_name) + "_SubscriptionCode");
        t.send(new HitBuilders.AppViewBuilder().build());
        Utils.SettingStatusBarColor(SubscriptionCode.this);
		// The fb_token stored here is sent as auth_token by both requests; when it is absent, an
		// empty string is sent.
		pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		prefsEditor = pref.edit();
		title_save = (TextView) findViewById(R.id.title_save);
		title_caption = (TextView) findViewById(R.id.title_caption);
		txt_subcode = (EditText) findViewById(R.id.txt_subcode);
		subcode_txt = (TextView) findViewById(R.id.subcode_txt);
		title_save.setVisibility(View.INVISIBLE);
		title_caption.setText("Subscription Code");
		progressBarList_layout = (RelativeLayout) findViewById(R.id.progressBarList_layout);
		// Hidden at start and shown only while a request is in flight.
		progressBarList_layout.setVisibility(View.GONE);
		subcode_txt.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
		// Only an exactly empty field is rejected, so a code of " " passes this check and is
		// submitted.
		if(txt_subcode.getText().toString().equals(""))
		{
			Toast.makeText(SubscriptionCode.this, "Please enter Subscription Code", Toast.LENGTH_LONG).show();
		}
		else
		{
			 // Without network the request is never started, so the button and spinner keep their
			 // current state.
			 if (Utils.isNetworkAvailable(SubscriptionCode.this)) 
	 		 {
				 implement_subscriptioncode_post_subscriptioncode();
	         }
	         else
	         {   
	             Toast.makeText(SubscriptionCode.this, "No internet access!", Toast.LENGTH_SHORT).show();
	         }
		}
		}
		});
	}
	@Override
	public void onBackPressed() {
	super.onBackPressed();
	// Uses the same slide-out-right transition as GoBack, so both ways of leaving look the same.
	overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
	finish();
	}
	
	/**
	 * Takes a View, the form needed for a handler named by an onClick attribute in the layout.
	 */
	public void GoBack(View v) {
	overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
	finish();
	}
	
	public void Save_Data(View v)
	{
	}
	
	public void onStart() {
	 super.onStart();
	 // Paired with reportActivityStop in onStop so analytics records when this screen is visible.
	 GoogleAnalytics.getInstance(this).reportActivityStart(this);
	 }
	 @Override
	    public void onStop() {
	        super.onStop();
	        GoogleAnalytics.getInstance(this).reportActivityStop(this);
	    } 
	 
	 @Override
	 protected void onResume() {
		 super.onResume();
	 	 // Each of the four table checks below is separate, so one resume can start up to four
	 	 // upload tasks at the same time.
	 	 if (Utils.isNetworkAvailable(this)) 
		 {
	 	if(bdbhelper.getTableCount("offlinedata")>0)
		 {
        updateOfflineData = new UpdateOfflineData(SubscriptionCode.this);
        updateOfflineData.execute(bdbhelper.getRow("offlinedata"));
		 }
	 	if(bdbhelper.getTableCount("offlinepayment")>0)
		{
		// Each field reads the row through its own getOfflinePaymentRow call, and all eight values
		// go to the constructor in the order shown.
		String offlinepayment_package = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_package();
		String offlinepayment_subscr_amount = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_subscr_amount();
		String offlinepayment_amount = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_amount();
		String offlinepayment_currency = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_currency();
		String offlinepayment_transaction_id = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_orderId();
		String offlinepayment_process_time = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_purchaseTime();
		String offlinepayment_purchase_token = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_purchaseToken();
		String offlinepayment_plan_id = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_plan_id();
		offlinePaymentToserver = new OfflinePaymentToserver(offlinepayment_package,offlinepayment_subscr_amount,offlinepayment_amount,offlinepayment_currency,offlinepayment_transaction_id,offlinepayment_process_time,offlinepayment_purchase_token,offlinepayment_plan_id,this);
		offlinePaymentToserver.execute();
		}
	 	if(bdbhelper.getTableCount("offlinereward")>0)
	 	 {
	 		// The row id is read separately and passed to the task along with the row data.
	 		String id = bdbhelper.getOfflineRewardsId("offlinereward");
	 	updateOfflineRewardsData = new UpdateOfflineRewardsData(id,SubscriptionCode.this);
	 	updateOfflineRewardsData.execute(bdbhelper.getOfflineRewardsFirstRow("offlinereward"));
	 	 }
	 	if(bdbhelper.getTableCount("refundsubscription")>0)
		{
	 		// Same pattern as the payment block: six separate row reads, passed to the constructor
	 		// in this order.
	 		String refundsubscription_id = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_id();
			String refundsubscription_purchase_token = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_purchase_token();
			String refundsubscription_transaction_id = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_transaction_id();
			String refundsubscription_refund_at = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_at();
			String refundsubscription_refund_amount = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_amount();
			String refundsubscription_currency = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_currency();
			offlineRefundSubscriptiontoServer = new OfflineRefundSubscriptiontoServer(refundsubscription_id,refundsubscription_purchase_token,refundsubscription_transaction_id,refundsubscription_refund_at,refundsubscription_refund_amount,refundsubscription_currency,this);
			offlineRefundSubscriptiontoServer.execute();
		}	 	
	}	
	  }
	/**
	 * One listener serves both requests; each ApiDealAsync call is tagged with its own action-type
	 * string.
	 */
	ApiTypeListener apiTypeListener = new ApiTypeListener()
	  {

		@Override
	  public void success_subscriptioncode_post_subscriptioncode(String response_result) 
		{
	  		super.success_subscriptioncode_post_subscriptioncode(response_result);
	  	// Both default to empty, so a reply without ar_status still counts as non-zero and
	  	// triggers the profile reload, and a reply without ar_message shows an empty toast.
	  	String ar_status = "";
	  		String ar_message = "";

	  		try 
			  	{
	  		// The UI is reset before parsing, so the spinner clears even when the reply cannot be
	  		// parsed.
	  		progressBarList_layout.setVisibility(View.GONE);
	  		  subcode_txt.setEnabled(true);
	  		txt_subcode.setText("");
	 			// Keeps the text from the first "{" through the last "}", so a reply of
	 			// abc{"result":"..."}xyz becomes {"result":"..."}. With no "{", indexOf gives -1,
	 			// substring throws, and the catch below handles it.
	 			JSONObject jObject = 
							new JSONObject
							(response_result.substring
							(response_result.toString().indexOf("{"),
							response_result.toString().lastIndexOf("}") + 1)); 
	 			
	  			
	  			// A reply without "result" gives no toast and no profile reload.
	  			if(jObject.has("result"))
	  			{
	  				String userdetail = jObject.getString("result");
	  				
	  				 // The result value is read as a string and parsed again as its own JSON
	  				 // object.
	  				 JSONObject r = new JSONObject(userdetail);
					 if(r.has("ar_status"))
					 {
						 System.out.println("ar_status is...."+r.getString("ar_status"));
						 // This runs whenever ar_status is present, so a reply that has ar_status
						 // but no ar_result throws here and skips both the reload and the toast.
						 System.out.println("ar_result is...."+r.getString("ar_result"));
					 }
					 
	  				 if(r.has("ar_message"))
	  				 {
	  					ar_message = r.getString("ar_message");
	  				 }
	  				if(r.has("ar_status"))
					   {
	  					 ar_status = r.getString("ar_status");
					   }
	  				 
	  				// A non-zero status means the code was accepted, so reload the profile
	  				if(!ar_status.trim().equals("0"))
					{
					implement_subscriptioncode_get_profile();
					}
			
				    // Shown for both accepted and rejected codes, after any profile request has
				    // started.
				    Toast.makeText(SubscriptionCode.this, ar_message, Toast.LENGTH_LONG).show();
				  		
	  			 
	  			}
	  		 } catch (Exception e) 
			 	{
				 // The exception is only printed; the spinner and button were already reset above.
				 e.printStackTrace();
			 	}
	  				
	  }
	  @Override
		public void error_subscriptioncode_post_subscriptioncode() 
		{
		    super.error_subscriptioncode_post_subscriptioncode();
		    // Clears the entered code and restores the UI just as the success path does.
		    progressBarList_layout.setVisibility(View.GONE);
		    subcode_txt.setEnabled(true);
			txt_subcode.setText("");
	  		Toast.makeText(SubscriptionCode.this, "Network problem, please try again", Toast.LENGTH_LONG).show();
		} 
	  
	  public void success_subscriptioncode_get_profile(String response_result) {
			 super.success_subscriptioncode_get_profile(response_result);
			 subcode_txt.setEnabled(true);
			 progressBarList_layout.setVisibility(View.GONE);
			 // The table is deleted before the new row is added, so the cached profile is replaced
			 // rather than added to.
			 bdbhelper.deleteTable("userprofile");
			 bdbhelper.addRow(response_result,"userprofile","userprofile_id","userprofile_json");
			 DisplayData(response_result);
			 } 
	  public void error_subscriptioncode_get_profile() {
			 // On failure the cached profile stays as it was and no screen opens.
			 super.error_subscriptioncode_get_profile();
			 subcode_txt.setEnabled(true);
			 progressBarList_layout.setVisibility(View.GONE);
		 }  
	  
	  }; 
	  // Opens the upgrade-completed screen when the profile carries a membership title
	  public void DisplayData(String response_result)
		{
			// Any parse failure, such as a missing ar_result or title, is caught silently and no
			// screen opens.
			try 
			{
				JSONObject jObject = 
						new JSONObject
						(response_result.substring
						(response_result.toString().indexOf("{"),
						response_result.toString().lastIndexOf("}") + 1)); 
				if(jObject.has("result"))
				{
				String result = jObject.getString("result");

				JSONObject resultObject = new JSONObject(result);
				String userresult = resultObject.getString("ar_result");

					// An empty ar_result means there is no user object, so parsing stops here.
					if(!userresult.equals("")){
					
					JSONObject k = new JSONObject(userresult);
				    if(k.has("membership"))
				    {
					 JSONObject membershipObject = k.getJSONObject("membership");
					 
					if(!membershipObject.getString("title").equals("")){
					// This screen is not finished, so going back from UpgradeCompletedActivity
					// returns here.
					Intent intent = new Intent(SubscriptionCode.this,UpgradeCompletedActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("plan_title",membershipObject.getString("title"));
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
					}
				    }
				 }
				}
				} catch (Exception e) {
			}
		}
	 public void implement_subscriptioncode_post_subscriptioncode()
		{
		  try
		  {
		  	// Disabled so the code cannot be sent again while this request is in flight; both
		  	// callbacks enable it again.
		  	subcode_txt.setEnabled(false);
		  	progressBarList_layout.setVisibility(View.VISIBLE);
		  	ArrayList<NameValuePair> loginParameters=new ArrayList<NameValuePair>();
			
			loginParameters.add(new BasicNameValuePair("method","upgrade.membership.v2"));
			loginParameters.add(new BasicNameValuePair("auth_token",pref.getString("fb_token", "")));
			loginParameters.add(new BasicNameValuePair("upgrade_method","code"));
			loginParameters.add(new BasicNameValuePair("code",txt_subcode.getText().toString()));
			

			// getPackageInfo throws a checked exception when the package is not found, which is
			// why this method runs inside a try.
			app_version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("device", Build.MODEL);
			jsonObject.put("os", "android");
			jsonObject.put("os_version", Build.VERSION.RELEASE);
			jsonObject.put("app_version", app_version);
			jsonObject.put("app_name", getResources().getString(R.string.app_name));
			// ANDROID_ID from secure settings is sent as udid to identify the device.
			jsonObject.put("udid", Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID));
			System.out.println("jsonObject is..."+jsonObject.toString());
			loginParameters.add(new BasicNameValuePair("details", jsonObject.toString()));
			String BASE_URL = "https://api.example/services/api/rest/json/?idf_app=elratia&idf_platform=android&";
			// The parameter list becomes the POST body, and the reply goes to the listener's
			// subscription-code callbacks.
			new ApiDealAsync
		  	(SubscriptionCode.this,BASE_URL,loginParameters,"post",
						  	apiTypeListener,"api_action_type_subscriptioncode_post_subscriptioncode",null)
						  	.execute();
		  }
		   catch(Exception e) 
			 {
    		   e.printStackTrace();
			}
		  	
		}
	  
	  public void implement_subscriptioncode_get_profile()
		 {
			// Called from the success callback while the controls are already enabled, so the
			// button is disabled again until the profile reply arrives.
			subcode_txt.setEnabled(false);
		  	progressBarList_layout.setVisibility(View.VISIBLE);
		     // Every parameter, including the token, is in the query string, so no parameter list
		     // is passed for this GET.
		     String url = "https://api.example/services/api/rest/json/?idf_app=elratia&idf_platform=android&method=get.profile&auth_token="+pref.getString("fb_token", "")+"&base=android";

				new ApiDealAsync
			  	(SubscriptionCode.this,url,null,"get",
							  	apiTypeListener,"api_action_type_subscriptioncode_get_profile",null)  				 
							  	.execute();
		      
	 }
	 	

}
