/*
 * Subclasses supply getView; this base holds the rows in mList and the Activity in mContext. Every
 * change through setList, addItem or addItems notifies the observers, so a list showing the
 * adapter redraws.
 */
package com.garbevan.box.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base adapter over an ArrayList. The list may still be null after the (Activity) constructor;
 * the adapter then counts no rows until setList or addItem gives it one.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {
	protected ArrayList<T> mList;
	protected Activity mContext;

	public ArrayListAdapter(Activity context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		if (mList == null) {
			return 0;
		}
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Called only for positions below getCount, which is 0 while mList is null.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an item's id changes when items are inserted before
		// it.
		return position;
	}

	/**
	 * The given list itself is kept, not a copy. Changes made to it elsewhere show only after a
	 * notifyDataSetChanged.
	 */
	public void setList(ArrayList<T> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public void addItem(T item) {
		if (mList == null) {
			mList = new ArrayList<T>();
		}
		mList.add(item);
		notifyDataSetChanged();
	}

	public void addItems(ArrayList<T> list) {
		if (mList == null) {
			mList = new ArrayList<T>();
		}
		// list must not be null, since addAll throws on null.
		mList.addAll(list);
		notifyDataSetChanged();
	}
}
