package com.elratia.it.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elratia.it.R;

/**
 * The Info rows from info_adapter_rows: Connect an app, My code, Key tag, Venue map. InfoFragment
 * acts on the row position, so the array keeps this order.
 */
public class InfoAdapter extends BaseAdapter {
	LayoutInflater inflater;
	String[] rows;

	public InfoAdapter(Context context, LayoutInflater inflater) {
		this.inflater = inflater;
		rows = context.getResources().getStringArray(R.array.info_adapter_rows);
	}

	@Override
	public int getCount() {
		return rows.length;
	}

	@Override
	public Object getItem(int position) {
		return rows[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.info_adapter_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.info_adapter_title)).setText(rows[position]);
		return convertView;
	}
}
