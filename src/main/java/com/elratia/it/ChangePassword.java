/*
 * Lets a signed-in user change their account password from three input fields, each with a clear
 * button that shows only while it is useful. Open_ChangePwd checks the network and the input and
 * then calls implement_change_password_change_password, which shows a progress dialog and posts
 * the request through ApiDealAsync. The reply comes back through apiTypeListener, which closes
 * that dialog, empties the fields and saves new_password to preferences when the server reports
 * success. Separately, every onResume while online starts upload tasks for any rows waiting in
 * four local offline tables.
 */
package com.elratia.it;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.googleanalytics.GoogleAnalyticsApp;
import com.elratia.it.googleanalytics.GoogleAnalyticsApp.TrackerName;
import com.elratia.it.util.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ChangePassword extends Activity {

	EditText edt_old_password, edt_new_password, edt_repeat_password;
	Button chngoldpwd_clear, chngnewpwd_clear, chngrepeatpwd_clear;
	/**
	 * Local database helper, used only in onResume to find and read queued offline records.
	 */
	ElratiaDataBaseHelperClass bdbhelper;
	/**
	 * Created for each request in implement_change_password_change_password and cancelled by both
	 * listener callbacks. Those callbacks assume it already exists, which holds because the
	 * listener is handed to ApiDealAsync only after the dialog is built.
	 */
	private ProgressDialog pDialog;
	UpdateOfflineData updateOfflineData;
	OfflinePaymentToserver offlinePaymentToserver;
	UpdateOfflineRewardsData updateOfflineRewardsData;
	OfflineRefundSubscriptiontoServer offlineRefundSubscriptiontoServer;
	/**
	 * "MyPrefsFile" preferences: the request reads its auth token from "fb_token", and a
	 * successful change writes "user_password".
	 */
	SharedPreferences pref;
	SharedPreferences.Editor prefsEditor;
	TextView title_save, title_caption;
	String new_password; // as sent: the fields are cleared before the reply is read

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView; Android throws if it is
		// requested after content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_changepassword);

		bdbhelper = new ElratiaDataBaseHelperClass(this);

		// Sends one screen view per creation, named from app_name plus a fixed suffix.
		Tracker t = ((GoogleAnalyticsApp) this.getApplication())
				.getTracker(TrackerName.APP_TRACKER);
		t.setScreenName(getResources().getString(R.string.app_name)
				+ "_ChangePassword");
		t.send(new HitBuilders.AppViewBuilder().build());

		Utils.SettingStatusBarColor(this);

		title_save = (TextView) findViewById(R.id.title_save);
		title_caption = (TextView) findViewById(R.id.title_caption);
		edt_old_password = (EditText) findViewById(R.id.edt_old_password);
		edt_new_password = (EditText) findViewById(R.id.edt_new_password);
		edt_repeat_password = (EditText) findViewById(R.id.edt_repeat_password);
		chngoldpwd_clear = (Button) findViewById(R.id.chngoldpwd_clear);
		chngnewpwd_clear = (Button) findViewById(R.id.chngnewpwd_clear);
		chngrepeatpwd_clear = (Button) findViewById(R.id.chngrepeatpwd_clear);

		// The shared title bar's save control is hidden; this screen submits through
		// Open_ChangePwd instead.
		title_save.setVisibility(View.INVISIBLE);
		title_caption.setText("Change Password");

		// The font is loaded from assets once and applied to all three password fields.
		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"Montserrat-Regular_2.ttf");
		edt_old_password.setTypeface(typeFace);
		edt_new_password.setTypeface(typeFace);
		edt_repeat_password.setTypeface(typeFace);
		
		pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		prefsEditor = pref.edit();

		// The clear button shows only while the field has focus and holds text; losing focus
		// always hides it.
		edt_old_password.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == true) {
					if (edt_old_password.getText().length() > 0) {
						chngoldpwd_clear.setVisibility(View.VISIBLE);
					} else {
						chngoldpwd_clear.setVisibility(View.GONE);
					}
				} else if (hasFocus == false) {
					chngoldpwd_clear.setVisibility(View.GONE);
				}
			}
		});
		// Re-checks on every edit, so the button tracks the text. For example, ClearText sets "",
		// length becomes 0, and the button hides itself right after it is used.
		edt_old_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					chngoldpwd_clear.setVisibility(View.VISIBLE);
				} else {
					chngoldpwd_clear.setVisibility(View.GONE);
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

		// Same focus rule as the old-password field, applied to the new-password clear button.
		edt_new_password.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == true) {
					if (edt_new_password.getText().length() > 0) {
						chngnewpwd_clear.setVisibility(View.VISIBLE);
					} else {
						chngnewpwd_clear.setVisibility(View.GONE);
					}
				} else if (hasFocus == false) {
					chngnewpwd_clear.setVisibility(View.GONE);
				}
			}
		});
		edt_new_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					chngnewpwd_clear.setVisibility(View.VISIBLE);
				} else {
					chngnewpwd_clear.setVisibility(View.GONE);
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

		// Same focus rule, applied to the repeat field's clear button.
		edt_repeat_password
				.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus == true) {
							if (edt_repeat_password.getText().length() > 0) {
								chngrepeatpwd_clear.setVisibility(View.VISIBLE);
							} else {
								chngrepeatpwd_clear.setVisibility(View.GONE);
							}
						} else if (hasFocus == false) {
							chngrepeatpwd_clear.setVisibility(View.GONE);
						}
					}
				});
		// Same text rule: the repeat field's clear button is visible exactly when the field is
		// non-empty.
		edt_repeat_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					chngrepeatpwd_clear.setVisibility(View.VISIBLE);
				} else {
					chngrepeatpwd_clear.setVisibility(View.GONE);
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

		// Each clear button passes its own field's id to ClearText.
		chngoldpwd_clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ClearText(R.id.edt_old_password);
			}
		});
		chngnewpwd_clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ClearText(R.id.edt_new_password);
			}
		});
		chngrepeatpwd_clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ClearText(R.id.edt_repeat_password);
			}
		});
	}

	/**
	 * Maps a view id to its field and empties it; an unknown id does nothing. Emptying fires that
	 * field's TextWatcher, which hides the matching clear button.
	 */
	public void ClearText(int ids) {
		switch (ids) {
		case R.id.edt_old_password:
			edt_old_password.setText("");
			break;

		case R.id.edt_new_password:
			edt_new_password.setText("");
			break;

		case R.id.edt_repeat_password:
			edt_repeat_password.setText("");
			break;

		default:
			break;
		}
	}

	/**
	 * Checks run in order: network first, then all three fields non-blank after trim, then new and
	 * repeat equal. The request is sent only if all pass, and only one toast is shown per tap.
	 */
	public void Open_ChangePwd(View v) {
		boolean isOnline = Utils.isNetworkAvailable(ChangePassword.this);
		if (isOnline) {
			// The blank check trims, but the equality check below compares raw, case-sensitive
			// text. For example, "abc " and "abc" both pass here and then fail the match.
			if (edt_old_password.getText().toString().trim().equals("")
					|| edt_new_password.getText().toString().trim().equals("")
					|| edt_repeat_password.getText().toString().trim()
							.equals("")) {
				Toast.makeText(getApplicationContext(),
						"Please enter the required fields",
						Toast.LENGTH_SHORT).show();
			} else if (!edt_new_password.getText().toString()
					.equals(edt_repeat_password.getText().toString())) {
				Toast.makeText(getApplicationContext(),
						"New password and old password mismatch!",
						Toast.LENGTH_SHORT).show();
			} else {
				implement_change_password_change_password();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					"No internet access!",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Closes the screen with a slide-to-the-right animation.
	 */
	public void GoBack(View v) {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		finish();
	}

	public void Save_Data(View v) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Start and stop reports are paired so analytics can time how long this screen is visible.
	 */
	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		// On every return to the foreground while online, each of the four tables is checked on
		// its own, and a task starts for any table with rows. The order is offline data, payment,
		// reward, then refund.
		super.onResume();
		boolean isOnline = Utils.isNetworkAvailable(ChangePassword.this);
		if (isOnline) {
			int cnt3 = bdbhelper.getTableCount("offlinedata");
			if (cnt3 > 0) {
				updateOfflineData = new UpdateOfflineData(ChangePassword.this);
				// The task receives the row that getRow returns for "offlinedata".
				updateOfflineData.execute(bdbhelper.getRow("offlinedata"));
			}
			int cnt = bdbhelper.getTableCount("offlinepayment");
			if (cnt > 0) {
				// getOfflinePaymentRow is called once per field. Order id and purchase time are
				// passed as the transaction id and the process time, and the constructor's
				// argument order must match.
				String offlinepayment_package = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_package();
				String offlinepayment_subscr_amount = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_subscr_amount();
				String offlinepayment_amount = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_amount();
				String offlinepayment_currency = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_currency();
				String offlinepayment_transaction_id = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_orderId();
				String offlinepayment_process_time = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_purchaseTime();
				String offlinepayment_purchase_token = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_purchaseToken();
				String offlinepayment_plan_id = bdbhelper
						.getOfflinePaymentRow("offlinepayment")
						.getOfflinepayment_plan_id();
				offlinePaymentToserver = new OfflinePaymentToserver(
						offlinepayment_package,
						offlinepayment_subscr_amount, offlinepayment_amount,
						offlinepayment_currency,
						offlinepayment_transaction_id,
						offlinepayment_process_time,
						offlinepayment_purchase_token,
						offlinepayment_plan_id, ChangePassword.this);
				offlinePaymentToserver.execute();
			}
			int cnt2 = bdbhelper.getTableCount("offlinereward");
			if (cnt2 > 0) {
				// The reward task takes the row id in its constructor and the first row as its
				// execute argument.
				String id = bdbhelper.getOfflineRewardsId("offlinereward");
				updateOfflineRewardsData = new UpdateOfflineRewardsData(id,
						ChangePassword.this);
				updateOfflineRewardsData.execute(bdbhelper
						.getOfflineRewardsFirstRow("offlinereward"));
			}
			int cnt4 = bdbhelper.getTableCount("refundsubscription");
			if (cnt4 > 0) {
				// Each of the six refund fields comes from its own getrefundSubscriptionRow call,
				// passed in constructor order.
				String refundsubscription_id = bdbhelper
						.getrefundSubscriptionRow("refundsubscription")
						.getRefundsubscription_id();
				String refundsubscription_purchase_token = bdbhelper
						.getrefundSubscriptionRow("refundsubscription")
						.getRefundsubscription_purchase_token();
				String refundsubscription_transaction_id = bdbhelper
						.getrefundSubscriptionRow("refundsubscription")
						.getRefundsubscription_transaction_id();
				String refundsubscription_refund_at = bdbhelper
						.getrefundSubscriptionRow("refundsubscription")
						.getRefundsubscription_refund_at();
				String refundsubscription_refund_amount = bdbhelper
						.getrefundSubscriptionRow("refundsubscription")
						.getRefundsubscription_refund_amount();
				String refundsubscription_currency = bdbhelper
						.getrefundSubscriptionRow("refundsubscription")
						.getRefundsubscription_currency();

				offlineRefundSubscriptiontoServer = new OfflineRefundSubscriptiontoServer(
						refundsubscription_id,
						refundsubscription_purchase_token,
						refundsubscription_transaction_id,
						refundsubscription_refund_at,
						refundsubscription_refund_amount,
						refundsubscription_currency, ChangePassword.this);
				offlineRefundSubscriptiontoServer.execute();
			}
		}
	}

	/**
	 * Callbacks for the change-password request. Success parses the reply, while error only closes
	 * the dialog and asks the user to retry.
	 */
	ApiTypeListener apiTypeListener = new ApiTypeListener() {

		@Override
		public void success_change_password_change_password(
				String response_result) {
			super.success_change_password_change_password(response_result);
			try {
				if (pDialog.isShowing())
					pDialog.cancel();
				
				// The fields are emptied before parsing, so they are cleared even when the reply
				// cannot be read.
				edt_old_password.setText("");
				edt_new_password.setText("");
				edt_repeat_password.setText("");
				
				// Keeps the text from the first "{" to the last "}" inclusive. For example,
				// ok{"result":"{}"}\n becomes {"result":"{}"}. With no brace, indexOf returns -1,
				// substring throws, and the catch below handles it.
				String Jsonstring_substring = response_result.substring(
						response_result.toString().indexOf("{"),
						response_result.toString().lastIndexOf("}") + 1);
				// The "result" value is itself JSON text, so it is parsed a second time.
				String userdetail = new JSONObject(Jsonstring_substring)
						.getString("result");
				JSONObject result_json = new JSONObject(userdetail);
				// optString returns "" when "ar_status" is missing, so only an explicit "1" stores
				// the password.
				if (result_json.optString("ar_status").equals("1")) {
					prefsEditor.putString("user_password", new_password).commit();
				}

				// The server's message is shown whether or not the change succeeded.
				if (result_json.has("ar_message")) {
					String ar_message = result_json.getString("ar_message");
					Toast.makeText(getApplicationContext(), ar_message,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// Parse failures only print a stack trace; the dialog is already closed and
				// nothing is saved.
				e.printStackTrace();
			}
		}

		@Override
		public void error_change_password_change_password() {
			super.error_change_password_change_password();
			// On network failure the fields keep their text, so the user can tap again without
			// retyping.
			if (pDialog.isShowing())
				pDialog.cancel();
			Toast.makeText(getApplicationContext(),
					"Network problem, please try again",
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Builds and sends the POST request. An exception while setting it up is printed and no
	 * request is sent.
	 */
	public void implement_change_password_change_password() {
		try {
			// Transparent themed progress dialog
			pDialog = new ProgressDialog(ChangePassword.this,
					android.R.style.Theme_Translucent_NoTitleBar);
			pDialog.setCancelable(true); // Back press may dismiss the dialog
			pDialog.show();
			pDialog.setContentView(R.layout.custom_progressdialog); // Custom
																	// progress
																	// layout

			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

			// The fixed fields "update"="password" and method "update.profile.settings" select the
			// password change. The auth token falls back to "" when "fb_token" is absent.
			postParameters.add(new BasicNameValuePair("update", "password"));
			postParameters.add(new BasicNameValuePair("auth_token", pref
					.getString("fb_token", "")));
			postParameters.add(new BasicNameValuePair("method",
					"update.profile.settings"));

			postParameters.add(new BasicNameValuePair("current_password",
					edt_old_password.getText().toString()));
			// Kept in a field so the success callback can store exactly the value that was sent.
			new_password = edt_new_password.getText().toString();
			postParameters.add(new BasicNameValuePair("password",
					new_password));
			postParameters.add(new BasicNameValuePair("password2",
					edt_repeat_password.getText().toString()));

			// The action-type string and apiTypeListener travel with the request, and the reply
			// arrives in one of the listener's two callbacks.
			ApiDealAsync mAuthTask = new ApiDealAsync(ChangePassword.this,
					"https://core.service.example/services/api/rest/json/?idf_app=APP_ID_PLACEHOLDER&idf_platform=android&",
					postParameters, "post", apiTypeListener,
					"api_action_type_change_password_change_password",
					null);
			mAuthTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
