/*
 * Lets the user scan a code with the ZXing scanner, sends it to the server as their card, and
 * shows the card image and text from their profile. The scan starts from a tap on keytag_textView,
 * goes through captureCode and onActivityResult, and ends in implement_key_tag_set_key_tag, whose
 * reply appears as a toast. On each resume the screen first sends any queued offline rows when
 * online, then shows the cached profile, then asks the server for a fresh one. Profile replies are
 * handled in apiTypeListener: success stores the raw reply in the "userprofile" table and shows it
 * through DisplayData, and error shows the cached copy.
 */
package com.elratia.it;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.googleanalytics.GoogleAnalyticsApp;
import com.elratia.it.imageloader.ImageLoader;
import com.elratia.it.util.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import org.json.JSONObject;

public class KeyTagActivity extends Activity {

	private static final int CAMERA_REQUEST = 1337;
	RelativeLayout rel_qrcode1, rel_qrcode2;
	ImageView keytag_code2;
	TextView mcard_txt;
	private ProgressDialog pDialog;
	SharedPreferences pref;
	SharedPreferences.Editor prefsEditor;
	TextView keytag_textView, title_caption, title_save;
	TextView lin_qrcodebtn1, lin_qrcodebtn2;
	ImageView myqr_code;
    private GoogleApiClient client;
	private ImageLoader mImageLoader;
	/**
	 * Raw text of the latest scan, taken from the result intent's "SCAN_RESULT" extra and sent as
	 * the card value.
	 */
	String scan_result = "";
	/**
	 * Local database helper; its "userprofile" table caches the last profile reply, and the
	 * offline tables hold rows that onResume sends.
	 */
	ElratiaDataBaseHelperClass bdbhelper;
	/**
	 * Each of these fields holds the latest upload task started by onResume, replaced on every
	 * resume that finds queued rows.
	 */
	UpdateOfflineData updateOfflineData;
	OfflinePaymentToserver offlinePaymentToserver;
	UpdateOfflineRewardsData updateOfflineRewardsData;
	OfflineRefundSubscriptiontoServer offlineRefundSubscriptiontoServer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.keytag);
		// The same preferences file supplies the auth token for both server requests.
		pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		prefsEditor = pref.edit();
		mImageLoader = new ImageLoader(this);
		bdbhelper = new ElratiaDataBaseHelperClass(this);
		// Sends one screen-view hit per creation, named after the app name plus "_Keytag".
		Tracker t = ((GoogleAnalyticsApp) this.getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName(this.getResources().getString(R.string.app_name)+"_Keytag");
		t.send(new HitBuilders.AppViewBuilder().build());
		title_save = (TextView) findViewById(R.id.title_save);
		title_caption = (TextView) findViewById(R.id.title_caption);
		title_save.setVisibility(View.INVISIBLE);
		title_caption.setVisibility(View.INVISIBLE);
		rel_qrcode1 = (RelativeLayout) findViewById(R.id.rel_qrcode1);
		rel_qrcode2 = (RelativeLayout) findViewById(R.id.rel_qrcode2);
		keytag_code2 = (ImageView) findViewById(R.id.keytag_code2);
		mcard_txt = (TextView) findViewById(R.id.mcard_txt);
		keytag_textView = (TextView) findViewById(R.id.keytag_textView);
		// Created here so the listener's isShowing checks have a dialog even before any assign
		// request; implement_key_tag_set_key_tag swaps in a new one for each request.
		pDialog = new ProgressDialog(this,android.R.style.Theme_Translucent_NoTitleBar);

		keytag_textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Scanning is offered only online, because the scanned code goes straight to the
				// server.
				if (Utils.isNetworkAvailable(KeyTagActivity.this))
					captureCode();
				else
					Toast.makeText(KeyTagActivity.this, "No internet access!",Toast.LENGTH_SHORT).show();
			}
		});
        // Connected in onStart and disconnected in onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	/**
	 * Hands off to the ZXing scanner, whose result comes back in onActivityResult; if the scanner
	 * can't start, a toast is shown instead of a crash.
	 */
	public void captureCode() {
		try {
			new IntentIntegrator(this).initiateScan();
		} catch (Exception e) {
			Toast.makeText(this, "Can not perform scanning",Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a completed scan is handled; a cancelled scan is ignored.
		if (resultCode == RESULT_OK) {
			try {
				// parseActivityResult gives null for results that are not the scanner's, so those
				// fall through with no action.
				IntentResult res = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
				scan_result = intent.getStringExtra("SCAN_RESULT");
				if (res != null) {
					if (res.getContents() == null) {
					} else {
						// The network is checked again because the connection can drop while the
						// scanner is open.
						if (Utils.isNetworkAvailable(KeyTagActivity.this))
							implement_key_tag_set_key_tag(scan_result);
						else
							Toast.makeText(this, "No internet access!",Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Unwraps nested JSON strings: "result" holds a JSON string with "ar_result", which holds
	 * another with "mcard_data", each parsed again. Only a real card object changes the screen;
	 * anything else, including a parse error caught by the empty catch, leaves the views as they
	 * were.
	 */
	public void DisplayData(String response) {
		try {
			String mcard = "";
			String imgUrl = "";
			String mcard_data = "";
			// Keeps only the text from the first '{' to the last '}', inclusive, so for
			// "ab{...}cd" only "{...}" is parsed; with no brace, substring throws and the catch
			// leaves the views unchanged.
			JSONObject jObject = new JSONObject(response.substring(response.toString().indexOf("{"),
					response.toString().lastIndexOf("}") + 1));
			if (jObject.has("result")) {
				String userdetail = jObject.getString("result");
				JSONObject result_json = new JSONObject(userdetail);
				String userresult = result_json.getString("ar_result");
				if(!userresult.equals("")){
					JSONObject ar_result = new JSONObject(userresult);
					mcard = ar_result.getString("mcard_data");
					// A mcard_data of "0" marks a profile without a card, so the scan prompt stays
					// shown.
					if(!mcard.equals("0")){
						JSONObject mcard_json = new JSONObject(mcard);
						// Prefers the large image and falls back to medium; if neither key exists,
						// getString throws and nothing below runs.
						if (mcard_json.has("large")) {
							imgUrl = (mcard_json.getString("large"));
						} else {
							imgUrl = (mcard_json.getString("medium"));
						}
						if (mcard_json.has("data")) {
							mcard_data = (mcard_json.getString("data"));
						}
						// Switches from the scan prompt to the card layout; nothing in DisplayData
						// switches back.
						rel_qrcode1.setVisibility(View.GONE);
						rel_qrcode2.setVisibility(View.VISIBLE);
						keytag_textView.setText(getResources().getString(R.string.keytag_text4_update));
						mImageLoader.DisplayImage(imgUrl, keytag_code2,R.drawable.elratia_tag);
						mcard_txt.setText(mcard_data);
					}
				}
			}
		} catch (Exception e) {
		}
	}
    
    /**
     * Handles the replies to both server requests; each override calls super first, then updates
     * this screen.
     */
    ApiTypeListener apiTypeListener = new ApiTypeListener() {

        public void success_key_tag_set_key_tag(String response_result) {
        	super.success_key_tag_set_key_tag(response_result);
			try{
				String ar_message = "";
				// The dialog is dismissed before parsing, so the spinner closes even when the
				// reply can't be parsed.
				if(pDialog.isShowing()){
					pDialog.dismiss();
				}
				JSONObject jObject = new JSONObject(response_result.substring(response_result.toString().indexOf("{"),
						response_result.toString().lastIndexOf("}") + 1));
				if (jObject.has("result")) {
					String userdetail = jObject.getString("result");
					JSONObject result_json = new JSONObject(userdetail);
					if (result_json.has("ar_message")) {
						ar_message = result_json.getString("ar_message");
					}
				}
				// Shows "ar_message" from the reply; if the reply has none, the toast is blank.
				Toast.makeText(KeyTagActivity.this, ar_message, Toast.LENGTH_SHORT).show();
			}catch(Exception e){
				e.printStackTrace();
			}
        };

        public void success_key_tag_get_key_tag(String response_result) {
        	super.success_key_tag_get_key_tag(response_result);
			// Replaces the cached profile with this reply, so onResume and
			// error_key_tag_get_key_tag can show it without a network.
			bdbhelper.deleteTable("userprofile");
			bdbhelper.addRow(response_result, "userprofile", "userprofile_id", "userprofile_json");
        	DisplayData(response_result);
        };

        public void error_key_tag_set_key_tag() {
        	super.error_key_tag_set_key_tag();
        	if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
			Toast.makeText(KeyTagActivity.this, "Server connection failed",Toast.LENGTH_SHORT).show();
        };

        public void error_key_tag_get_key_tag() {
        	super.error_key_tag_get_key_tag();
        	// On a failed profile request, shows the cached profile instead.
        	DisplayData(bdbhelper.getRow("userprofile"));
        };
    };
    
    @Override
    public void onPause(){
    	super.onPause();
    }
    
    @Override
    public void onResume(){
    	super.onResume();
		// Queued offline rows are sent only when online; each of the four tables starts its own
		// task, and nothing orders them against each other.
		if(Utils.isNetworkAvailable(KeyTagActivity.this)){
			if(bdbhelper.getTableCount("offlinedata")>0){
				updateOfflineData = new UpdateOfflineData(this);
				updateOfflineData.execute(bdbhelper.getRow("offlinedata"));
			}
			
			if(bdbhelper.getTableCount("offlinepayment")>0){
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
			
			if(bdbhelper.getTableCount("offlinereward")>0){
				// The reward's id is read apart from the row data handed to execute.
				String id = bdbhelper.getOfflineRewardsId("offlinereward");
				updateOfflineRewardsData = new UpdateOfflineRewardsData(id, this);
				updateOfflineRewardsData.execute(bdbhelper.getOfflineRewardsFirstRow("offlinereward"));
			}
			
			if(bdbhelper.getTableCount("refundsubscription")>0){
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
    	// The cached profile is shown first, whatever the network state, so the card appears at
    	// once; a successful fresh request below then shows the new reply.
    	if(bdbhelper.getTableCount("userprofile")>0){
			DisplayData(bdbhelper.getRow("userprofile"));
		}
		// Every resume asks for the profile again while online.
		if (Utils.isNetworkAvailable(KeyTagActivity.this))
			implement_key_tag_get_key_tag();
		else
			Toast.makeText(this, "No internet access!",Toast.LENGTH_SHORT).show();


    }

	@Override
	public void onStart() {
		super.onStart();
        client.connect();
        // Paired with reportActivityStop in onStop, so analytics sees when the screen is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
        client.disconnect();
	}

	/**
	 * Called from the layout (it takes a View); closes the screen with a right-slide animation.
	 */
	public void GoBack(View v) {
		this.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_right);
		finish();
	}

	public void Save_Data(View v) {
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}


	public void implement_key_tag_set_key_tag(String mcard_data) {
		// A new dialog for each request; cancelable, so the user can close it while waiting.
		pDialog = new ProgressDialog(KeyTagActivity.this,android.R.style.Theme_Translucent_NoTitleBar);
		pDialog.setCancelable(true);
		pDialog.show();
		// Set after show() so the custom layout replaces the dialog's default progress content.
		pDialog.setContentView(R.layout.custom_progressdialog);
		// The scanned value goes out with the assign.mcard method and the stored auth token.
		String url = "https://core.service.example/services/api/rest/json/"
				+ "?idf_app=elratia&idf_platform=android&method=assign.mcard&auth_token=" + pref.getString("fb_token", "" )+"&mcard="+mcard_data;

		// Sent with the set-card action type; the reply is handled in apiTypeListener.
		new ApiDealAsync(
				KeyTagActivity.this,
				url,
				null,
				"get",
				apiTypeListener,
				"api_action_type_key_tag_set_key_tag",
				null).execute();
	}

	public void implement_key_tag_get_key_tag() {

		// Profile request; no progress dialog is shown, so the screen stays usable while it loads.
		String url = "https://core.service.example/services/api/rest/json/"
				+ "?idf_app=elratia&idf_platform=android&method=get.profile&auth_token=" + pref.getString("fb_token", "" )+"&base=android";

		new ApiDealAsync(
				KeyTagActivity.this,
				url,
				null,
				"get",
				apiTypeListener,
				"api_action_type_key_tag_get_key_tag",
				null).execute();
	}


}
