/*
 * Supplies pager pages, each inflated from one layout and filled with a caption, a heading, an
 * image and a center image taken at the page's index. The page count comes from img_ids, so the
 * other three arrays need at least as many entries. The page's root view is both what
 * instantiateItem returns and the key the pager passes back to isViewFromObject and destroyItem.
 */
package com.elratia.it.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elratia.it.R;

public class HintAfterLoginAdapter extends PagerAdapter {
	Context context;
	String[] captions,Heading;
	Activity activity;
	LayoutInflater inflater;
	int[] img_ids,center_img;
	public HintAfterLoginAdapter(Context context,String[] texts,int[] imagesids,String[] head,int[] center_img,Activity activity) {

		this.context = context;
		this.activity = activity;
		captions = texts;
		img_ids = imagesids;
		Heading = head;
		this.center_img = center_img;

	}

	@Override
	public int getCount() {
		return img_ids.length;
	}

	/**
	 * This cast and the one in destroyItem need the layout's root view to be a RelativeLayout.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == (RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The inflater is looked up again for every page.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.fragment_screen_hint_after_login,
				container, false);

		TextView txt_hintlearnmore = (TextView) itemView
				.findViewById(R.id.txt_hintlearnmore);

		TextView txt_headinglearnmore = (TextView) itemView
				.findViewById(R.id.txt_headinglearnmore);


		txt_hintlearnmore.setText(captions[position]);
		txt_headinglearnmore.setText(Heading[position]);
		ImageView img_learnmore = (ImageView) itemView
				.findViewById(R.id.img_learnmore);

		img_learnmore.setImageResource(img_ids[position]);

		ImageView img_center = (ImageView) itemView
				.findViewById(R.id.img_center);
		img_center.setImageResource(center_img[position]);

		if("elratia".equals("feelgood") || "elratia".equals("cssc"))
		{
			img_center.getLayoutParams().height=RelativeLayout.LayoutParams.MATCH_PARENT;
			img_center.getLayoutParams().width=RelativeLayout.LayoutParams.MATCH_PARENT;
		}
		// The pager expects instantiateItem to add the page to the container itself before
		// returning its key.
		container.addView(itemView);

		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((RelativeLayout) object);

	}

}
