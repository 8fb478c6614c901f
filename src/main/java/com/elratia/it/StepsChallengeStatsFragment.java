/*
 * Shows the user's step-challenge stats for today or for all time, with the Today and All time
 * labels acting as an underlined toggle. Loading works by request and broadcast: loadHomePageData
 * asks MCSParseInterface for completed challenges and rank, and the numbers appear only when
 * broadcasts for the matching actions reach the receivers registered when the view is first built.
 * A load runs on resume when the network is up and the service is initialised, when the
 * initialised broadcast arrives, and on each toggle tap. Start switches to the challenge screen,
 * and the help icon opens a list dialog of tips.
 */
package com.elratia.it;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.MCS.MCSParseInterface;
import com.elratia.it.MCS.MCSParseLeaderboardResult;
import com.elratia.it.textviews.AutoScaleMonteseratBoldTextView;
import com.elratia.it.util.Utils;
import com.lanmevan.sojourn.MCSService;
import com.parse.ParseUser;

import java.util.Date;
import java.util.List;

public class StepsChallengeStatsFragment extends Fragment {

    private View parentView;
    private String orgId;
    ElratiaDataBaseHelperClass bdbhelper;
    DateFormat df;
    private TextView btn_start;
    private boolean loadToday;
    private TextView home_page_highest_leaderboard_position;
    private TextView home_page_steps;
    private TextView home_page_distance;
    private TextView home_page_challenges_completed;
    private TextView home_page_all_time_switch;
    private TextView home_page_today_switch;
    private ImageView help_imageView;
    private AutoScaleMonteseratBoldTextView points_textView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ((HomeActivity) getActivity()).updateTitle("Challenge Stats");
        ((HomeActivity) getActivity()).manualcheckin_imageView.setVisibility(View.GONE);
        ((HomeActivity) getActivity()).leaderboard_imageView.setVisibility(View.GONE);

        df = new DateFormat();

