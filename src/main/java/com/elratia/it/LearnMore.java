/*
 * Runs a six-page swipeable introduction, pairing each page's heading, caption and image by index
 * and handing them to a LearnMoreAdapter on a ViewPager. A page-change listener lights the dot for
 * the selected page. Using the shared fields selectedIndex, mPageEnd and callHappened, the same
 * listener detects a further swipe past the last page and then opens SigninSignupActivity. The
 * back key and GoBack also open that screen with a right-slide animation, while onStart and onStop
 * report the activity's visible lifetime to Google Analytics.
 */
package com.elratia.it;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.elratia.it.adapter.LearnMoreAdapter;
import com.elratia.it.googleanalytics.GoogleAnalyticsApp;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class LearnMore extends Activity {

    /**
     * Set by every scroll-state change while the last page is selected; onPageScrolled clears it
     * on every call, so it only survives until the next scroll report.
     */
    boolean mPageEnd;

    int selectedIndex;

    /**
     * caption, Heading and img_ids are parallel arrays where index i of each describes page i, so
     * all three must keep the same length, six, to match the six dot views.
     */
    String[] caption;
    String[] Heading;
    int[] img_ids;
    ImageView dot1, dot2, dot3, dot4,dot5,dot6;

    PagerAdapter adapter;

    ViewPager viewPager;

    /**
     * Set when a drag on the last page does not move the pager; reset when pages 0 to 4 are
     * selected, and together with mPageEnd it makes the screen close.
     */
    boolean callHappened;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this,SigninSignupActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.learn_more);

        //Get tracker.
        Tracker t = ((GoogleAnalyticsApp) getApplication()).
                getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

        // The screen name is the app name plus "_LearnMore", and one view hit is sent each time
        // the activity is created.
        t.setScreenName(getResources().getString(R.string.app_name) + "_LearnMore");
        t.send(new HitBuilders.AppViewBuilder().build());

        dot1 = (ImageView) findViewById(R.id.dot1);
        dot2 = (ImageView) findViewById(R.id.dot2);
        dot3 = (ImageView) findViewById(R.id.dot3);
        dot4 = (ImageView) findViewById(R.id.dot4);
        dot5 = (ImageView) findViewById(R.id.dot5);
        dot6 = (ImageView) findViewById(R.id.dot6);

        caption = new String[]{"Connect a tracking app or device and be rewarded for your daily steps and activity.","Earn points for your activity and spend them on cash vouchers from big name brands and retailers.","Earn credits to use on the Reward Wheel. Every spin is a chance to win – points, prizes and exclusive money can’t buy rewards.","Background tracking lets you check-in at facilities worldwide. If this causes high battery drain, then you can turn this feature off in Venue Map.","Want more points, credits and rewards? Upgrade to Premium+ to maximise your stridely experience.","Motivate your friends – earn extra points when they join with your referral code."};
        Heading = new String[]{"Track","Earn","Spin","Venues","Premium+","Motivate"};

        img_ids = new int[]{R.drawable.vpimg_a,R.drawable.vpimg_b,R.drawable.vpimg_c,R.drawable.vpimg_d,R.drawable.vpimg_e,R.drawable.vpimg_f};
        viewPager = (ViewPager) findViewById(R.id.pager);

        adapter = new LearnMoreAdapter(this, caption, img_ids,Heading,LearnMore.this);
        viewPager.setAdapter(adapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //when page is scrolled, this method is called
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Log.v("onPageScrolled-->",String.valueOf(position));
				// Trace on the last page, index 5: a drag fires onPageScrollStateChanged, which
				// sets mPageEnd; the pager cannot advance, so this reports position 5, equal to
				// selectedIndex, and sets callHappened. On release the next state change sets
				// mPageEnd again and, with callHappened true, leaves the screen. Dragging back
				// toward page 4 reports position 4 instead, so callHappened stays false.
				if(mPageEnd && (position == selectedIndex) && (!callHappened))
				{
					Log.d(getClass().getName(), "Okay");
					
					mPageEnd = false;
					callHappened = true;
				} else
				{
					// Clearing here means a state change only counts if the very next scroll
					// report is still at the selected page.
					mPageEnd = false;
				}
            }

            //when new fragment is selected, this method is called
            public void onPageSelected(int position) {
                // Position is current selected index
				selectedIndex = position;
				
				// Each branch lights only the selected page's dot and fades the other five; pages
				// 0 to 4 also reset both swipe-past flags, so coming back to the last page starts
				// detection over.
				if(position == 0)
				{
					dot1.setImageResource(R.drawable.dot);
					dot2.setImageResource(R.drawable.dotfade);
					dot3.setImageResource(R.drawable.dotfade);
					dot4.setImageResource(R.drawable.dotfade);
                    dot5.setImageResource(R.drawable.dotfade);
                    dot6.setImageResource(R.drawable.dotfade);
					
					mPageEnd = false;
					callHappened = false;
				}
				else if(position == 1)
				{
					dot1.setImageResource(R.drawable.dotfade);
					dot2.setImageResource(R.drawable.dot);
					dot3.setImageResource(R.drawable.dotfade);
					dot4.setImageResource(R.drawable.dotfade);
                    dot5.setImageResource(R.drawable.dotfade);
                    dot6.setImageResource(R.drawable.dotfade);

					
					mPageEnd = false;
					callHappened = false;
				}
				else if(position == 2)
				{
					dot1.setImageResource(R.drawable.dotfade);
					dot2.setImageResource(R.drawable.dotfade);
					dot3.setImageResource(R.drawable.dot);
					dot4.setImageResource(R.drawable.dotfade);
                    dot5.setImageResource(R.drawable.dotfade);
                    dot6.setImageResource(R.drawable.dotfade);
					
					mPageEnd = false;
					callHappened = false;
				}
                else if(position == 3)
                {
                    dot1.setImageResource(R.drawable.dotfade);
                    dot2.setImageResource(R.drawable.dotfade);
                    dot3.setImageResource(R.drawable.dotfade);
                    dot4.setImageResource(R.drawable.dot);
                    dot5.setImageResource(R.drawable.dotfade);
                    dot6.setImageResource(R.drawable.dotfade);

                    mPageEnd = false;
                    callHappened = false;
                }
                else if(position == 4)
                {
                    dot1.setImageResource(R.drawable.dotfade);
                    dot2.setImageResource(R.drawable.dotfade);
                    dot3.setImageResource(R.drawable.dotfade);
                    dot4.setImageResource(R.drawable.dotfade);
                    dot5.setImageResource(R.drawable.dot);
                    dot6.setImageResource(R.drawable.dotfade);

                    mPageEnd = false;
                    callHappened = false;
                }
				else
				{
                    // Reached for the last page; this branch leaves mPageEnd and callHappened
                    // unchanged so the over-swipe sequence there is not interrupted.
                    dot1.setImageResource(R.drawable.dotfade);
                    dot2.setImageResource(R.drawable.dotfade);
                    dot3.setImageResource(R.drawable.dotfade);
                    dot4.setImageResource(R.drawable.dotfade);
                    dot5.setImageResource(R.drawable.dotfade);
                    dot6.setImageResource(R.drawable.dot);
				}
            }

            //swiping past the last page opens the sign in screen
            public void onPageScrollStateChanged(int state) {
				// For six pages adapter.getCount() - 1 is 5, so the flag is raised on every state
				// change while the last page is selected.
				if(selectedIndex == adapter.getCount() - 1)
				{
					mPageEnd = true;
				}
				
				// Both flags are true only after the drag-and-release sequence traced in
				// onPageScrolled.
				if(mPageEnd && callHappened)
				{
					Intent intent = new Intent(LearnMore.this, SigninSignupActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
				}
            }
        });
    }

    //Method used for the back button to return to the sign in screen
    public void GoBack(View view)
    {
        // Its public single-View signature is the form a layout's android:onClick attribute calls;
        // it goes to the sign-in screen with the same right-slide as the back key.
        Intent intent = new Intent(this,SigninSignupActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so Google Analytics sees when this screen
        // becomes visible and hidden.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
