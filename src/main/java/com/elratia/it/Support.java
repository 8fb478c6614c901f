/*
 * Runs the app's support screen. On create it reports a screen view to Google Analytics, shows the
 * installed version name, and shows a new-version label based on the cached rewardwheel response.
 * Layout click handlers, the methods taking a View, open the privacy, FAQ and terms screens, a
 * prefilled support email, the home screen with its hint flag set, a rate dialog, and an update
 * prompt that leads to the store listing. On each resume with a network connection, every offline
 * table that still has rows gets a new upload task. app_ver is filled in onCreate and read later
 * when the email is built, so onCreate must run before the email handler.
 */
package com.elratia.it;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.googleanalytics.GoogleAnalyticsApp;
import com.elratia.it.util.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Support extends Activity {
	SharedPreferences.Editor prefs_editor;
	SharedPreferences prefs;
	SharedPreferences.Editor rate_editor;
	/**
	 * Holds the "rateit" preferences file, where the third option of the rate dialog stores
	 * is_show_rate_it.
	 */
	SharedPreferences rate_prefs;
	/**
	 * Holds the "hint_prefs" file, where Open_Help sets show_hint before it opens HomeActivity.
	 */
	SharedPreferences hint_prefs;
	SharedPreferences.Editor hint_editor;
	TextView version_textView, version_check, title_save, title_caption;
	/**
	 * Local database helper. It supplies the cached rewardwheel response read by versioncheck and
	 * the offline rows that onResume uploads.
	 */
	ElratiaDataBaseHelperClass bdbhelper;

	/**
	 * Holds the installed versionName, or stays empty if the lookup fails. It is shown on screen
	 * and appended to the support email body.
	 */
	String app_ver = "";

	/**
	 * These fields keep only the latest upload task of each kind, because every onResume that
	 * finds rows assigns a new instance.
	 */
	OfflinePaymentToserver offlinePaymentToserver;
	OfflineRefundSubscriptiontoServer offlineRefundSubscriptiontoServer;
	UpdateOfflineData updateOfflineData;
	UpdateOfflineRewardsData updateOfflineRewardsData;
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_support);

		// The file names are lookup keys, so renaming one opens a new, empty file and its stored
		// flags are no longer found.
		prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		prefs_editor = prefs.edit();

		Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		// Produces a screen name of the form "<app name>_Support", so each screen's hits are
		// separated in analytics.
		t.setScreenName(getResources().getString(R.string.app_name) + "_"
				+ "Support");
		t.send(new HitBuilders.AppViewBuilder().build());

		Utils.SettingStatusBarColor(Support.this);

		bdbhelper = new ElratiaDataBaseHelperClass(Support.this);
		hint_prefs = getSharedPreferences("hint_prefs", MODE_PRIVATE);
		hint_editor = hint_prefs.edit();
		
		rate_prefs = getSharedPreferences("rateit", MODE_PRIVATE);
		rate_editor = rate_prefs.edit();

		title_save = (TextView) findViewById(R.id.title_save);
		title_caption = (TextView) findViewById(R.id.title_caption);
		// The shared title bar includes a save view that this screen does not use. INVISIBLE hides
		// it but keeps its space, so the caption stays in place.
		title_save.setVisibility(View.INVISIBLE);
		version_textView = (TextView) findViewById(R.id.version_textView);
		version_check = (TextView) findViewById(R.id.version_check);
		title_caption.setText("Support");

		// If the package lookup fails, app_ver stays empty and the version text keeps whatever the
		// layout gave it.
		try {
			app_ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			version_textView.setText(app_ver);
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		// The cached row is expected to be JSON carrying result.ar_result.release. versioncheck
		// sets the label's visibility from it.
		versioncheck(bdbhelper.getRow("rewardwheel"));
		

	}

	public void Open_Privacy(View v) {
		Intent privacy = new Intent(this, Privacy.class);
		// Privacy is opened both here and by Open_Faq. This "page" extra ("privacy" here, "faq"
		// there) is the only thing that differs between the two intents.
		privacy.putExtra("page", "privacy");
		startActivity(privacy);
		// Called right after startActivity so the new screen slides in from the left. The back
		// paths use the mirrored right-hand animations.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

	}

	public void Open_Terms(View v) {
		Bundle bundle = new Bundle();
		Intent terms = new Intent(this, TermsOfUse.class);
		// TermsOfUse reads CAPTION_NAME from its extras for its title bar, so this extra must be
		// present whenever that screen is started.
		bundle.putString("CAPTION_NAME", "Terms & Conditions");
		terms.putExtras(bundle);
		startActivity(terms);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	public void Open_Faq(View v) {
		Intent privacy = new Intent(this, Privacy.class);
		privacy.putExtra("page", "faq");
		startActivity(privacy);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

	}

	public void Open_emailClient(View v) {
		try {
			String app_name = getResources().getString(R.string.app_name);
			// Builds a three-line bulleted body, for example "• <model>", "• Android 13", "• MyApp
			// 2.0", from the device model, OS release and app_ver.
			StringBuilder emailBody = new StringBuilder("\u2022").append(" ");
			emailBody.append(android.os.Build.MODEL).append("\n");

			emailBody.append("\u2022").append(" ")
					.append("Android " + android.os.Build.VERSION.RELEASE).append("\n");

			emailBody.append("\u2022").append(" ").append(app_name + " " + app_ver);

			Intent i = new Intent(Intent.ACTION_SEND);
			// This same type is used both to query matching handlers below and to send the
			// message.
			i.setType("plain/text");

			// Prefer the Gmail client when it is installed
			List<ResolveInfo> matches = getPackageManager()
					.queryIntentActivities(i, 0);
			ResolveInfo best = null;
			for (final ResolveInfo info : matches) {
				// Takes the first handler whose package ends in ".gm" or whose activity name
				// contains "gmail" in any case. If none matches, best stays null and the intent
				// stays implicit.
				if (info.activityInfo.packageName.endsWith(".gm")
						|| info.activityInfo.name.toLowerCase().contains("gmail")) {
					best = info;
					break;
				}
			}
			if (best != null)
				i.setClassName(best.activityInfo.packageName, best.activityInfo.name);

			i.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { "support@sample.example" });
			i.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"Sample Support");
			i.putExtra(android.content.Intent.EXTRA_TEXT, emailBody.toString());
			// Any exception on this path is swallowed, so a failure simply leaves the user on this
			// screen.
			startActivity(Intent.createChooser(i, ""));

		} catch (Exception e) {
		}
	}

	public void Open_Help(View v) {
		Intent homeactivity = new Intent(this, HomeActivity.class);
		// commit() writes the flag synchronously, so it is stored before HomeActivity is started.
		hint_editor.putBoolean("show_hint", true);
		hint_editor.commit();
		startActivity(homeactivity);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Default back handling finishes the activity first. The reverse slide is then applied to
		// that exit.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		finish();
	}

	/**
	 * Layout back button. It exits with the same slide as the system back key but without calling
	 * super.onBackPressed.
	 */
	public void GoBack(View v) {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		finish();
	}

	public void show_versionAlert(View v) {
		show_Alert();
	}

	/**
	 * Builds the rate dialog with three choices. textView1 opens the store listing and leaves the
	 * dialog open, textView2 only closes it, and textView3 closes it and records is_show_rate_it
	 * as true.
	 */
	public void show_Alert(){
		final Dialog dialog = new Dialog(Support.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_rate_alert);
		TextView textView1 = (TextView) dialog.findViewById(R.id.textView1);
		TextView textView2 = (TextView) dialog.findViewById(R.id.textView2);
		TextView textView3 = (TextView) dialog.findViewById(R.id.textView3);

		textView1.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {

				final String appPackageName = getPackageName();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id="
									+ appPackageName)));
				} catch (android.content.ActivityNotFoundException anfe) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id="
									+ appPackageName)));
				}

			}
		});

		textView2.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		textView3.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Committed at once, so the choice is stored even if the activity closes right
				// after the tap.
				rate_editor.putBoolean("is_show_rate_it", true);
				rate_editor.commit();
			}
		});
		dialog.show();
	}
	
	/**
	 * Expects JSON shaped as {"result":{"ar_result":{"release":"<number>"}}}. A missing key raises
	 * JSONException, which is logged and leaves the label's visibility unchanged.
	 */
	public void versioncheck(String response){
		try {
			JSONObject jObject=new JSONObject(response);
			JSONObject result_json = jObject.getJSONObject("result");
			JSONObject ar_result=result_json.getJSONObject("ar_result");
			String uploaddate = ar_result.getString("release");
			if(!uploaddate.equals("")){
				// A strict comparison: "1480579241" makes the label visible, while "1480579240" or
				// lower hides it.
				long release_date=Long.parseLong(uploaddate);
				if(release_date>1480579240L){
					version_check.setVisibility(View.VISIBLE);	
				}else{
					version_check.setVisibility(View.GONE);
				}
			}
		
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks for confirmation before leaving for the store. Yes opens the listing, and No has an
	 * empty handler, so the dialog just closes.
	 */
	public void Check_Version(View v){
		  new AlertDialog.Builder(Support.this)
          .setTitle(R.string.app_name)
          .setMessage("A new version update is available.Would you like to update now?")
          .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {

                  try {
                      Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                      boolean marketFound = false;

                      // Open the Play Store app directly when it handles the link
                      final List<ResolveInfo> otherApps = getPackageManager().queryIntentActivities(rateIntent, 0);
                      for (ResolveInfo otherApp : otherApps) {

                          // Matches the Play Store app by its application package. The first match
                          // ends the search.
                          if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {

                              ActivityInfo otherAppActivity = otherApp.activityInfo;
                              ComponentName componentName = new ComponentName(
                                      otherAppActivity.applicationInfo.packageName,
                                      otherAppActivity.name
                              );

                              // NEW_TASK opens the store in its own task, and RESET_TASK_IF_NEEDED
                              // resets that task if it was already running.
                              rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                      | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                              // An explicit component sends the intent straight to the Play Store
                              // activity, so no app picker is shown.
                              rateIntent.setComponent(componentName);
                              startActivity(rateIntent);
                              marketFound = true;
                              break;
                          }
                      }

                      // No store app handles the link, so the https listing is opened instead.
                      if (!marketFound) {
                          Intent webIntent = new Intent(Intent.ACTION_VIEW,
                                  Uri.parse("https://play.google.com/store/apps/details?id="
                                          + getPackageName()));
                          startActivity(webIntent);
                      }
                  }catch (Exception ex){
                      ex.printStackTrace();
                  }

              }})
          .setNegativeButton("No", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
              }
          })
          .setIcon(R.drawable.ic_launcher)
          .show();
    }

	public void Save_Data(View v) {
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop, so analytics sees when this screen starts and
		// stops being visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	/**
	 * Runs on every resume, including the first one after onCreate and each return from a child
	 * screen, so a task is started each time rows remain.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		// Upload data that was stored while offline
		if (Utils.isNetworkAvailable(Support.this)) {
			// The stored row is passed as the task's only parameter. UpdateOfflineData uses it as
			// the request URL and empties the table once the server accepts it.
			if (bdbhelper.getTableCount("offlinedata") > 0) {
				updateOfflineData = new UpdateOfflineData(
						Support.this);
				updateOfflineData.execute(bdbhelper
						.getRow("offlinedata"));

			}
			if (bdbhelper.getTableCount("offlinepayment") > 0) {
				// Each field comes from its own getOfflinePaymentRow call. The mapping is orderId
				// to transaction id and purchaseTime to process time.
				String offlinepayment_package = bdbhelper
						.getOfflinePaymentRow(
								"offlinepayment")
						.getOfflinepayment_package();
				String offlinepayment_subscr_amount = bdbhelper
						.getOfflinePaymentRow(
								"offlinepayment")
						.getOfflinepayment_subscr_amount();
				String offlinepayment_amount = bdbhelper
						.getOfflinePaymentRow(
								"offlinepayment")
						.getOfflinepayment_amount();
				String offlinepayment_currency = bdbhelper
						.getOfflinePaymentRow(
								"offlinepayment")
						.getOfflinepayment_currency();
				String offlinepayment_transaction_id = bdbhelper
						.getOfflinePaymentRow(
								"offlinepayment")
						.getOfflinepayment_orderId();
				String offlinepayment_process_time = bdbhelper
						.getOfflinePaymentRow(
								"offlinepayment")
						.getOfflinepayment_purchaseTime();
				String offlinepayment_purchase_token = bdbhelper
						.getOfflinePaymentRow(
								"offlinepayment")
						.getOfflinepayment_purchaseToken();
				String offlinepayment_plan_id = bdbhelper
						.getOfflinePaymentRow(
								"offlinepayment")
						.getOfflinepayment_plan_id();
				// Arguments follow the constructor's positional order: package, subscription
				// amount, amount, currency, transaction id, process time, token, plan id, and then
				// the context.
				offlinePaymentToserver = new OfflinePaymentToserver(
						offlinepayment_package,
						offlinepayment_subscr_amount,
						offlinepayment_amount,
						offlinepayment_currency,
						offlinepayment_transaction_id,
						offlinepayment_process_time,
						offlinepayment_purchase_token,
						offlinepayment_plan_id, Support.this);
				offlinePaymentToserver.execute();
			}
			if (bdbhelper.getTableCount("offlinereward") > 0) {
				// The id and the row passed to execute come from two separate helper calls on the
				// same table.
				String id = bdbhelper
						.getOfflineRewardsId("offlinereward");
				updateOfflineRewardsData = new UpdateOfflineRewardsData(
						id, Support.this);
				updateOfflineRewardsData
						.execute(bdbhelper
								.getOfflineRewardsFirstRow("offlinereward"));
			}

			if (bdbhelper.getTableCount("refundsubscription") > 0) {
				String refundsubscription_id = bdbhelper
						.getrefundSubscriptionRow(
								"refundsubscription")
						.getRefundsubscription_id();
				String refundsubscription_purchase_token = bdbhelper
						.getrefundSubscriptionRow(
								"refundsubscription")
						.getRefundsubscription_purchase_token();
				String refundsubscription_transaction_id = bdbhelper
						.getrefundSubscriptionRow(
								"refundsubscription")
						.getRefundsubscription_transaction_id();
				String refundsubscription_refund_at = bdbhelper
						.getrefundSubscriptionRow(
								"refundsubscription")
						.getRefundsubscription_refund_at();
				String refundsubscription_refund_amount = bdbhelper
						.getrefundSubscriptionRow(
								"refundsubscription")
						.getRefundsubscription_refund_amount();
				String refundsubscription_currency = bdbhelper
						.getrefundSubscriptionRow(
								"refundsubscription")
						.getRefundsubscription_currency();

				// Arguments go in positional order: id, purchase token, transaction id, refund
				// time, refund amount, currency, and then the context.
				offlineRefundSubscriptiontoServer = new OfflineRefundSubscriptiontoServer(
						refundsubscription_id,
						refundsubscription_purchase_token,
						refundsubscription_transaction_id,
						refundsubscription_refund_at,
						refundsubscription_refund_amount,
						refundsubscription_currency, Support.this);
				offlineRefundSubscriptiontoServer.execute();
			}
		}
	}

}