        // A retained view is detached and reused, so the listeners and receivers below are set up
        // only once per fragment instance.
        if (parentView != null) {
            ViewGroup viewGroup = (ViewGroup) parentView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(parentView);
            }
        } else {
            parentView = inflater.inflate(R.layout.fragment_steps_challenge_stats, container, false);

            bdbhelper = new ElratiaDataBaseHelperClass(getActivity());

            home_page_challenges_completed = (TextView) parentView.findViewById(R.id.home_page_challenges_completed);
            home_page_steps = (TextView) parentView.findViewById(R.id.home_page_steps);
            home_page_distance = (TextView) parentView.findViewById(R.id.home_page_distance);
            home_page_highest_leaderboard_position = (TextView) parentView.findViewById(R.id.home_page_highest_leaderboard_position_steps);
            home_page_all_time_switch = (TextView)parentView.findViewById(R.id.home_page_all_time_switch);
            home_page_today_switch = (TextView) parentView.findViewById(R.id.home_page_today_switch);
            btn_start = (TextView) parentView.findViewById(R.id.btn_start);

            btn_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((HomeActivity) getActivity()).changeFragment(new StepsChallengeFragment());
                }
            });

            // Today starts underlined to match the default of loadToday. Nothing is loaded here;
            // the first load waits for onResume or the initialised broadcast.
            home_page_today_switch.setPaintFlags(home_page_today_switch.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);
            loadToday = true; // default view: today's stats

            home_page_today_switch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping ORs the underline into the chosen label and sets the other label's
                    // flags to 0. That clears every paint flag on the other label, not just the
                    // underline.
                    home_page_today_switch.setPaintFlags(home_page_today_switch.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);
                    home_page_all_time_switch.setPaintFlags(0);
                    loadToday = true;
                    loadHomePageData();
                }
            });

            home_page_all_time_switch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    home_page_all_time_switch.setPaintFlags(home_page_all_time_switch.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);
                    home_page_today_switch.setPaintFlags(0);
                    loadToday = false;
                    loadHomePageData();
                }
            });

            if ("elratia".equals("wellcarrot")) {
                orgId = Utils.getOrgId(bdbhelper.getRow("userprofile"));
            }

            // The three receivers are created inline at registration, so this class keeps no
            // reference to them.
            LocalBroadcastManager lbc = LocalBroadcastManager.getInstance(parentView.getContext());
            lbc.registerReceiver(new CompletedChallengesReceiver(), new IntentFilter("STEPS_LEADERBOARD_SINGLE_DAY_STEPS"));
            lbc.registerReceiver(new ParseInitialisedReceiver(), new IntentFilter("SOJOURN_INITIALISED"));
            lbc.registerReceiver(new RankReceiver(), new IntentFilter("LEADERBOARD_RANK_INTENT_FILTER"));

            help_imageView = (ImageView) parentView.findViewById(R.id.auto_checkin_status_imageView);

            // The items array is final so that the adapter's getView can read each row's icon by
            // position.
            final VenuemapFragment.Item[] items = {
                    new VenuemapFragment.Item("Complete the 10min Step Challenge & see how you compare in the Leaderboards", R.drawable.icon_pin),
                    new VenuemapFragment.Item("The 10min Step Challenge only considers steps tracked direct from your phone, which makes it a fair challenge for all participants", R.drawable.icon_pin),
                    new VenuemapFragment.Item("It excludes any steps tracked by other apps & devices like Fitbit, Garmin Runkeeper etc., so take your phone with you when you do the challenge", R.drawable.icon_pin),
                    new VenuemapFragment.Item("You can change how you display in the Leaderboards by creating a Nickname under Edit Profile within the app Settings page", R.drawable.icon_pin)
            };

            // Each row reuses the platform's dialog item layout, and getView restyles the text
            // view inside it.
            ListAdapter adapter = new ArrayAdapter<VenuemapFragment.Item>(
                    parentView.getContext(),
                    android.R.layout.select_dialog_item,
                    android.R.id.text1,
                    items){
                public View getView(int position, View convertView, ViewGroup parent) {
                    // User super class to create the View
                    View v = super.getView(position, convertView, parent);
                    TextView tv = (TextView)v.findViewById(android.R.id.text1);

                    tv.setTextSize(14F);
                    tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);
                    // The padding is 5 dp converted to pixels and truncated. For example, at
                    // density 2.0, 5*2.0+0.8 = 10.8, which gives 10 px.
                    tv.setCompoundDrawablePadding((int) (5 * getResources().getDisplayMetrics().density + 0.8f));

                    return v;
                }
            };

            help_imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(parentView.getContext())
                            .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                // The tap handler is empty, so the tips are for reading only.
                                public void onClick(DialogInterface dialog, int item ) { }} )
                            .show();
                }
            });
        }

        return parentView;
    }

    private void loadHomePageData() {
        if (loadToday) {
            // Today covers the range from today's midnight to tomorrow's, and the rank is
            // requested for today's date formatted as yyyy-MM-dd.
            MCSParseInterface.getCompletedChallenges(Utils.getTodayMidnight(), Utils.getTomorrowMidnight(), ParseUser.getCurrentUser());
            MCSParseInterface.loadRank(orgId, "steps", String.format("%s", DateFormat.format("yyyy-MM-dd", new Date())));
        } else {
            // All time passes tomorrow's midnight with a null second bound, and a null date for
            // the rank.
            MCSParseInterface.getCompletedChallenges(Utils.getTomorrowMidnight(), null, ParseUser.getCurrentUser());
            MCSParseInterface.loadRank(orgId, "steps", null);
        }
    }

    private class ParseInitialisedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // This covers the case where the service finishes initialising after onResume has
                // skipped its load.
                loadHomePageData();
            }
        }
    }

    private class CompletedChallengesReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Each extra is turned into a string and then parsed, as an int for count and
                // steps and as a double for distance. A missing extra or unparsable text throws
                // here. For example, a count of "3" is shown as 3.
                home_page_challenges_completed.setText(String.format("%d", Integer.parseInt(intent.getSerializableExtra("STEPS_LEADERBOARD_QUERY_RESULT_COUNT").toString())));
                home_page_steps.setText(String.format("%d", Integer.parseInt(intent.getSerializableExtra("STEPS_LEADERBOARD_QUERY_RESULT_STEPS").toString())));
                home_page_distance.setText(String.format("%s m", Utils.df2.format(Double.parseDouble(intent.getSerializableExtra("STEPS_LEADERBOARD_QUERY_RESULT_DISTANCE").toString()))));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both conditions must hold. Otherwise the screen keeps its last numbers until the
        // initialised broadcast or a toggle tap triggers a load.
        if (Utils.isNetworkAvailable(getActivity()) && MCSService.sharedInstance().isParseInitialized()) {
            loadHomePageData();
        }
    }

    private class RankReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A missing or null extra leaves the rank label untouched.
                MCSParseLeaderboardResult queryResult = (MCSParseLeaderboardResult)intent.getSerializableExtra("STEPS_LEADERBOARD_QUERY_RESULT_LIST");

                if(queryResult != null) {
                    List<MCSParseInterface.LeaderboardItem> leaderboardArray = queryResult.getResults();

                    // The label is reset to "-" and then overwritten by every positive rank in
                    // list order, so the last positive rank stays. For example, ranks 0, 3 and 7
                    // show Utils.ordinal(7), and all zeros leave "-".
                    home_page_highest_leaderboard_position.setText("-");
                    for (MCSParseInterface.LeaderboardItem leaderboardItem : leaderboardArray) {
                        /* only items with a positive rank are shown */
                        if (leaderboardItem.getRank() > 0) {
                            home_page_highest_leaderboard_position.setText(Utils.ordinal(leaderboardItem.getRank()));
                        }
                    }
                }
            }
        }
    }
}
