/*
 * The same few views serve every page. instantiateItem attaches the view for position p modulo the
 * array length, and destroyItem leaves it where it is. notifyDataSetChanged redraws all the views,
 * so every page shows the new state.
 */
package com.garbevan.box.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages over a small array of views: position p shows views[p % views.length]. The count is
 * practically unbounded, so the pager can start in the middle and be swiped both ways.
 */
public class CalendarViewAdapter<V extends View> extends PagerAdapter {
	private V[] mViews;

	public CalendarViewAdapter(V[] views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key for each page is the view itself, as returned by instantiateItem.
		return view == object;
	}

	/**
	 * The view may still be attached for a position that is about to be dropped, so it is moved
	 * from its old place to the new one.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 views, position 1000 shows views[1], 1001 shows views[2] and 1002 shows views[0].
		V view = mViews[position % mViews.length];
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	/**
	 * Nothing is removed here: the same view may already serve another position, and
	 * instantiateItem moves it when it is needed again.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	/**
	 * The pages stay where they are, so the views are redrawn to show changed data.
	 */
	@Override
	public void notifyDataSetChanged() {
		for (V view : mViews) {
			view.invalidate();
		}
		super.notifyDataSetChanged();
	}
}
