/*
 * Shows the user's referral code, read from the stored user profile, in two text views and opens
 * the invite screen on request. The root view is inflated once and cached; later onCreateView
 * calls detach it from its old parent and return it, so setUpViews and the analytics hit run only
 * on first creation. A popup and its backdrop close when either the backdrop or the cancel text is
 * tapped. On each resume while online, rows waiting in four local tables are sent by their
 * background tasks. The host activity must be a HomeActivity, since both onCreateView and
 * setUpViews cast to it.
 */
package com.elratia.it;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.adapter.InfoAdapter;
import com.elratia.it.googleanalytics.GoogleAnalyticsApp;
import com.elratia.it.slidemenu.ResideMenu;
import com.elratia.it.util.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;

public class ReferFriendsFragment extends Fragment 
{

	/**
	 * Kept across view re-creation so the layout, listeners and referral code survive when the
	 * fragment is shown again.
	 */
	private View parentView;
	private ResideMenu resideMenu;
	ListView listView;
	InfoAdapter infoAdapter;
	UpdateOfflineData updateOfflineData;
	ElratiaDataBaseHelperClass bdbhelper;
	OfflinePaymentToserver offlinePaymentToserver;
	UpdateOfflineRewardsData updateOfflineRewardsData;
	SharedPreferences pref;
	SharedPreferences.Editor prefsEditor;
	OfflineRefundSubscriptiontoServer offlineRefundSubscriptiontoServer;
	TextView coupon_text_large,coupon_text_small;
	TextView invite_friends_textView,refer_friends_cancel_textView;
	ImageView email_imageView,facebook_imageView,twitter_imageView;
	RelativeLayout transparent_layout;
	LinearLayout invite_popup_layout;
	/**
	 * Stays empty when the profile is missing or cannot be parsed, so both coupon views then show
	 * blank text.
	 */
	String reference_code = "";
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		((HomeActivity)getActivity()).updateTitle("");
		((HomeActivity)getActivity()).manualcheckin_imageView.setVisibility(View.GONE);
		
		// A view that still has a parent cannot be added to a new container, so the cached view is
		// removed from its old one first.
		if (parentView != null) 
		{
			ViewGroup parent = (ViewGroup) parentView.getParent();
			if (parent != null)
				parent.removeView(parentView);
		}
		else
		{
			parentView = inflater.inflate(R.layout.activity_refer_friends, container, false);
			
			// Google Analytics
	  		Tracker t = ((GoogleAnalyticsApp)getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
	  		t.setScreenName(getResources().getString(R.string.app_name) +"_refer_friends");
	  		t.send(new HitBuilders.AppViewBuilder().build());
			
			// Runs only on first inflate; on reuse the existing listeners and text remain in
			// place.
			setUpViews();
		}
		return parentView;
	}
	
