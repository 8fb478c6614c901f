/*
 * Binds a list of activity entries to rows showing a description, a start date, an icon looked up
 * in the app's assets from the entry's source, and a details panel built from parallel key and
 * value lists. At most one row, the one at mPos, can show its details: setExpansionPosition moves
 * or toggles that choice, and getView reads it on each bind so the panel and arrow follow it. The
 * static helpers test whether a time falls today or tomorrow, and two more convert between dp and
 * px.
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
import com.elratia.it.models.ActivityTabContentsModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class ActivityTabAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	/**
	 * Row whose details may be open; -1 means no row has been chosen.
	 */
	int mPos = -1;
	/**
	 * Whether the row at mPos shows its details; a second tap on the same row hides them.
	 */
	boolean expanded;
    /**
     * Replaced by the list passed to the constructor, which is kept as given, so later changes to
     * that list show on the next bind.
     */
    ArrayList<ActivityTabContentsModel> arrayListactivityTabContentsModel = new ArrayList<ActivityTabContentsModel>();
	public ActivityTabAdapter(Context context,LayoutInflater  inflater, ArrayList<ActivityTabContentsModel> arrayListactivityTabContentsModel) {
		this.context=context;
		this.inflater = inflater;
		this.arrayListactivityTabContentsModel=arrayListactivityTabContentsModel;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return arrayListactivityTabContentsModel.size();
	}
	@Override
	public Object getItem(int position) {
		return arrayListactivityTabContentsModel.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
    /**
     * Holds a row's views so that a recycled row skips the findViewById lookups; it is stored as
     * the row's tag.
     */
    class ViewHolder {
        TextView text2,text3,details_textView;
        ImageView points_category_image;
        LinearLayout details_layout;
    }
	/**
	 * Reuses convertView when given, otherwise inflates a row and stores its holder. Every branch
	 * below sets each view, because a recycled row still shows what its previous entry put there.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
        if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_activity_tabs, parent, false);
			holder.points_category_image= (ImageView) convertView.findViewById(R.id.points_category_image);
			holder.text2= (TextView) convertView.findViewById(R.id.text2);
			holder.text3= (TextView) convertView.findViewById(R.id.text3);
            holder.details_layout= (LinearLayout) convertView.findViewById(R.id.details_layout);
            holder.details_textView= (TextView) convertView.findViewById(R.id.details_textView);
            convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any exception while binding, for example from a null field in the model, is printed and
		// the row is returned bound only up to that point.
		try {
			ActivityTabContentsModel activityTabContentsModel=arrayListactivityTabContentsModel.get(position);


            if(!activityTabContentsModel.getDescription().equals("")){
                holder.text2.setText(activityTabContentsModel.getDescription());}
            else{
                holder.text2.setText("");
            }
            if(!activityTabContentsModel.getFormatted_start_date().equals("")) {
                holder.text3.setText(activityTabContentsModel.getFormatted_start_date());
            }
            else{
                holder.text3.setText("");
            }

            // An empty source clears the image that the recycled view already showed.
            if(!activityTabContentsModel.getSource().equals("")) {
                holder.points_category_image.setImageBitmap(getBitmapFromAsset(activityTabContentsModel.getSource()));
            }
            else{
                holder.points_category_image.setImageDrawable(null);
            }

            StringBuilder stringBuilderDetails = new StringBuilder();
            stringBuilderDetails.append("");
            // Keys and values pair by index: keys [A, B] with values [1, 2] give "A : 1" and "B :
            // 2" on two lines. A values list shorter than the keys list throws into the catch.
            for(int i = 0; i < activityTabContentsModel.getDetails_key().size(); i++)
            {
                if(i==0)
                    stringBuilderDetails.append(activityTabContentsModel.getDetails_key().get(i) + " : " + activityTabContentsModel.getDetails_value().get(i));
                else
                    stringBuilderDetails.append("\n" + activityTabContentsModel.getDetails_key().get(i) + " : " + activityTabContentsModel.getDetails_value().get(i));
            }
            holder.details_textView.setText(stringBuilderDetails);

            // The open state comes from expanded, set when the row was tapped, so binding the row
            // again keeps it as it is.
            if(position == mPos) {
                // An entry with no details never shows the panel or an arrow, even when its row is
                // the chosen one.
                if (activityTabContentsModel.getDetails_key().size() < 1) {
                    holder.details_layout.setVisibility(View.GONE);
                    holder.text2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    if (expanded) {
                        holder.details_layout.setVisibility(View.VISIBLE);
                        Drawable img = context.getResources().getDrawable( R.drawable.down_arrow);
                        // setCompoundDrawables needs explicit bounds: the down arrow is 9 by 6 dp
                        // and the next arrow 6 by 9 dp.
                        img.setBounds(0, 0, dpToPx(9), dpToPx(6));
                        holder.text2.setCompoundDrawables(null, null, img, null);
                    } else {
                        holder.details_layout.setVisibility(View.GONE);
                        Drawable img = context.getResources().getDrawable( R.drawable.next);
                        img.setBounds(0, 0, dpToPx(6), dpToPx(9));
                        holder.text2.setCompoundDrawables(null, null, img, null);
                    }
                }
            } else {
                // Every row other than mPos is shown closed, with the next arrow only when it has
                // details.
                holder.details_layout.setVisibility(View.GONE);
                if (activityTabContentsModel.getDetails_key().size() < 1) {
                    holder.text2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    Drawable img = context.getResources().getDrawable( R.drawable.next);
                    img.setBounds(0, 0, dpToPx(6), dpToPx(9));
                    holder.text2.setCompoundDrawables(null, null, img, null);
                }
            }
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	/**
	 * Compares year, month and day of year in the default time zone.
	 */
	public static boolean isDateToday(long dateInMillis){
		Calendar checkCal = Calendar.getInstance();
		checkCal.setTimeInMillis(dateInMillis);

		Calendar today = Calendar.getInstance();

		return checkCal.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
				checkCal.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
				checkCal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
	}
	/**
	 * Adding one day lets Calendar roll over months and years, so on the last day of a year this
	 * matches the first day of the next.
	 */
	public static boolean isDateTommorow(long dateInMillis) {
		Calendar checkCal = Calendar.getInstance();
		checkCal.setTimeInMillis(dateInMillis);

		Calendar today = Calendar.getInstance();
		today.add(Calendar.DAY_OF_YEAR, 1);
		return checkCal.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
				checkCal.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
				checkCal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * array_source and array_image_names are parallel. The last matching source wins, and an
	 * unmatched source falls back to elratia.png.
	 */
	private Bitmap getBitmapFromAsset(String strName)
	{
		//get assets
		AssetManager assetManager = context.getAssets();
		//store the input stream
		InputStream istr = null;
		//map the point source type to its image
		//get the array of point source types
		String[] sourcetypes = context.getResources().getStringArray(R.array.array_source);
		//get the array of point source images
		String[] imageNames = context.getResources().getStringArray(R.array.array_image_names);
		// Stays empty when no source matches, which selects the default image below.
		String icon_name="";
		try {
			for(int i=0;i<sourcetypes.length;i++){
				if(strName.equals(sourcetypes[i])){
					icon_name=imageNames[i];
				}
			}
			//fall back to the default image
			if(icon_name.equals("")){
				icon_name = "elratia.png";
			}
			//these icons have app-specific variants
			if(icon_name.equalsIgnoreCase("process_beacon.png") || icon_name.equalsIgnoreCase("bonus.png"))
			{
				icon_name = calculateImageName(icon_name);
			}
			//open file of icon name
			istr = assetManager.open(icon_name);
		}

		catch (IOException e) {
			e.printStackTrace();
		}
		//return image
		Bitmap bitmap = BitmapFactory.decodeStream(istr);
		// Closed only after decoding, because decodeStream reads from the open stream.
		try {
			if (istr != null) istr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * Both literals are equal, so the condition is always false and the name is returned
	 * unchanged. If the replace ran, "bonus.png" would become "bonus_elratia.png".
	 */
	private String calculateImageName(String strImageName)
	{
		if(!"elratia".equals("elratia"))
		{
			strImageName = strImageName.replace(".",  String.format("_%s.", "elratia"));
		}
		return strImageName;
	}
    /**
     * Tapping the chosen row flips expanded, and tapping any other row opens it. From mPos -1, a
     * tap on row 3 opens it, another tap on 3 closes it, and a tap on 5 then opens 5. Rows change
     * only when getView runs again.
     */
    public void setExpansionPosition(int pos) {
        expanded = pos != mPos || !expanded;
        mPos = pos;
    }
    /**
     * Scales by densityDpi / 160 and rounds: at 480 dpi, 9 dp is 27 px and 6 dp is 18 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT * dp);
    }

    /**
     * Inverse of dpToPx: at 480 dpi, 27 px is 9 dp. Both round, so a value need not survive a
     * round trip exactly.
     */
    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(px / (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }
}
