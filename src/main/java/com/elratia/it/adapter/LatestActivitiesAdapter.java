/*
 * Binds a list of point-activity entries to rows showing the points, a description, a start date
 * and an icon chosen from the app's assets by the entry's source. Rows are recycled through a
 * ViewHolder kept in the row's tag, so each bind sets every view again. Two static helpers test
 * whether a time in milliseconds falls today or tomorrow.
 */
package com.elratia.it.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elratia.it.R;
import com.elratia.it.imageloader.ImageLoader;
import com.elratia.it.models.ActivityContentsModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class LatestActivitiesAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	ImageLoader imageLoader;
    /**
     * Replaced by the list passed to the constructor, which is kept as given rather than copied.
     */
    ArrayList<ActivityContentsModel> arrayListactivityContentsModel = new ArrayList<ActivityContentsModel>();
	public LatestActivitiesAdapter(Context context,LayoutInflater  inflater, ArrayList<ActivityContentsModel> arrayListactivityContentsModel) {
		this.context=context;
		this.inflater = inflater;
		this.arrayListactivityContentsModel=arrayListactivityContentsModel;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return arrayListactivityContentsModel.size();
	}
	@Override
	public Object getItem(int position) {
		return arrayListactivityContentsModel.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
    class ViewHolder {
        TextView text1,text2,text3;
        ImageView points_category_image;
    }
	/**
	 * Any exception while binding, such as a null field in the model, is printed and the row comes
	 * back bound only up to that point.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
        if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_rows_latest_activities, parent, false);
			holder.points_category_image= (ImageView) convertView.findViewById(R.id.points_category_image);
			holder.text1= (TextView) convertView.findViewById(R.id.text1);
			holder.text2= (TextView) convertView.findViewById(R.id.text2);
			holder.text3= (TextView) convertView.findViewById(R.id.text3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			ActivityContentsModel activityContentsModel=arrayListactivityContentsModel.get(position);
			// Points of type "debit" get a leading minus, so a debit of "25" shows as "-25"; an
			// empty point clears the text whatever its type.
			if(!activityContentsModel.getPoint().equals("")){
				if(activityContentsModel.getPoint_type().equals("debit")){
					holder.text1.setText("-" + activityContentsModel.getPoint());
				}
				else{
					holder.text1.setText(activityContentsModel.getPoint());
				}
			}
			else{
				holder.text1.setText("");
			}

            if(!activityContentsModel.getDescription().equals("")){
                holder.text2.setText(activityContentsModel.getDescription());}
            else{
                holder.text2.setText("");
            }
            if(!activityContentsModel.getFormatted_start_date().equals("")){
                holder.text3.setText(activityContentsModel.getFormatted_start_date());
            }
            else{
                holder.text3.setText("");
            }


            // An empty source clears the image that the recycled view already showed.
            if(!activityContentsModel.getSource().equals("")){
                holder.points_category_image.setImageBitmap(getBitmapFromAsset(activityContentsModel.getSource()));
            }
            else{
                holder.points_category_image.setImageDrawable(null);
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
	 * Moving today forward one day lets Calendar handle month and year ends, so the last day of a
	 * month is followed by the first of the next.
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
	 * Same lookup as ActivityTabAdapter but without the icon-name variants. The last matching
	 * source wins, and no match falls back to elratia.png.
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
}
