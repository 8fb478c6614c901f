/*
 * Shows a step, distance or streak leaderboard inside HomeActivity. btn_Switch cycles through the
 * three, and two tabs pick today or all-time. Each change clears the views and calls
 * MCSParseInterface.loadLeaderboard. Results come back as local broadcasts: one receiver fills the
 * list and the other fills the user's own rank row. The inflated view is kept in parentView and
 * reused when the fragment's view is rebuilt, so setup runs once per instance while the receivers
 * are registered on each onCreateView. The streak board ignores the today/all-time choice.
 */
package com.elratia.it;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;
import com.elratia.it.MCS.MCSParseInterface;
import com.elratia.it.MCS.MCSParseLeaderboardResult;
import com.elratia.it.adapter.LeaderboardAdapter;
import com.elratia.it.util.Constants;
import com.elratia.it.util.Utils;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.Date;
import java.util.List;

public class LeaderboardsFragment extends Fragment {

    List<MCSParseInterface.LeaderboardItem> leaderboardArray;
    LeaderboardAdapter leaderboardAdapter;
    ListView leaderboardList;
    TextView myPosition;
    TextView myName;
    TextView myValue;
    TextView headerLabel;
    TextView btn_Switch;
    TextView today_tab_button;
    TextView all_time_tab_button;
    /**
     * True filters the board to today's date; false asks for all-time results.
     */
    boolean displayToday = true;
    DateFormat df;
    SharedPreferences pref;
    Activity activity;
    ElratiaDataBaseHelperClass bdbhelper;
    String orgId;
    /**
     * Shown in the user's own row; "???" unless the signed-in user has a nickname.
     */
    String nickname;

    // 0 = steps, 1 = distance, 2 = streak

    private int displayLeaderboard = -1;




