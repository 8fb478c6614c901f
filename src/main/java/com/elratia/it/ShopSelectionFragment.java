/*
 * Hosts a two-tab shop screen, swapping a rewards list and a brand list into R.id.container
 * through this fragment's child manager. Both child fragments are created once along with the view
 * and reused on every swap. onClick changes the shown tab and records it in tabs_switch. onResume
 * reads tabs_switch to restore the same tab and its button styling each time the fragment returns.
 */
package com.elratia.it;

import android.app.Activity;
import android.graphics.Color;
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

public class ShopSelectionFragment extends Fragment implements View.OnClickListener {

    private View parentView;
    /**
     * Captured once with the first view so onStart and onStop can report to analytics;
     * onCreateView always runs before onStart, so it is set by then.
     */
    Activity activity;

    FragmentManager fragmentManager;
    RewardsShopFragment rewardsShopFragment;
    BrandSelectionFragment brandSelectionFragment;

    TextView reward_shop_tab_button,brand_shop_tab_button;
    /**
     * Holds the selected tab as "rewards" or "brands". It starts as "rewards", so the first resume
     * shows the rewards tab.
     */
    private String tabs_switch="rewards";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ((HomeActivity) getActivity()).updateTitle("Shop");
        ((HomeActivity) getActivity()).manualcheckin_imageView.setVisibility(View.GONE);

        // On return, the cached view is detached from its previous container before reuse, while
        // the tab fragments and listeners from the first call stay in place.
        if (parentView != null) {
            ViewGroup parent = (ViewGroup) parentView.getParent();
            if (parent != null) parent.removeView(parentView);
        } else {
            activity = getActivity();
            parentView = inflater.inflate(R.layout.activity_shop_selection, container, false);

            Tracker t = ((GoogleAnalyticsApp)getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
            t.setScreenName(getResources().getString(R.string.app_name) + "_Shop");
            t.send(new HitBuilders.AppViewBuilder().build());

            //Initialise tabs button
            reward_shop_tab_button=(TextView)parentView.findViewById(R.id.reward_shop_tab_button);
            brand_shop_tab_button=(TextView)parentView.findViewById(R.id.brand_shop_tab_button);

            // This fragment's own manager is used, so the tabs live in R.id.container of this
            // layout and go with this fragment when it is left.
            fragmentManager = getChildFragmentManager();
            reward_shop_tab_button.setOnClickListener(this);
            brand_shop_tab_button.setOnClickListener(this);
            // These single instances are reused by every replace, so each tab keeps the same
            // fragment object across switches.
            rewardsShopFragment=new RewardsShopFragment();
            brandSelectionFragment=new BrandSelectionFragment();


        }
        return parentView;
    }

    @Override
    public void onClick(View view) {
        // Only the two tab buttons use this listener. Each case records the tab, swaps the
        // container content and restyles both buttons: the selected one gets the solid background
        // with white text, the other the white background with #fc5718 text.
        switch (view.getId()){
            case R.id.reward_shop_tab_button:
                tabs_switch="rewards";
                fragmentManager.beginTransaction().replace(R.id.container, rewardsShopFragment).commit();
                reward_shop_tab_button.setBackgroundResource(R.drawable.reward_shop_tab_rectangle_solid_orange);
                reward_shop_tab_button.setTextColor(getActivity().getResources().getColor(R.color.white));

                brand_shop_tab_button.setBackgroundResource(R.drawable.brand_shop_tab_rectangle_solid_white);
                brand_shop_tab_button.setTextColor(Color.parseColor("#fc5718"));
                break;

            case R.id.brand_shop_tab_button:
                tabs_switch="brands";
                fragmentManager.beginTransaction().replace(R.id.container, brandSelectionFragment).commit();
                reward_shop_tab_button.setBackgroundResource(R.drawable.reward_shop_tab_rectangle_solid_white);
                reward_shop_tab_button.setTextColor(Color.parseColor("#fc5718"));
                brand_shop_tab_button.setBackgroundResource(R.drawable.brand_shop_tab_rectangle_solid_orange);
                brand_shop_tab_button.setTextColor(getActivity().getResources().getColor(R.color.white));
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Uses the stored activity rather than getActivity, paired with reportActivityStop in
        // onStop.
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


        // An empty value counts as the rewards tab, and any other value, not only "brands",
        // selects the brand tab.
        if(tabs_switch.equals("rewards") || tabs_switch.equals("")){
            // The replace runs on the first display as well as on every return, so the container
            // always holds the tab that tabs_switch names.
            fragmentManager.beginTransaction().replace(R.id.container, rewardsShopFragment).commit();
            fragmentManager.beginTransaction().replace(R.id.container, rewardsShopFragment).commit();
            reward_shop_tab_button.setBackgroundResource(R.drawable.reward_shop_tab_rectangle_solid_orange);
            reward_shop_tab_button.setTextColor(getActivity().getResources().getColor(R.color.white));
            brand_shop_tab_button.setBackgroundResource(R.drawable.brand_shop_tab_rectangle_solid_white);
            brand_shop_tab_button.setTextColor(Color.parseColor("#fc5718"));
        }else{
            fragmentManager.beginTransaction().replace(R.id.container, brandSelectionFragment).commit();
            fragmentManager.beginTransaction().replace(R.id.container, brandSelectionFragment).commit();
            reward_shop_tab_button.setBackgroundResource(R.drawable.reward_shop_tab_rectangle_solid_white);
            reward_shop_tab_button.setTextColor(Color.parseColor("#fc5718"));
            brand_shop_tab_button.setBackgroundResource(R.drawable.brand_shop_tab_rectangle_solid_orange);
            brand_shop_tab_button.setTextColor(getActivity().getResources().getColor(R.color.white));

        }
    }
}
