package com.telrovik.lightningapplib.pageradapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.telrovik.lightingapplib.MyLightsRoomView;

import java.util.ArrayList;

/**
 * Pages of the My Lights tab: page i is the i-th room view, which loads its room's lights each
 * time the pager puts it in place.
 */
public class MyLightsPagerAdapter extends PagerAdapter {

	private final ArrayList<MyLightsRoomView> views;

	public MyLightsPagerAdapter(Context context, ArrayList<MyLightsRoomView> views) {
		// The caller's list itself is kept; after changing it, call notifyDataSetChanged.
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		MyLightsRoomView view = views.get(position);
		// Room views are reused. destroyItem takes each one out of the container, so it has no
		// parent when added again.
		container.addView(view);
		view.refresh();
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's object is its view.
		return view == object;
	}
}
