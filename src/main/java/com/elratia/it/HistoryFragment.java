/*
 * Shows a two-tab history screen whose tabs swap one of two child fragments into the container in
 * its own layout. The layout is inflated only once and kept in parentView, so later calls to
 * onCreateView hand back the same view, and the screen-view hit is sent only that first time. Each
 * tab click replaces the shown fragment, restyles both buttons and records the choice in
 * tabs_switch. onResume reads tabs_switch to show the tab that was last chosen again, and onStart
 * and onStop report to Google Analytics using the activity captured at first inflation.
 */
package com.elratia.it;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elratia.it.googleanalytics.GoogleAnalyticsApp;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class HistoryFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view kept on the fragment instance, so it outlives a destroyed view hierarchy and is
     * reused instead of being inflated again.
     */
    private View parentView;


    TextView reward_tab_button, activity_tab_button;
    Activity activity;

    FragmentManager fragmentManager;
    RewardTabFragment rewardTabFragment;
    ActivityTabFragment activityTabFragment;

    /**
     * Tab to restore in onResume: "rewards" selects the reward tab and any other value selects the
     * activity tab.
     */
    private String tabs_switch = "rewards";


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ((HomeActivity) getActivity()).updateTitle("History");
        ((HomeActivity) getActivity()).manualcheckin_imageView.setVisibility(View.GONE);
        // A reused view is still attached to its old parent, and a View can have only one parent,
        // so it is detached before being returned.
        if (parentView != null) {
            ViewGroup parent = (ViewGroup) parentView.getParent();
            if (parent != null)
                parent.removeView(parentView);
        } else {
            // Saved here only, on first inflation; onStart and onStop read this field.
            activity = getActivity();
            parentView = inflater.inflate(R.layout.activity_history, container, false);
            Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(
                    GoogleAnalyticsApp.TrackerName.APP_TRACKER);
            t.setScreenName(getResources().getString(R.string.app_name) + "_History");
            t.send(new HitBuilders.AppViewBuilder().build());


            reward_tab_button = (TextView) parentView.findViewById(R.id.reward_tab_button);
            activity_tab_button = (TextView) parentView.findViewById(R.id.activity_tab_button);


            // This fragment's own manager is used, so the tabs live in R.id.container of this
            // layout and go with this fragment when it is left.
            fragmentManager = getChildFragmentManager();

            reward_tab_button.setOnClickListener(this);
            activity_tab_button.setOnClickListener(this);


            // Both tab fragments are created once and reused by every later replace, so each keeps
            // its own instance for the life of this fragment.
            rewardTabFragment = new RewardTabFragment();
            activityTabFragment = new ActivityTabFragment();


            // Shows the reward tab at first; onResume runs after this and replaces the container
            // again based on tabs_switch.
            fragmentManager.beginTransaction().replace(R.id.container, rewardTabFragment).commit();


        }

        return parentView;
    }

    @Override
    public void onClick(View view) {

        // The same listener is set on both tab buttons, so the clicked view's id decides which tab
        // to show.
        switch (view.getId()) {

            case R.id.reward_tab_button:

                tabs_switch = "rewards";
                // replace, not add, so the container holds only one tab fragment at a time.
                fragmentManager.beginTransaction().replace(R.id.container, rewardTabFragment).commit();

                // The selected tab gets a white background with light blue text, and the other
                // gets a green background with white text.
                reward_tab_button.setBackgroundResource(R.drawable.reward_tab_rectangle_solid_white);
                reward_tab_button.setTextColor(getActivity().getResources().getColor(R.color.LightBlue));
                activity_tab_button.setBackgroundResource(R.drawable.activity_tab_rectangle_solid_green);
                activity_tab_button.setTextColor(getActivity().getResources().getColor(R.color.white));

                break;

            case R.id.activity_tab_button:

                // Any value other than "rewards" makes onResume restore the activity tab.
                tabs_switch = "other";
                fragmentManager.beginTransaction().replace(R.id.container, activityTabFragment).commit();

                reward_tab_button.setBackgroundResource(R.drawable.reward_tab_rectangle_solid_green);
                reward_tab_button.setTextColor(getActivity().getResources().getColor(R.color.white));
                activity_tab_button.setBackgroundResource(R.drawable.activity_tab_rectangle_solid_white);
                activity_tab_button.setTextColor(getActivity().getResources().getColor(R.color.LightBlue));

                break;


        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Uses the activity saved in onCreateView, which the lifecycle runs before onStart.
        GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on first display and on every return, and sets both the fragment and the button
        // styles, so the screen always matches tabs_switch. For example, a user who picked the
        // activity tab and came back sees it again.
        if (tabs_switch.equals("rewards") || tabs_switch.equals("")) {

            fragmentManager.beginTransaction().replace(R.id.container, rewardTabFragment).commit();

            reward_tab_button.setBackgroundResource(R.drawable.reward_tab_rectangle_solid_white);
            reward_tab_button.setTextColor(getActivity().getResources().getColor(R.color.LightBlue));
            activity_tab_button.setBackgroundResource(R.drawable.activity_tab_rectangle_solid_green);
            activity_tab_button.setTextColor(getActivity().getResources().getColor(R.color.white));

        } else {

            fragmentManager.beginTransaction().replace(R.id.container, activityTabFragment).commit();

            reward_tab_button.setBackgroundResource(R.drawable.reward_tab_rectangle_solid_green);
            reward_tab_button.setTextColor(getActivity().getResources().getColor(R.color.white));
            activity_tab_button.setBackgroundResource(R.drawable.activity_tab_rectangle_solid_white);
            activity_tab_button.setTextColor(getActivity().getResources().getColor(R.color.LightBlue));
        }
    }


}
