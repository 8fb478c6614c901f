/*
 * Binds a list of reward point entries to list rows, inflating one row layout per entry and
 * caching its views in a ViewHolder stored in the row's tag. Each row shows the point amount, a
 * description, a formatted start date, an icon loaded from assets by source, and a key/value
 * detail panel. setExpansionPosition records the chosen row and toggles its state. getView reads
 * that shared state on each bind to show or hide the panel and to pick the arrow icon. Helpers
 * convert between dp and pixels and compare timestamps with today and tomorrow.
 */
package com.elratia.it.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elratia.it.R;
import com.elratia.it.imageloader.ImageLoader;
import com.elratia.it.models.RewardTabContentsModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class RewardTabAdapter extends BaseAdapter {

	Context context;
	ImageLoader imageLoader;
	LayoutInflater inflater;
	/**
	 * Position of the row last tapped; -1 matches no position, so every row starts collapsed.
	 */
	int mPos = -1;
	/**
	 * Whether the row at mPos shows its details; a second tap on the same row hides them.
	 */
	boolean expanded;

	/**
	 * The constructor replaces this empty list with the caller's list by reference, so later
	 * changes to that list show up on the next getCount and getView.
	 */
	ArrayList<RewardTabContentsModel> arrayListRewardTabContentsModel = new ArrayList<RewardTabContentsModel>();

	public RewardTabAdapter(Context context, LayoutInflater inflater, ArrayList<RewardTabContentsModel> arrList) {
		this.context = context;
		this.inflater = inflater;
		arrayListRewardTabContentsModel = arrList;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return arrayListRewardTabContentsModel.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayListRewardTabContentsModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A null convertView means a fresh row; otherwise the holder saved in its tag is reused,
		// so every field below is set on each bind to clear values left by the entry the row last
		// showed.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_reward_tabs, parent, false);
			holder.points_category_image = (ImageView) convertView.findViewById(R.id.points_category_image);
			holder.text1 = (TextView) convertView.findViewById(R.id.text1);
			holder.text2 = (TextView) convertView.findViewById(R.id.text2);
			holder.text3 = (TextView) convertView.findViewById(R.id.text3);
			holder.details_layout = (LinearLayout) convertView.findViewById(R.id.details_layout);
			holder.details_textView = (TextView) convertView.findViewById(R.id.details_textView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {

			RewardTabContentsModel rewardTabContentsModel = arrayListRewardTabContentsModel.get(position);

			// A point of "25" with point_type "debit" reads "-25"; any other type shows "25"
			// unchanged.
			if (!rewardTabContentsModel.getPoint().equals("")) {
				if (rewardTabContentsModel.getPoint_type().equals("debit")) {
					holder.text1.setText("-" + rewardTabContentsModel.getPoint());
				} else {
					holder.text1.setText(rewardTabContentsModel.getPoint());
				}
			} else {
				holder.text1.setText("");
			}

			if (!rewardTabContentsModel.getDescription().equals("")) {
				holder.text2.setText(rewardTabContentsModel.getDescription());
			} else {
				holder.text2.setText("");
			}

			if (!rewardTabContentsModel.getFormatted_start_date().equals("")) {
				holder.text3.setText(rewardTabContentsModel.getFormatted_start_date());
			} else {
				holder.text3.setText("");
			}

			// Clearing the drawable for an empty source keeps a recycled row from showing the
			// previous entry's icon.
			if (!rewardTabContentsModel.getSource().equals("")) {
				holder.points_category_image.setImageBitmap(getBitmapFromAsset(rewardTabContentsModel.getSource()));
			} else {
				holder.points_category_image.setImageDrawable(null);
			}

			StringBuilder sb = new StringBuilder();
			sb.append("");
			// Keys and values are paired by index and joined by newlines, so keys [A, B] with
			// values [1, 2] give "A : 1\nB : 2"; the value list must be at least as long as the
			// key list.
			for (int i = 0; i < rewardTabContentsModel.getDetails_key().size(); i++) {
				if (i == 0)
					sb.append(rewardTabContentsModel.getDetails_key().get(i) + " : " + rewardTabContentsModel.getDetails_value().get(i));
				else
					sb.append("\n" + rewardTabContentsModel.getDetails_key().get(i) + " : " + rewardTabContentsModel.getDetails_value().get(i));
			}
			holder.details_textView.setText(sb);

			// The expanded row shows the panel while expanded holds, as set by the last tap, and the
			// arrow to match.
			if (position == mPos) {
				// A row with no details gets no arrow and no panel even when it is the chosen one.
				if (rewardTabContentsModel.getDetails_key().size() < 1) {
					holder.details_layout.setVisibility(View.GONE);
					holder.text2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else {
					if (expanded) {
						holder.details_layout.setVisibility(View.VISIBLE);
						Drawable img = context.getResources().getDrawable(R.drawable.down_arrow);
						// The down arrow is 9 by 6 dp and the side arrow 6 by 9 dp;
						// setCompoundDrawables needs bounds set beforehand, unlike the
						// IntrinsicBounds variant used for clearing.
						img.setBounds(0, 0, dpToPx(9), dpToPx(6));
						holder.text2.setCompoundDrawables(null, null, img, null);
					} else {
						holder.details_layout.setVisibility(View.GONE);
						Drawable img = context.getResources().getDrawable(R.drawable.next);
						img.setBounds(0, 0, dpToPx(6), dpToPx(9));
						holder.text2.setCompoundDrawables(null, null, img, null);
					}
				}
			} else {
				// Every row other than the chosen one is collapsed, so expanding a new row closes
				// the previous one.
				holder.details_layout.setVisibility(View.GONE);
				if (rewardTabContentsModel.getDetails_key().size() < 1) {
					holder.text2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else {
					Drawable img = context.getResources().getDrawable(R.drawable.next);
					img.setBounds(0, 0, dpToPx(6), dpToPx(9));
					holder.text2.setCompoundDrawables(null, null, img, null);
				}
			}

		} catch (Exception e) {
			// Any failure while binding, such as a missing detail value, is printed and the row is
			// returned as far as it was filled.
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		ImageView points_category_image;
		TextView text1, text2, text3, details_textView;
		LinearLayout details_layout;
	}

	/**
	 * Compares year, month and day of year in the default time zone, reading the current time on
	 * each call.
	 */
	public static boolean isDateToday(long date) {
		Calendar checkCal = Calendar.getInstance();
		checkCal.setTimeInMillis(date);

		Calendar today = Calendar.getInstance();

		return (checkCal.get(Calendar.YEAR) == today.get(Calendar.YEAR)) && (checkCal.get(Calendar.MONTH) == today.get(Calendar.MONTH))
				&& (checkCal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR));
	}

	public static boolean isDateTommorow(long date) {
		Calendar checkCal = Calendar.getInstance();
		checkCal.setTimeInMillis(date);

		// today moved forward by one day
		Calendar tomorrow = Calendar.getInstance();
		// Adding to DAY_OF_YEAR rolls over months and years, so on 31 December tomorrow is 1
		// January of the next year.
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);

		return (checkCal.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR)) && (checkCal.get(Calendar.MONTH) == tomorrow.get(Calendar.MONTH))
				&& (checkCal.get(Calendar.DAY_OF_YEAR) == tomorrow.get(Calendar.DAY_OF_YEAR));
	}

	private Bitmap getBitmapFromAsset(String strName) {
		AssetManager assetManager = context.getAssets();

		InputStream istr = null;
		// The arrays are parallel: the source at index i maps to the asset file name at the same
		// index, so array_image_names must be at least as long as array_source.
		String[] sourcetypes = context.getResources().getStringArray(R.array.array_source);
		String[] imageNames = context.getResources().getStringArray(R.array.array_image_names);
		String icon_name = "";
		try {
			// There is no break, so if a source appears more than once the last matching index
			// wins.
			for (int i = 0; i < sourcetypes.length; i++) {
				if (strName.equals(sourcetypes[i])) {
					icon_name = imageNames[i];
				}
			}
			// A source with no match falls back to elratia.png.
			if (icon_name.equals("")) {
				icon_name = calculateImageName("elratia.png");
			}
			if (icon_name.equalsIgnoreCase("process_beacon.png") || icon_name.equalsIgnoreCase("bonus.png")) {
				icon_name = calculateImageName(icon_name);
			}
			// If opening fails the exception is printed and istr stays null when passed to
			// decodeStream.
			istr = assetManager.open(icon_name);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(istr);
		try {
			// The stream is closed after decoding, whether or not decoding produced a bitmap.
			if (istr != null) istr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private String calculateImageName(String strImageName) {
		String strReturn = strImageName;
		if (!"elratia".equals("elratia")) {
			strReturn = strImageName.replace(".", String.format("_%s.", "elratia"));
		}
		return strReturn;
	}

	public void setExpansionPosition(int pos) {
		// Tapping a new row expands it; tapping the same row flips its state. From mPos -1,
		// tapping 3 sets expanded true, tapping 3 again sets it false, and tapping 5 then sets it
		// true with mPos 5.
		expanded = pos != mPos || !expanded;
		mPos = pos;
	}

	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Scales by densityDpi over the 160 dpi baseline; at 320 dpi, 9 dp gives 18 px.
		return Math.round(dp * (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
	}

	public int pxToDp(int px) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// The inverse of dpToPx, with rounding; at 480 dpi, 27 px gives 9 dp.
		return Math.round(px / (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
	}
}
