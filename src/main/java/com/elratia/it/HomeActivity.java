package com.elratia.it;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elratia.it.adapter.HintAfterLoginAdapter;
import com.elratia.it.backgroundservice.BackgroundService;
import com.elratia.it.slidemenu.ResideMenu;
import com.elratia.it.util.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataType;

/**
 * The logged-in main screen: a header (title, menu, leaderboard and manual check-in buttons), the
 * slide menu with one row per section, and one content container for the section fragments. Its
 * id is home_content, apart from the R.id.container that HistoryFragment and ShopSelectionFragment
 * put their tabs into. It also holds the Google Fit client the
 * fragments read steps with, starts the background sync whose broadcast HomeFragment waits for,
 * and shows the help pages when Support asked for them.
 */
public class HomeActivity extends FragmentActivity {

	private static final String TAG = "GoogleFitHomeActivity";

	private ResideMenu resideMenu;
	TextView title_textView;
	public View manualcheckin_imageView, leaderboard_imageView;
	View hint_layout;
	public GoogleApiClient mClient;
	SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);
		Utils.SettingStatusBarColor(this);
		pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

		title_textView = (TextView) findViewById(R.id.home_title_textView);
		manualcheckin_imageView = findViewById(R.id.manualcheckin_imageView);
		leaderboard_imageView = findViewById(R.id.leaderboard_imageView);
		resideMenu = (ResideMenu) findViewById(R.id.reside_menu);

		findViewById(R.id.home_menu_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resideMenu.openMenu();
			}
		});
		leaderboard_imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeFragment(new LeaderboardsFragment());
			}
		});

		String[] items = getResources().getStringArray(R.array.home_menu_items);
		for (int i = 0; i < items.length; i++) {
			final int section = i;
			resideMenu.addMenuItem(items[i], new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resideMenu.closeMenu();
					changeFragment(sectionFragment(section));
				}
			});
		}

		buildFitnessClient();

		// The sync chain (rewards, activities, profile) ends with "elratia.sync.broadcast".
		if (Utils.isNetworkAvailable(this)) {
			Intent sync = new Intent(this, BackgroundService.class);
			sync.putExtra("sync_api", "sync");
			startService(sync);
		}

		if (savedInstanceState == null) {
			changeFragment(new HomeFragment());
		}
		showHint();
		// LocateActivity's History button asks for History once it has closed.
		LocalBroadcastManager.getInstance(this).registerReceiver(historyReceiver, new IntentFilter("NAVIGATE_TO_HISTORY_INTENT_FILTER"));
	}

	private final BroadcastReceiver historyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			navigationtoHistory();
		}
	};

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(historyReceiver);
		super.onDestroy();
	}

	/** Fragment for a menu row, in the order of the home_menu_items array. */
	private Fragment sectionFragment(int section) {
		switch (section) {
			case 1: return new HistoryFragment();
			case 2: return new ShopSelectionFragment();
			case 3: return new ChallengesFragment();
			case 4: return new InfoFragment();
			case 5: return new LeaderboardsFragment();
			case 6: return new StepsChallengeStatsFragment();
			case 7: return new MyAppsFragment();
			case 8: return new ReferFriendsFragment();
			case 9: return new SettingsFragment();
			default: return new HomeFragment();
		}
	}

	/**
	 * Shows the fragment in the content container. The leaderboard button is shown again; the
	 * fragments that do not want it hide it in their onCreateView.
	 */
	public void changeFragment(Fragment fragment) {
		leaderboard_imageView.setVisibility(View.VISIBLE);
		getSupportFragmentManager().beginTransaction().replace(R.id.home_content, fragment).commit();
	}

	public void updateTitle(String title) {
		title_textView.setText(title);
	}

	public ResideMenu getResideMenu() {
		return resideMenu;
	}

	public void navigationtoHistory() {
		changeFragment(new HistoryFragment());
	}

	public void navigationtoVenueMap() {
		changeFragment(new VenuemapFragment());
	}

	public void navigationtoMyApps() {
		changeFragment(new MyAppsFragment());
	}

	/**
	 * The client is always built, because SettingsFragment connects it when Google Fit is switched
	 * on; it connects here only when Google Fit is already on. Each connection subscribes to the
	 * step deltas, so Google Fit records the steps HomeFragment and the history tabs read.
	 */
	private void buildFitnessClient() {
		mClient = new GoogleApiClient.Builder(this)
				.addApi(Fitness.RECORDING_API)
				.addApi(Fitness.HISTORY_API)
				.addScope(Fitness.SCOPE_ACTIVITY_READ)
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
					@Override
					public void onConnected(Bundle bundle) {
						Log.i(TAG, "Connected");
						subscribe();
					}

					@Override
					public void onConnectionSuspended(int cause) {
						Log.i(TAG, "Connection suspended, cause " + cause);
					}
				})
				.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
					@Override
					public void onConnectionFailed(ConnectionResult result) {
						Log.i(TAG, "Connection failed: " + result);
					}
				})
				.build();
		if (pref.getBoolean("pref_enable_googlefit", false)) {
			mClient.connect();
		}
	}

	public void subscribe() {
		Fitness.RecordingApi.subscribe(mClient, DataType.TYPE_STEP_COUNT_DELTA)
				.setResultCallback(new ResultCallback<Status>() {
					@Override
					public void onResult(Status status) {
						Log.i(TAG, status.isSuccess() ? "Subscribed to step deltas" : "Step subscription failed: " + status);
					}
				});
	}

	/** The help pages Support's help button asks for, shown once per request. */
	private void showHint() {
		SharedPreferences hint_prefs = getSharedPreferences("hint_prefs", MODE_PRIVATE);
		if (!hint_prefs.getBoolean("show_hint", false)) {
			return;
		}
		hint_prefs.edit().putBoolean("show_hint", false).commit();
		hint_layout = findViewById(R.id.home_hint_layout);
		int[] images = {R.drawable.vpimg_a, R.drawable.vpimg_b, R.drawable.vpimg_c, R.drawable.vpimg_d};
		int[] center = {R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher};
		((ViewPager) findViewById(R.id.home_hint_pager)).setAdapter(new HintAfterLoginAdapter(this,
				getResources().getStringArray(R.array.home_hint_texts), images,
				getResources().getStringArray(R.array.home_hint_headings), center, this));
		hint_layout.setVisibility(View.VISIBLE);
		findViewById(R.id.home_hint_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hint_layout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (resideMenu.isOpened()) {
			resideMenu.closeMenu();
		} else if (hint_layout != null && hint_layout.getVisibility() == View.VISIBLE) {
			hint_layout.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
}
