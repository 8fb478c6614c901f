/*
 * Binds leaderboard entries to rows of leaderboard_layout, reusing a recycled row when the list
 * passes one in, and fills each row with the entry's rank, nickname and value.
 */
package com.elratia.it.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elratia.it.MCS.MCSParseInterface;
import com.elratia.it.R;

import java.util.List;

public class LeaderboardAdapter extends ArrayAdapter<MCSParseInterface.LeaderboardItem> {

    /**
     * Holds the row last returned by getView; every call overwrites it, so it carries nothing from
     * one row to the next.
     */
    private View v;

    public LeaderboardAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public LeaderboardAdapter(Context context, int resource, List<MCSParseInterface.LeaderboardItem> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        v = convertView;

        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            // Inflated with no parent, so the row's root layout params are not resolved against
            // the list.
            v = vi.inflate(R.layout.leaderboard_layout, null);
        }

        MCSParseInterface.LeaderboardItem leaderboardItem = getItem(position);

        TextView leaderboardPosition = (TextView) v.findViewById(R.id.leaderboardPosition);
        TextView leaderboardName = (TextView) v.findViewById(R.id.leaderboardNickname);
        TextView leaderboardValue = (TextView) v.findViewById(R.id.leaderboardValue);

        // A negative rank marks a gap row: the position shows "...", and name and value are
        // blank.
        if (leaderboardItem.getRank() < 0) {
            leaderboardPosition.setText("...");
            leaderboardName.setText("");
            leaderboardValue.setText("");
        } else {
            // Rank and value are printed as plain whole numbers; a rank of 7 shows "7".
            leaderboardPosition.setText(String.format("%d", leaderboardItem.getRank()));

            // A nickname that is the text "null", in any letter case, is shown as "???".
            if(leaderboardItem.getNickname().equalsIgnoreCase("null"))
                leaderboardName.setText("???");
            else
                leaderboardName.setText(leaderboardItem.getNickname());
            leaderboardValue.setText(String.format("%d", leaderboardItem.getValue()));

        }

        return v;
    }
}