	private void setUpViews() 
	{
		pref = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		prefsEditor = pref.edit();
		HomeActivity parentActivity = (HomeActivity) getActivity();
		resideMenu = parentActivity.getResideMenu();
		
		// Created here, only on first inflate; onResume relies on it, which holds because
		// onCreateView precedes onResume.
		bdbhelper = new ElratiaDataBaseHelperClass(getActivity());
		// Runs before the text views are filled, so reference_code holds the parsed value by the
		// time it is displayed.
		get_reference_code(bdbhelper.getRow("userprofile"));
		
		
		
		coupon_text_large = (TextView) parentView.findViewById(R.id.coupon_text_large);
		coupon_text_small = (TextView) parentView.findViewById(R.id.coupon_text_small);
		invite_friends_textView = (TextView) parentView.findViewById(R.id.invite_friends_textView);
		transparent_layout = (RelativeLayout) parentView.findViewById(R.id.transparent_layout);
		invite_popup_layout = (LinearLayout) parentView.findViewById(R.id.invite_popup_layout);
		email_imageView = (ImageView) parentView.findViewById(R.id.email_imageView);
		facebook_imageView = (ImageView) parentView.findViewById(R.id.facebook_imageView);
		twitter_imageView = (ImageView) parentView.findViewById(R.id.twitter_imageView);
		refer_friends_cancel_textView = (TextView) parentView.findViewById(R.id.refer_friends_cancel_textView);
		
		// The same code appears in both a large and a small view.
		coupon_text_large.setText(reference_code);
		coupon_text_small.setText(reference_code);
		
		invite_friends_textView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(),InviteFriendsActivity.class);
				startActivity(intent);
			}
		});
		
		
		email_imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
			}
		});
		
		facebook_imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
			}
		});
		
		twitter_imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
			}
		});
		
		refer_friends_cancel_textView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Both the cancel text and the backdrop hide the popup and the backdrop together,
				// so neither is left visible alone.
				invite_popup_layout.setVisibility(View.GONE);
				transparent_layout.setVisibility(View.GONE);
			}
		});
		
		
		transparent_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				invite_popup_layout.setVisibility(View.GONE);
				transparent_layout.setVisibility(View.GONE);
			}
		});
		
	}
	
	// Google Analytic
    @Override
    public void onStart() 
    {
    	super.onStart();
    	// Reported against the host activity, because analytics tracks activities rather than
    	// fragments.
    	GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() 
    {
    	super.onStop();
    	GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }
    // Google Analytic
	
	@Override
	public void onResume() 
	{   	
		super.onResume();
		// Every resume while online retries all four kinds of pending upload, each only if its
		// table has rows.
		if(Utils.isNetworkAvailable(getActivity()))
		{
			if(bdbhelper.getTableCount("offlinedata")>0)
			{
				updateOfflineData = new UpdateOfflineData(getActivity());
				updateOfflineData.execute(bdbhelper.getRow("offlinedata"));
			}
			if(bdbhelper.getTableCount("offlinepayment")>0)
			{
				String offlinepayment_package = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_package();
				String offlinepayment_subscr_amount = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_subscr_amount();
				String offlinepayment_amount = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_amount();
				String offlinepayment_currency = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_currency();
				String offlinepayment_transaction_id = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_orderId();
				String offlinepayment_process_time = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_purchaseTime();
				String offlinepayment_purchase_token = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_purchaseToken();		
				String offlinepayment_plan_id = bdbhelper.getOfflinePaymentRow("offlinepayment").getOfflinepayment_plan_id();		
				// Arguments are positional, so their order must match the constructor's parameter
				// list.
				offlinePaymentToserver = new OfflinePaymentToserver(offlinepayment_package,offlinepayment_subscr_amount,offlinepayment_amount,offlinepayment_currency,offlinepayment_transaction_id,offlinepayment_process_time,offlinepayment_purchase_token,offlinepayment_plan_id,getActivity());
				offlinePaymentToserver.execute();
			}
			if(bdbhelper.getTableCount("offlinereward")>0)
			{
				String id = bdbhelper.getOfflineRewardsId("offlinereward");
				updateOfflineRewardsData = new UpdateOfflineRewardsData(id,getActivity());
				// The id and the first row's data are read separately and passed to the same task.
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
				// Same positional rule: argument order must match the constructor.
				offlineRefundSubscriptiontoServer = new OfflineRefundSubscriptiontoServer(refundsubscription_id,refundsubscription_purchase_token,refundsubscription_transaction_id,refundsubscription_refund_at,refundsubscription_refund_amount,refundsubscription_currency,getActivity());
				offlineRefundSubscriptiontoServer.execute();
			}
		}
	}
	

	/**
	 * Pulls reference_code out of the profile response; a null response, a missing brace or bad
	 * JSON throws, is caught, and leaves the field unchanged.
	 */
	public void get_reference_code(String response)
	{
		try
		{
			// Keeps the text from the first "{" through the last "}", so for input like
			// xx{"result":...}yy only the braced JSON is parsed.
			JSONObject jObject = new JSONObject(response.substring(response.indexOf("{"),response.lastIndexOf("}") + 1));
			if(jObject.has("result"))
			{
				String userdetail = jObject.getString("result");
				// The value under "result" is read as text and parsed again as an object, from
				// which the "ar_result" object is taken.
				JSONObject ar_result_object = new JSONObject(userdetail).getJSONObject("ar_result");
				// An empty code is ignored, so an earlier value is never overwritten with blank
				// text.
				if(!ar_result_object.getString("reference_code").equals(""))
				{
					reference_code = ar_result_object.getString("reference_code");
				}
			}
		} 
		catch (Exception e)
		{
			
		}
	}
}