    /**
     * Built once and reused on later onCreateView calls, so views and listeners survive view
     * recreation.
     */
    private View parentView;
    /**
     * Final, so the same instances that are registered can later be unregistered.
     */
    private final BroadcastReceiver leaderboardReceiver = new LeaderboardReceiver();
    private final BroadcastReceiver leaderboardRankReceiver = new LeaderboardRankReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){

        ((HomeActivity)getActivity()).updateTitle("10 min Step Leaders");
        ((HomeActivity)getActivity()).manualcheckin_imageView.setVisibility(View.GONE);
        ((HomeActivity)getActivity()).leaderboard_imageView.setVisibility(View.GONE);
        df = new android.text.format.DateFormat();


        // A reused view may still be attached to the old container; it is detached first, because
        // a View can have only one parent and adding it again would throw.
        if(parentView!=null){
            ViewGroup parent = (ViewGroup) parentView.getParent();
            if(parent != null)
                parent.removeView(parentView);

        }else{
            activity = getActivity();
            parentView = inflater.inflate(R.layout.fragment_leaderboards, container, false);
            myPosition  = (TextView) parentView.findViewById(R.id.myPosition);
            myName = (TextView) parentView.findViewById(R.id.myName);
            myValue = (TextView) parentView.findViewById(R.id.mySteps);
            headerLabel = (TextView) parentView.findViewById(R.id.headerLabel);
            btn_Switch = (TextView) parentView.findViewById(R.id.btn_switch);
            btn_Switch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    incrementDisplay();
                }
            });

            today_tab_button=(TextView)parentView.findViewById(R.id.today_tab_button);
            all_time_tab_button=(TextView)parentView.findViewById(R.id.all_time_tab_button);

            leaderboardList= (ListView) parentView.findViewById(R.id.listLeaderboard);

            bdbhelper  = new ElratiaDataBaseHelperClass(activity);

            nickname = "???";
            try {
                ParseUser user = ParseUser.getCurrentUser();
                if (user != null) {
                    // Loads the user's fields if they have not been loaded yet, so "nickname" can
                    // be read; a ParseException keeps the placeholder.
                    user.fetchIfNeeded();
                    Object nicknameValue = user.get("nickname");
                    if (nicknameValue != null) {
                        nickname = nicknameValue.toString();
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // orgId is set only for "wellcarrot"; for "elratia" it stays null and is passed as such
            // to loadLeaderboard.
            switch(Constants.APP_CODE_NAME){
                case "elratia":
                    break;
                case "wellcarrot":
                    orgId = Utils.getOrgId(bdbhelper.getRow("userprofile"));
                    break;
            }


            today_tab_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the tab that is already active does nothing; otherwise the tab
                    // colours swap and the current board reloads for today.
                    if(!displayToday){
                        today_tab_button.setBackgroundResource(R.drawable.reward_tab_rectangle_solid_white);
                        today_tab_button.setTextColor(getActivity().getResources().getColor(R.color.LightBlue));
                        all_time_tab_button.setBackgroundResource(R.drawable.activity_tab_rectangle_solid_green);
                        all_time_tab_button.setTextColor(getActivity().getResources().getColor(R.color.white));
                        displayToday = true;
                        switchHandler();
                    }
                }

            });

            all_time_tab_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors the today tab: it acts only when switching away from today, then
                    // reloads the board without a date.
                    if(displayToday){
                        all_time_tab_button.setBackgroundResource(R.drawable.activity_tab_rectangle_solid_white);
                        all_time_tab_button.setTextColor(getActivity().getResources().getColor(R.color.LightBlue));
                        today_tab_button.setBackgroundResource(R.drawable.reward_tab_rectangle_solid_green);
                        today_tab_button.setTextColor(getActivity().getResources().getColor(R.color.white));
                        displayToday = false;
                        switchHandler();

                    }
                }

            });


        }


        // Both receivers read the same extra key. One fills the list, the other the user's own
        // rank row. onDestroyView unregisters them.
        LocalBroadcastManager lbc = LocalBroadcastManager.getInstance(parentView.getContext());
        // Registered on every onCreateView, even when parentView is reused, which matches the
        // unregister in each onDestroyView.
        lbc.registerReceiver(leaderboardReceiver, new IntentFilter("LEADERBOARD_INTENT_FILTER"));
        lbc.registerReceiver(leaderboardRankReceiver, new IntentFilter("LEADERBOARD_RANK_INTENT_FILTER"));

        ImageView imageViewBackground = (ImageView) parentView.findViewById(R.id.iv_background);
        imageViewBackground.setBackgroundColor(getContext().getResources().getColor(R.color.colored_bg));
        imageViewBackground.setImageResource(R.drawable.step_counter_background);
        // The background image is dimmed to 40% opacity over the coloured background.
        imageViewBackground.setAlpha(0.4F);

        pref = getContext().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        // displayLeaderboard is set to -1, so the call here selects steps (0), as the title says.
        displayLeaderboard = -1;
        incrementDisplay();



        return parentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager lbc = LocalBroadcastManager.getInstance(parentView.getContext());
        lbc.unregisterReceiver(leaderboardReceiver);
        lbc.unregisterReceiver(leaderboardRankReceiver);
    }

    /**
     * Blanks the user's row but keeps the nickname, and empties the shown list in place:
     * leaderboardArray is the list the adapter holds, so clearing it and notifying empties the
     * ListView. Both checks are null before the first result arrives.
     */
    private void clearTables() {
        myPosition.setText("");
        myName.setText(nickname);
        myValue.setText("");

        if (leaderboardArray != null) {
            leaderboardArray.clear();
        }
        if (leaderboardAdapter != null){
            leaderboardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Cycles 0 → 1 → 2 → 0; from 2 it wraps to 0, and from the initial -1 it steps to 0.
     */
    private void incrementDisplay() {
        if (displayLeaderboard == 2) {
            displayLeaderboard = 0;
        } else {
            this.displayLeaderboard++;
        }
        switchHandler();
    }

    /**
     * Clears the old rows, then sets the title and column label and asks for the board that
     * displayLeaderboard and displayToday select. Results arrive later through the receivers, not
     * as a return value.
     */
    private void switchHandler() {

        clearTables();

        switch(displayLeaderboard) {

            case 0:
                ((HomeActivity) getActivity()).updateTitle("10 min Step Leaders");
                headerLabel.setText("Steps");
                // Today's date as year-month-day text limits the query to today; null asks for
                // all-time.
                if (displayToday)
                    MCSParseInterface.loadLeaderboard(orgId, "steps", String.format("%s", df.format("yyyy-MM-dd", new Date())));
                else
                    MCSParseInterface.loadLeaderboard(orgId, "steps", null);
                break;
            case 1:
                ((HomeActivity) getActivity()).updateTitle("10 min Distance Leaders");
                headerLabel.setText("Distance (m)");
                if (displayToday)
                    MCSParseInterface.loadLeaderboard(orgId, "distance", String.format("%s", df.format("yyyy-MM-dd", new Date())));
                else
                    MCSParseInterface.loadLeaderboard(orgId, "distance", null);
                break;
            case 2:
                ((HomeActivity) getActivity()).updateTitle("10 min Streak Leaders");
                headerLabel.setText("Streak");
                // Streak always passes a null date, whichever tab is active.
                MCSParseInterface.loadLeaderboard(orgId, "streak",null);
                break;
        }
    }

    private class LeaderboardReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                // The result list is the same serialized type for every board kind.
                MCSParseLeaderboardResult queryResult = (MCSParseLeaderboardResult) intent.getSerializableExtra("STEPS_LEADERBOARD_QUERY_RESULT_LIST");
                myName.setText(nickname);
                if(queryResult != null){
                    // A new adapter is built for each broadcast and replaces the previous one on
                    // the ListView.
                    leaderboardArray= queryResult.getResults();

                    leaderboardAdapter = new LeaderboardAdapter(context, R.layout.leaderboard_layout, leaderboardArray);
                    leaderboardList.setAdapter(leaderboardAdapter);
                    leaderboardAdapter.notifyDataSetChanged();
                }


            }


        }

    }

    private class LeaderboardRankReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                MCSParseLeaderboardResult queryResult = (MCSParseLeaderboardResult) intent.getSerializableExtra("STEPS_LEADERBOARD_QUERY_RESULT_LIST");
                myName.setText(nickname);
                if (queryResult != null) {
                    // Kept apart from leaderboardArray, which stays the list's own.
                    List<MCSParseInterface.LeaderboardItem> rankArray = queryResult.getResults();
                    // Each item overwrites the same two fields, so the last item's rank and value
                    // stay shown; an empty list leaves the fields blank after clearTables.
                    for (MCSParseInterface.LeaderboardItem item : rankArray) {
                        myPosition.setText(String.format("%d", item.getRank()));
                        myValue.setText(String.format("%d", item.getValue()));
                    }
                }
            }
        }
    }
}
