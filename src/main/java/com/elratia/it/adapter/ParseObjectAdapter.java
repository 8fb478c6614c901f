/*
 * Binds visit objects to visit_layout rows and titles each with the linked venue's name, or else
 * the visit's own name. getSubtitle builds the subtitle from the enter and exit fields. When there
 * is no enter time, it uses the distance to MCSService's last known location instead.
 */
package com.elratia.it.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elratia.it.R;
import com.lanmevan.sojourn.MCSService;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ParseObjectAdapter extends ArrayAdapter<ParseObject> {

	public ParseObjectAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public ParseObjectAdapter(Context context, int resource,
							  List<ParseObject> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		if (v == null) {	
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.visit_layout, null);
		}

		ParseObject visit = getItem(position);
		TextView title = (TextView) v.findViewById(R.id.titleText);
		TextView subtitle = (TextView) v.findViewById(R.id.subtitleText);

		if (visit != null) {				
			ParseObject venue = visit.getParseObject("venueId");

			if (title != null) {
				Object name = null;

				if (venue == null)
				{
					name = visit.get("name");
				}
				else
				{
					name = venue.get("name");
				}

				title.setText(name.toString());
			}

			if (subtitle != null) {
				subtitle.setText(getSubtitle(visit));
			}	
		}

		return v;
	}

	/**
	 * Chooses one of three texts: the running dwell for an open visit, the exit date and duration
	 * for a closed one, or the distance for one with no enter time. Since ret is assigned only at
	 * the end of each branch, any exception is printed and "" is returned.
	 */
	private String getSubtitle(ParseObject visit)
	{
		String ret = "";

		try {
			Object visitDate = visit.get("enter");

			if (visitDate != null)
			{
				Date entered = new Date(visit.get("enter").toString());

				if (visit.get("exit") == null)
				{
					Date now = new Date();
					// Truncated to whole minutes, so a visit entered 59 seconds ago shows "Current
					// Time: 0 mins".
					long lDwell = ((now.getTime()- entered.getTime()) / 1000) / 60;
					ret = String.format("Current Time: %d mins", lDwell);
				}
				else
				{

					Date exited = new Date(visit.get("exit").toString());
					// The duration also truncates: entering at 09:00:00 and exiting at 10:30:45
					// gives 5445 s, which is 90 mins.
					long lDwell = ((exited.getTime() - entered.getTime()) / 1000) / 60;
					// Only the exit date is printed, day first and zero padded.
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
					ret = String.format("Date: %s Duration: %dmins", sdf.format(exited), lDwell);
				}
			}
			else
			{
				ParseGeoPoint point = visit.getParseGeoPoint("location");

				Location here = new Location("");
				here.setLatitude(point.getLatitude());
				here.setLongitude(point.getLongitude());

				float distance = here.distanceTo(MCSService.sharedInstance().getLocationSensor().lastLocation);

				// Rounded to whole metres, so 123.6 m shows "124m away".
				ret = String.format("%dm away", Math.round(distance));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return ret;
	}


}
