/*
 * Lists fitness apps from the array_my_apps resource. Each position is paired with an icon in
 * mImageIds and a source key in array_my_apps_sources_from_server. A row gets a tick when its
 * source key matches, ignoring case, an entry in the connected-apps list given to the constructor.
 * Position 0 opens the first section and adds earn-points texts and a no-apps notice, and position
 * 3 opens the second. For row 0, getView calls check_no_apps_connected, which sets the shared
 * apps_connected_flag, and then reads it.
 */
package com.elratia.it.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elratia.it.R;
import com.elratia.it.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyAppsAdapter extends BaseAdapter {
	/**
	 * Twelve icons, read by the same position as the two resource lists, so the order of both
	 * arrays must match this order.
	 */
	private Integer[] mImageIds = {R.drawable.appicon_mapmyfitness, R.drawable.appicon_moves, R.drawable.appicon_runkeeper, R.drawable.appicon_fitbit, R.drawable.appicon_garmin, R.drawable.appicon_jawbone_up, 
			R.drawable.appicon_life_fitness, R.drawable.appicon_technogym, R.drawable.appicon_misfit, R.drawable.appicon_myzone, R.drawable.appicon_strava, R.drawable.appicon_swimtag};
	Context context;
	LayoutInflater inflater;
	List<String> list;
	List<String> app_source_list;
	ArrayList<String> array_connected_apps;
	ImageLoader imageLoader;
	/**
	 * Starts false and is set true by check_no_apps_connected once any source key matches a
	 * connected app; only row 0 reads it.
	 */
	boolean apps_connected_flag;

	public MyAppsAdapter(Context context, LayoutInflater inflater, ArrayList<String> array_connected_apps) {
		this.context = context;
		this.inflater = inflater;
		this.array_connected_apps = array_connected_apps;
		imageLoader = new ImageLoader(context);
		// A fixed-size list backed by the resource array; getCount returns its size.
		list = Arrays.asList(context.getResources().getStringArray(R.array.array_my_apps));
		app_source_list = Arrays.asList(context.getResources().getStringArray(R.array.array_my_apps_sources_from_server));
	}


	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row looks up its views once and stores them in a ViewHolder tag; a recycled row
		// reads them back from the tag.
		if (convertView == null) {
			viewHolder=new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_my_apps,
					parent, false);
			viewHolder.other_apps_imageView=(ImageView)convertView.findViewById(R.id.other_apps_imageView);
			viewHolder.tick_imageView=(ImageView)convertView.findViewById(R.id.tick_imageView);
			viewHolder.other_apps_title_textView=(TextView)convertView.findViewById(R.id.other_apps_title_textView);
			viewHolder.header1=(TextView)convertView.findViewById(R.id.header1);
			viewHolder.header2=(TextView)convertView.findViewById(R.id.header2);
			viewHolder.earn_points_textview=(TextView)convertView.findViewById(R.id.earn_points_textview);
			viewHolder.connect_to_earn_points_textview=(TextView)convertView.findViewById(R.id.connect_to_earn_points_textview);
			viewHolder.no_apps_connected_textview=(TextView)convertView.findViewById(R.id.no_apps_connected_textview);
			convertView.setTag(viewHolder);
		} else
			viewHolder=(ViewHolder) convertView.getTag();


		try {
			// Each visibility is set in both branches because a recycled row may last have shown a
			// different position.
			if(position==0)
			{   
				viewHolder.earn_points_textview.setVisibility(View.VISIBLE);
				viewHolder.connect_to_earn_points_textview.setVisibility(View.VISIBLE);
				check_no_apps_connected(array_connected_apps);
				if(!apps_connected_flag)
					viewHolder.no_apps_connected_textview.setVisibility(View.VISIBLE);
				else
					viewHolder.no_apps_connected_textview.setVisibility(View.GONE);

			}
			else
			{
				viewHolder.earn_points_textview.setVisibility(View.GONE);
				viewHolder.connect_to_earn_points_textview.setVisibility(View.GONE);
				viewHolder.no_apps_connected_textview.setVisibility(View.GONE);
			}
			// Positions 0 and 3 head the two sections: 0 takes top_apps and instant_connection,
			// and 3 takes all_apps and connect_via_website.
			if(position==0||position==3)
			{
				viewHolder.header1.setVisibility(View.VISIBLE);
				viewHolder.header2.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.header1.setVisibility(View.GONE);
				viewHolder.header2.setVisibility(View.GONE);
			}
			if(position==0){
				String headername_first=context.getResources().getString(R.string.top_apps);
				String headername_second=context.getResources().getString(R.string.instant_connection);
				viewHolder.header1.setText(headername_first);
				viewHolder.header2.setText(headername_second);
			}
			else if(position==3){
				String headername_first=context.getResources().getString(R.string.all_apps);
				String headername_second=context.getResources().getString(R.string.connect_via_website);
				viewHolder.header1.setText(headername_first);
				viewHolder.header2.setText(headername_second);
			}


			viewHolder.other_apps_title_textView.setText(list.get(position));
			// A position past mImageIds' twelve entries throws here. The catch below prints it,
			// and the row is returned with its tick as it was before.
			viewHolder.other_apps_imageView.setImageResource(mImageIds[position]);

			// The match uses the source key at this position, not the display title, and ignores
			// letter case.
			boolean isContaining=containsCaseInsensitive(app_source_list.get(position),  array_connected_apps);
			if (isContaining)
				viewHolder.tick_imageView.setVisibility(View.VISIBLE);
			else			
				viewHolder.tick_imageView.setVisibility(View.GONE);
		}
		catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	class ViewHolder{

		ImageView other_apps_imageView,tick_imageView;
		TextView other_apps_title_textView,header1,header2,earn_points_textview,connect_to_earn_points_textview,no_apps_connected_textview;
	}
	/**
	 * A linear scan that returns true at the first entry equal to name, ignoring case; an empty
	 * list gives false.
	 */
	public boolean containsCaseInsensitive(String name, List<String> names){
		for (String string : names){
			if (string.equalsIgnoreCase(name)){
				return true;
			}
		}
		return false;
	}
	/**
	 * Compares every source key with every connected app and sets apps_connected_flag on any
	 * match. It only ever sets the flag, so a later call that finds no match leaves an earlier
	 * true in place.
	 */
	public void check_no_apps_connected(List<String> array_connected_apps)
	{
		for(int i=0;i<app_source_list.size();i++)
		{
			String app=app_source_list.get(i);
			for (String string : array_connected_apps){
				if (string.equalsIgnoreCase(app)){

					 apps_connected_flag=true;		
				}
			}
		}
	}
}
