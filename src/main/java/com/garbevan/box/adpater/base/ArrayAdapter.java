/*
 * Adapts a caller's list for list views: counts and items are read straight from the shared list,
 * and add and remove change that same list.
 */
package com.garbevan.box.adpater.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base adapter over a List that it keeps by reference: callers may change that list in place and
 * then call notifyDataSetChanged. add and remove do not notify; the callers do it once afterwards.
 */
public abstract class ArrayAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mItems;

	public ArrayAdapter(Context context, List<T> items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so an item's id shifts when an earlier item is removed.
		return position;
	}

	public T get(int position) {
		return mItems.get(position);
	}

	public void add(T item) {
		mItems.add(item);
	}

	public T remove(int position) {
		return mItems.remove(position);
	}
}
