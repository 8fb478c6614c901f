/*
 * Runs the screen where a user types a voucher code split across three text fields and redeems it
 * with a rewards web service. Focus moves from field to field once a field holds four characters
 * or the keyboard's Next action is pressed. Submitting joins the three segments, adds the stored
 * auth token and a JSON block of device details, and posts it through ApiDealAsync. The reply
 * comes back through apiTypeListener, which hides the progress overlay, clears the fields and
 * shows the server's message. Each time the screen resumes with network access, it sends rows
 * waiting in local offline tables to the server in background tasks.
 */
package com.elratia.it;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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

/**
 * The screen's state lives in these fields and is shared by the listeners built in onCreate and
 * the API callbacks, so onCreate must run before any of them fire.
 */
public class VoucherCode extends Activity
{

	/**
	 * The three code segments, which are read in order 1, 2, 3 and joined into one voucher code
	 * when it is submitted.
	 */
	EditText							txt_vouchercode1, txt_vouchercode2, txt_vouchercode3;
	TextView							subcode_txt, title_save, title_caption;
	String								app_version							= "";
	/**
	 * Preferences file from which the auth token sent with each redeem request is read.
	 */
	SharedPreferences					pref;
	SharedPreferences.Editor			prefsEditor;
	/**
	 * Local database helper that onResume uses to find and read offline rows still waiting to be
	 * sent.
	 */
	ElratiaDataBaseHelperClass			bdbhelper;
	OfflinePaymentToserver				offlinePaymentToserver;
	OfflineRefundSubscriptiontoServer	offlineRefundSubscriptiontoServer;
	UpdateOfflineData					updateOfflineData;
	UpdateOfflineRewardsData	    	updateOfflineRewardsData;
	/**
	 * Overlay that is shown while a redeem request is in flight and hidden again by both the
	 * success and the error callback.
	 */
	RelativeLayout						progressBarList_layout;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Android only accepts window feature requests before content is set, so this call has to
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.voucher_code);
		bdbhelper = new ElratiaDataBaseHelperClass(this);
		Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		// The analytics screen name is the app name with "_SubscriptionCode" added, sent once per
		// creation of the screen.
		t.setScreenName(getResources().getString(R.string.app_name)+"_SubscriptionCode");
		t.send(new HitBuilders.AppViewBuilder().build());
		Utils.SettingStatusBarColor(VoucherCode.this);
		
		pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		prefsEditor = pref.edit();
		title_save = (TextView) findViewById(R.id.title_save);
		title_caption = (TextView) findViewById(R.id.title_caption);
		txt_vouchercode1 = (EditText) findViewById(R.id.txt_vouchercode1);
		txt_vouchercode2 = (EditText) findViewById(R.id.txt_vouchercode2);
		txt_vouchercode3 = (EditText) findViewById(R.id.txt_vouchercode3);
		subcode_txt = (TextView) findViewById(R.id.subcode_txt);
		// The header's save and caption views stay hidden on this screen.
		title_save.setVisibility(View.INVISIBLE);
		title_caption.setVisibility(View.INVISIBLE);
		progressBarList_layout=(RelativeLayout)findViewById(R.id.progressBarList_layout);
		// Hidden at start; implement_vouchercode_post_subscriptioncode shows it when a request
		// begins.
		progressBarList_layout.setVisibility(View.GONE);

		subcode_txt.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Every segment must be non-empty; text made only of spaces counts as filled and
				// is sent as typed.
				if (!txt_vouchercode1.getText().toString().equals("") && !txt_vouchercode2.getText().toString().equals("")
						&& !txt_vouchercode3.getText().toString().equals(""))
				{
					// Without network access only a toast is shown and no request is started.
					if (Utils.isNetworkAvailable(VoucherCode.this))
					{
						implement_vouchercode_post_subscriptioncode();
					}
					else
					{
						Toast.makeText(VoucherCode.this, "No internet access!", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(VoucherCode.this, "Please Enter Voucher Code", Toast.LENGTH_LONG).show();
				}
				// The keyboard is hidden whichever branch ran, including the error toasts.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txt_vouchercode3.getWindowToken(), 0);
			}
		});

		// Asks the keyboard for capital letters and uses the visible-password variation, so the
		// code is shown as typed without word suggestions; the same settings apply to all three
		// fields.
		txt_vouchercode1.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
				| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

		txt_vouchercode2.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
				| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

		txt_vouchercode3.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
				| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);


		/**
		 * Next control change on clicking 'Next' or 'Search' button on keyboard for vouchercode
		 */

		txt_vouchercode1.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event)
			{
				// Returning true consumes the action so the keyboard's default handling does not
				// also move focus.
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH|| actionId == EditorInfo.IME_ACTION_NEXT) {
					txt_vouchercode2.requestFocus();
					handled = true;
				}
				return handled;
			}});


		/**
		 * Next control change on clicking 'Next' or 'Search' button on keyboard for vouchercode
		 */

		txt_vouchercode2.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event)
			{
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH|| actionId == EditorInfo.IME_ACTION_NEXT) {
					txt_vouchercode3.requestFocus();
					handled = true;
				}
				return handled;
			}});

		/**
		 * Submit on clicking 'Next' button on keyboard for  vouchercode
		 */

		txt_vouchercode3.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event)
			{
				// Only the Next action submits here, unlike the first two fields, which also react
				// to Search; the same checks and toasts as the submit button apply.
				if(actionId == EditorInfo.IME_ACTION_NEXT)
				{
					if (!txt_vouchercode1.getText().toString().equals("") && !txt_vouchercode2.getText().toString().equals("")
							&& !txt_vouchercode3.getText().toString().equals(""))
					{
						if (Utils.isNetworkAvailable(VoucherCode.this))
						{
							implement_vouchercode_post_subscriptioncode();
						}
						else
						{
							Toast.makeText(VoucherCode.this, "No internet access!", Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						Toast.makeText(VoucherCode.this, "Please Enter Voucher Code", Toast.LENGTH_LONG).show();
					}
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(txt_vouchercode3.getWindowToken(), 0);
				}
				// Always returns false, so the default editor-action handling still runs after a
				// submit.
				return false;
			}});

		/**
		 * set control change on reach 4 characater in vouchercode1
		 */

		txt_vouchercode1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The check is for exactly four characters, so typing a fifth character does not
				// move focus, but deleting from five back to four moves it again because this
				// callback also fires on deletions.
				if (txt_vouchercode1.getText().length() == 4)
				{
					txt_vouchercode2.requestFocus();

				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		/**
		 * set control change on reach 4 characater in vouchercode2
		 */

		txt_vouchercode2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (txt_vouchercode2.getText().length() == 4)
				{
					txt_vouchercode3.requestFocus();

				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		/**
		 * hide keyboard on reach 4 characater in vouchercode3
		 */

		txt_vouchercode3.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reaching four characters in the last segment only hides the keyboard; it does
				// not submit.
				if (txt_vouchercode3.getText().length() == 4)
				{

					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(txt_vouchercode3.getWindowToken(), 0);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	/**
	 * Callbacks that ApiDealAsync invokes for the action type passed with the redeem request.
	 */
	ApiTypeListener apiTypeListener=new ApiTypeListener()
	{
		public void success_vouchercode_post_subscriptioncode(String response_result) {
			super.success_vouchercode_post_subscriptioncode(response_result);

			try
			{

				// The overlay and fields are reset before parsing, so they are already cleared
				// even if the parse below throws.
				progressBarList_layout.setVisibility(View.GONE);
				txt_vouchercode1.setText("");
				txt_vouchercode2.setText("");
				txt_vouchercode3.setText("");
				JSONObject r;
				String ar_message ="";
				// Keeps only the text from the first "{" to the last "}", so a reply such as
				// xx{"result":{...}}yy is parsed as {"result":{...}}; a reply with no braces makes
				// substring throw, which is caught below.
				JSONObject jObject = new JSONObject(response_result.substring(response_result.toString().indexOf("{"), response_result.toString().lastIndexOf("}") + 1));
				if (jObject.has("result"))
				{
					// The result value is read as text and parsed again as its own object, which
					// holds the ar_ fields.
					String userdetail=jObject.getString("result");
					r = new JSONObject(userdetail);
					if (r.has("ar_status"))
					{
						// optString prints an empty ar_result when it is absent, so the message
						// below is still shown.
						System.out.println("ar_status is...."+r.getString("ar_status"));
						System.out.println("ar_result is...."+r.optString("ar_result"));
					}
					if (r.has("ar_message"))
					{
						// ar_message starts empty, so a result without it produces an empty toast.
						ar_message=r.getString("ar_message");
					}
					if (r.has("ar_status"))
					{
						r.getString("ar_status");
					}
					// A toast appears only when the reply has a result key; otherwise the user
					// sees just the cleared fields.
					Toast.makeText(VoucherCode.this, ar_message, Toast.LENGTH_LONG).show();
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		// Failure path: same reset of overlay and fields as on success, plus a fixed retry
		// message.
		public void error_vouchercode_post_subscriptioncode() {
			super.error_vouchercode_post_subscriptioncode();
			progressBarList_layout.setVisibility(View.GONE);
			txt_vouchercode1.setText("");
			txt_vouchercode2.setText("");
			txt_vouchercode3.setText("");
			Toast.makeText(VoucherCode.this, "Network problem, please try again", Toast.LENGTH_LONG).show();
		}
	};
	public void onBackPressed()
	{
		super.onBackPressed();
		// The slide-out transition is set after super.onBackPressed has started finishing, so it
		// applies to this screen's exit.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		finish();
	}

	/**
	 * Back handler for a view click: hides the keyboard for each segment's window, sets the
	 * slide-out animation and closes the screen.
	 */
	public void GoBack(View v)
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txt_vouchercode1.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(txt_vouchercode2.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(txt_vouchercode3.getWindowToken(), 0);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		finish();
	}

	public void Save_Data(View v)
	{

	}
	@Override
	public void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so analytics can track how long the screen is
		// visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	/**
	 * Runs on every resume, so rows still left in the offline tables are sent again each time the
	 * screen comes back while online.
	 */
	protected void onResume()
			{
		        super.onResume();

		        if (Utils.isNetworkAvailable(VoucherCode.this)) {
		        	// Each of the four tables is checked on its own, and each non-empty table
		        	// starts one background task for the row read from it.
		        	if(bdbhelper.getTableCount("offlinedata")>0){
		        		updateOfflineData = new UpdateOfflineData(VoucherCode.this);
		        		updateOfflineData.execute(bdbhelper.getRow("offlinedata"));
		        	}
		        	if(bdbhelper.getTableCount("offlinepayment")>0){
						// getOfflinePaymentRow is called again for each value; all eight values
						// are taken from the row it returns and passed in this order to
						// OfflinePaymentToserver.
						String offlinepayment_package			 = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_package();
						String offlinepayment_subscr_amount		 = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_subscr_amount();
						String offlinepayment_amount	    	 = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_amount();
						String offlinepayment_currency		 	 = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_currency();
						String offlinepayment_transaction_id	 = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_orderId();
						String offlinepayment_process_time		 = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_purchaseTime();
						String offlinepayment_purchase_token     = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_purchaseToken();
						String offlinepayment_plan_id		     = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_plan_id();

						offlinePaymentToserver=new OfflinePaymentToserver(offlinepayment_package,offlinepayment_subscr_amount,offlinepayment_amount,offlinepayment_currency,
								offlinepayment_transaction_id,offlinepayment_process_time,offlinepayment_purchase_token,offlinepayment_plan_id,VoucherCode.this);
						offlinePaymentToserver.execute();
					}
		        	if(bdbhelper.getTableCount("offlinereward")>0){
		        		// The reward row's id is read separately and handed to the task alongside
		        		// the row.
		        		String id = bdbhelper.getOfflineRewardsId("offlinereward");
		        		updateOfflineRewardsData = new UpdateOfflineRewardsData(id,VoucherCode.this);
		        		updateOfflineRewardsData.execute(bdbhelper.getOfflineRewardsFirstRow("offlinereward"));
		        	}
		        	if(bdbhelper.getTableCount("refundsubscription")>0){
						// As with payments, each refund value comes from a fresh
						// getrefundSubscriptionRow call and is passed in this order to the task.
						String refundsubscription_id			    = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_id();					        		
						String refundsubscription_purchase_token	= bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_purchase_token();
						String refundsubscription_transaction_id	= bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_transaction_id();
						String refundsubscription_refund_at		    = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_at();
						String refundsubscription_refund_amount	    = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_amount();
						String refundsubscription_currency			= bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_currency();
						offlineRefundSubscriptiontoServer			=new OfflineRefundSubscriptiontoServer(refundsubscription_id,refundsubscription_purchase_token,refundsubscription_transaction_id,
								refundsubscription_refund_at,refundsubscription_refund_amount,refundsubscription_currency,VoucherCode.this);
						offlineRefundSubscriptiontoServer .execute();
		        	}
		        }
	}

	/**
	 * Builds the redeem request and hands it to ApiDealAsync; the reply arrives later through
	 * apiTypeListener.
	 */
	public void implement_vouchercode_post_subscriptioncode()
	{
		try
		{
			
			progressBarList_layout.setVisibility(View.VISIBLE);
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("method", "redeem.point.voucher"));
			// The auth token comes from the fb_token preference and is sent as an empty string
			// when none is stored.
			postParameters.add(new BasicNameValuePair("auth_token", pref.getString("fb_token", "")));
			// The segments are joined with no separator, so ABCD, EFGH and IJKL are sent as
			// ABCDEFGHIJKL.
			postParameters.add(new BasicNameValuePair("code", txt_vouchercode1.getText().toString()+txt_vouchercode2.getText().toString()+txt_vouchercode3.getText().toString()));

			app_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("device", Build.MODEL);
			jsonObject.put("os", "android");
			jsonObject.put("os_version", Build.VERSION.RELEASE);
			jsonObject.put("app_version",app_version);
			jsonObject.put("app_name", getResources().getString(R.string.app_name));
			// The details JSON carries device model, OS version, app version, app name and the
			// device's ANDROID_ID, and is sent as one text parameter.
			jsonObject.put("udid", Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID));
			System.out.println("jsonObject is..."+jsonObject.toString());
			postParameters.add(new BasicNameValuePair("details", jsonObject.toString()));
			// The action-type string passed here is what routes the reply to the voucher callbacks
			// in apiTypeListener.
			new ApiDealAsync(VoucherCode.this, "https://api.rewards.example/services/api/rest/json/?idf_app=rewards&idf_platform=android&", postParameters, "post", 
					apiTypeListener, "api_action_type_vouchercode_post_subscriptioncode", null).execute();
		}catch(Exception e)
		{
			// Any exception while building the request, such as a missing package entry or a JSON
			// error, is only printed, and no request is sent.
			e.printStackTrace();
		}



	}
}
