package com.elratia.it.slidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elratia.it.R;

/**
 * The slide menu of HomeActivity: a side panel over the screen, behind it a shade that closes the
 * menu when tapped. It shows the user's name and points (filled by HomeFragment from the profile,
 * which also hides its loading layer) and one row per section.
 */
public class ResideMenu extends FrameLayout {

	public TextView profile_name, my_points_value_text;
	public View progressBarList_layout_reside_menu;
	private LinearLayout layout_menu;

	public ResideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.reside_menu, this);
		profile_name = (TextView) findViewById(R.id.profile_name);
		my_points_value_text = (TextView) findViewById(R.id.my_points_value_text);
		progressBarList_layout_reside_menu = findViewById(R.id.progressBarList_layout_reside_menu);
		layout_menu = (LinearLayout) findViewById(R.id.reside_menu_items);
		findViewById(R.id.reside_menu_shade).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
			}
		});
	}

	public void addMenuItem(String title, OnClickListener listener) {
		TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.reside_menu_item, layout_menu, false);
		item.setText(title);
		item.setOnClickListener(listener);
		layout_menu.addView(item);
	}

	public void openMenu() {
		setVisibility(VISIBLE);
	}

	public void closeMenu() {
		setVisibility(GONE);
	}

	public boolean isOpened() {
		return getVisibility() == VISIBLE;
	}
}
