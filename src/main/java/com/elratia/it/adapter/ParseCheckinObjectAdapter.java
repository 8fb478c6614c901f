/*
 * Binds check-in visit objects to checkin_layout rows. The title is the linked venue's name, or
 * else the visit's own name. The subtitle, dwell thumb and streak icon come from the visit's
 * enter, exit, visitActivity and location fields. An open visit shows its running dwell time, a
 * visit with no enter time shows its distance from MCSService's last location, and a closed visit
 * shows an empty subtitle. For each open visit with an activity, the streak count is also taken
 * from MCSService.
 */
package com.elratia.it.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elratia.it.R;
import com.lanmevan.sojourn.MCSService;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.util.Date;
import java.util.List;

public class ParseCheckinObjectAdapter extends ArrayAdapter<ParseObject> {

	/**
	 * Holds the row last returned by getView; every call reassigns it.
	 */
	private View v;

	public ParseCheckinObjectAdapter(Context context,
									 int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public ParseCheckinObjectAdapter(Context context, int resource,
									 List<ParseObject> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		v = convertView;

		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.checkin_layout, null);
		}

		ParseObject visit = getItem(position);

		TextView title = (TextView) v
				.findViewById(R.id.titleText);
		TextView subtitleTextView = (TextView) v
				.findViewById(R.id.subtitleText);
		ImageView iconActivity = (ImageView) v.findViewById(R.id.iconActivity);
		TextView textActivity = (TextView) v.findViewById(R.id.textActivity);

		if (visit != null) {				
			// When the venueId pointer is set, the venue's name takes the place of the visit's own
			// name.
			ParseObject venue = visit.getParseObject("venueId");

			Object activity = visit.get("visitActivity");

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

			if (subtitleTextView != null) {
				String subtitle = "";

				ImageView iconDwell = (ImageView) v.findViewById(R.id.iconDwell);
				// A recycled row still shows the previous visit's icons and activity, so they are
				// cleared here; only an open visit sets them again below.
				iconDwell.setImageDrawable(null);
				iconActivity.setImageDrawable(null);
				iconActivity.setVisibility(View.GONE);
				textActivity.setVisibility(View.GONE);

				// A failure while parsing or looking anything up is printed, and the subtitle
				// keeps whatever it held at that point, which is "" if nothing was set yet.
				try {
					Object visitDate = visit.get("enter");

					if (visitDate != null)
					{
						Date entered = new Date(visit.get("enter").toString());

						// Only open visits, those with no exit, get a subtitle here; a closed
						// visit keeps the empty subtitle and the cleared icons.
						if (visit.get("exit") == null)
						{
							Date currentDate = new Date();
							// Milliseconds become whole minutes by truncation: entering at
							// 10:00:00 with now at 10:45:30 gives 2730000 ms, then 2730 s, then 45
							// mins.
							long lDwell = ((currentDate.getTime() - entered.getTime()) / 1000) / 60;				
							subtitle = String.format("%d mins", lDwell);

							if (activity != null)
							{
								iconActivity.setVisibility(View.VISIBLE);

								int iStreak = MCSService.sharedInstance().getVenueStreak(visit);

								// Each later check overwrites the earlier one, so the icon shows
								// the streak capped at day 5. A streak below 1 leaves the icon empty.
								if (iStreak >= 1) iconActivity.setImageResource(R.drawable.icon_streak_day_1);
								if (iStreak >= 2) iconActivity.setImageResource(R.drawable.icon_streak_day_2);
								if (iStreak >= 3) iconActivity.setImageResource(R.drawable.icon_streak_day_3);
								if (iStreak >= 4) iconActivity.setImageResource(R.drawable.icon_streak_day_4);
								if (iStreak >= 5) iconActivity.setImageResource(R.drawable.icon_streak_day_5);

								textActivity.setText(activity.toString());
								textActivity.setVisibility(View.VISIBLE);
							}

							// A thumbs up needs at least 30 minutes of dwell and an activity. 29
							// minutes with an activity, or any length without one, gets a thumbs
							// down.
							if (lDwell >= 30 && activity != null)
							{
								iconDwell.setImageResource(R.drawable.icon_thumbs_up);
							}
							else
							{
								iconDwell.setImageResource(R.drawable.icon_thumbs_down);
							}
						}
					}
					else
					{
						// With no enter time, the visit is shown by its distance from the
						// service's last recorded location.
						ParseGeoPoint point = visit.getParseGeoPoint("location");

						Location here = new Location("");
						here.setLatitude(point.getLatitude());
						here.setLongitude(point.getLongitude());

						float distance = here.distanceTo(MCSService.sharedInstance().getLocationSensor().lastLocation);

						// The distance in metres is rounded to the nearest whole number, so 123.6
						// shows "124m away".
						subtitle = String.format("%dm away", Math.round(distance));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				subtitleTextView.setText(subtitle);

			}
		}

		return v;
	}


}
