/*
 * Serves list rows from two string arrays read once in the constructor, pairing heading and text
 * by position and refilling recycled row views.
 */
package com.elratia.it.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elratia.it.R;

/**
 * The cards of the spend-points explanation, one per way to spend points, from the parallel
 * arrays spend_points_adapter_headings and spend_points_adapter_texts.
 */
public class SpendPointsAdapter extends BaseAdapter {
	LayoutInflater inflater;
	String[] headings, texts;

	public SpendPointsAdapter(Context context, LayoutInflater inflater) {
		this.inflater = inflater;
		headings = context.getResources().getStringArray(R.array.spend_points_adapter_headings);
		texts = context.getResources().getStringArray(R.array.spend_points_adapter_texts);
	}

	@Override
	public int getCount() {
		// The row count follows headings alone; texts needs at least as many entries, or getView
		// throws for the extra positions.
		return headings.length;
	}

	@Override
	public Object getItem(int position) {
		return headings[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null convertView is inflated; a recycled row is reused and both texts are
		// overwritten below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.spend_points_adapter_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.spend_points_adapter_heading)).setText(headings[position]);
		((TextView) convertView.findViewById(R.id.spend_points_adapter_text)).setText(texts[position]);
		return convertView;
	}
}
