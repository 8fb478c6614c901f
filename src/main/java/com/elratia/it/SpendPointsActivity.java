/*
 * Shows the spend-points explanation screen. It has a horizontal list filled by
 * SpendPointsAdapter, a tappable text that closes the screen with RESULT_OK, and a back handler
 * that finishes with a slide animation. Each time the screen resumes while a network is available,
 * it checks four local tables: offlinedata, offlinepayment, offlinereward and refundsubscription.
 * For each table that is not empty, it builds a task from that table's stored row and starts it
 * with execute, so records saved while offline are handed on once connectivity returns. Screen
 * views are also reported to the analytics tracker.
 */
package com.elratia.it;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.adapter.SpendPointsAdapter;
import com.elratia.it.googleanalytics.GoogleAnalyticsApp;
import com.elratia.it.util.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.sephiroth.android.library.widget.HListView;

public class SpendPointsActivity extends Activity {
	
	SharedPreferences pref;
	SharedPreferences.Editor prefsEditor;
	HListView list;
	TextView title_save, title_caption, spend_points_textView;
	/**
	 * These hold the most recently started upload tasks; each onResume that finds queued rows
	 * replaces them with new instances.
	 */
	UpdateOfflineData updateOfflineData;
	UpdateOfflineRewardsData updateOfflineRewardsData;
	
	/**
	 * Local database helper that onResume uses to count the queued offline tables and read their
	 * rows.
	 */
	ElratiaDataBaseHelperClass bdbhelper;
	
	OfflineRefundSubscriptiontoServer offlineRefundSubscriptiontoServer;
	OfflinePaymentToserver offlinePaymentToserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.spend_points);
		
		// The screen name is the app name plus a fixed suffix, so this screen is tracked
		// separately under the shared app tracker.
		Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName(getResources().getString(R.string.app_name)+"_spend_points_explanation");
		t.send(new HitBuilders.AppViewBuilder().build());

		pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		prefsEditor = pref.edit();
		
		bdbhelper = new ElratiaDataBaseHelperClass(this);
		
		title_save = (TextView)findViewById(R.id.title_save);
		title_caption = (TextView)findViewById(R.id.title_caption);
		// The shared title bar's save button and caption are hidden; this screen offers no save
		// action.
		title_save.setVisibility(View.INVISIBLE);
		title_caption.setVisibility(View.INVISIBLE);
		
		spend_points_textView = (TextView)findViewById(R.id.spend_points_textView);
		
		list = (HListView)findViewById(R.id.list);
		// The adapter gets this activity and its inflater to build the horizontal list rows.
		list.setAdapter(new SpendPointsAdapter(SpendPointsActivity.this, getLayoutInflater()));
		
		spend_points_textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty result Intent with RESULT_OK lets the caller's onActivityResult tell a
				// tap on this text apart from a back press, which leaves RESULT_CANCELED.
				Intent result = new Intent();
				setResult(RESULT_OK,result);
				finish();
			}
		});
	}//onCreate() end
	
	@Override
	public void onStart()
	{
	  super.onStart();
	  // The start and stop reports let the analytics library measure how long the screen is
	  // visible.
	  GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	@Override
	public void onStop() {
	  super.onStop();
	  GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		// When offline, nothing is read from the tables, so queued rows are left for a later
		// resume.
		if(Utils.isNetworkAvailable(SpendPointsActivity.this)){
			// Each table is checked on its own, so one resume can start several tasks, and a count
			// of zero skips that table.
			if(bdbhelper.getTableCount("offlinedata")>0){
				updateOfflineData =  new UpdateOfflineData(SpendPointsActivity.this);
				// The task receives the row that getRow returns, not the whole table.
				updateOfflineData.execute(bdbhelper.getRow("offlinedata"));
			}
			if(bdbhelper.getTableCount("offlinepayment")>0){
				// All eight payment fields come from getOfflinePaymentRow on the same table and
				// must be passed in the order of OfflinePaymentToserver's constructor parameters.
				String offlinepayment_package = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_package();
				String offlinepayment_subscr_amount = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_subscr_amount();
				String offlinepayment_amount = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_amount();
				String offlinepayment_currency = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_currency();
				String offlinepayment_transaction_id = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_orderId();
				String offlinepayment_process_time = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_purchaseTime();
				String offlinepayment_purchase_token = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_purchaseToken();
				String offlinepayment_plan_id = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_plan_id();
				
				offlinePaymentToserver = new OfflinePaymentToserver(offlinepayment_package, offlinepayment_subscr_amount,
						offlinepayment_amount, offlinepayment_currency, offlinepayment_transaction_id,
						offlinepayment_process_time, offlinepayment_purchase_token,
						offlinepayment_plan_id, SpendPointsActivity.this);
				offlinePaymentToserver.execute();
			}
			if(bdbhelper.getTableCount("offlinereward")>0){
				// The reward id is read separately and given to the task's constructor, while the
				// first row's data is passed to execute.
				String id = bdbhelper.getOfflineRewardsId("offlinereward");
				updateOfflineRewardsData =  new UpdateOfflineRewardsData(id,SpendPointsActivity.this);
				updateOfflineRewardsData.execute(bdbhelper.getOfflineRewardsFirstRow("offlinereward"));
			}
			if(bdbhelper.getTableCount("refundsubscription")>0){
				// The refund fields are read from getrefundSubscriptionRow and passed in the order
				// the task's constructor expects.
				String refundsubscription_id = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_id();
				String refundsubscription_purchase_token = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_purchase_token();
				String refundsubscription_transaction_id = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_transaction_id();
				String refundsubscription_refund_at = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_at();
				String refundsubscription_refund_amount  = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_refund_amount();
				String refundsubscription_currency  = bdbhelper.getrefundSubscriptionRow("refundsubscription").getRefundsubscription_currency();
				
				offlineRefundSubscriptiontoServer = new OfflineRefundSubscriptiontoServer(refundsubscription_id, refundsubscription_purchase_token,
						refundsubscription_transaction_id, refundsubscription_refund_at, refundsubscription_refund_amount,
						refundsubscription_currency, SpendPointsActivity.this);
				offlineRefundSubscriptiontoServer.execute();
			}
		}
	}

	public void GoBack(View v){
		// Sets the right-slide animation and closes this screen without setting a result.
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		finish();
	}
	public void Save_Data(View v){
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}

}//class
