/*
 * Pages a learn-more carousel, where each page inflates fragment_screen_learnmore and fills its
 * heading, caption and image from the three arrays at the page's position. The page count comes
 * from img_ids, so captions and Heading must be at least as long. instantiateItem adds each page
 * to the container and destroyItem removes it. The page view itself is the key the pager compares
 * in isViewFromObject.
 */
package com.elratia.it.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elratia.it.R;
import com.elratia.it.util.Utils;

public class LearnMoreAdapter extends PagerAdapter {
	int[] img_ids;
	LayoutInflater inflater;
	Context context;
	String[] captions;
	Activity activity;
	String[] Heading;


	public LearnMoreAdapter(Context context, String[] captions, int[] images_ids, String[] Heading , Activity activity) {
		this.context = context;
		this.activity = activity;
		this.captions = captions;
		this.img_ids = images_ids;
		this.Heading = Heading;

	}

	@Override
	public int getCount() {
		return img_ids.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key is the page view, and its root must be a RelativeLayout for this cast and the
		// one in destroyItem to succeed.
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.fragment_screen_learnmore,
				container, false);
		TextView txt_hintlearnmore = (TextView) itemView
				.findViewById(R.id.txt_hintlearnmore);
		TextView txt_headinglearnmore = (TextView) itemView
				.findViewById(R.id.txt_headinglearnmore);
		View statusBarBackground = itemView.findViewById(R.id.statusBarBackground);
		// On API 19 and up, the page's statusBarBackground view is shown and tinted through Utils;
		// on older versions it keeps the visibility set in its layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			statusBarBackground
			.setVisibility(View.VISIBLE);
			Utils.setStatusBarColor(statusBarBackground,context.getResources().getColor(R.color.TransparentBlack6) , activity);
		}
		txt_hintlearnmore.setText(captions[position]);
		txt_headinglearnmore.setText(Heading[position]);
		ImageView img_learnmore = (ImageView) itemView.findViewById(R.id.img_learnmore);
		img_learnmore.setImageResource(img_ids[position]);
		// The page must be attached here because inflate was called with attachToRoot false.
		container.addView(itemView);

		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((RelativeLayout) object);

	}



}
