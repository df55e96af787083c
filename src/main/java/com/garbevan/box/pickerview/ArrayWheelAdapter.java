/*
 * Feeds a WheelView from a list held by reference; indexOf uses equals and returns -1 for an item
 * that is not in the list.
 */
package com.garbevan.box.pickerview;

import java.util.ArrayList;

/**
 * The items of a list, in list order.
 */
public class ArrayWheelAdapter<T> implements WheelAdapter<T> {
	private ArrayList<T> mItems;

	public ArrayWheelAdapter(ArrayList<T> items) {
		mItems = items;
	}

	@Override
	public int getItemsCount() {
		return mItems.size();
	}

	@Override
	public T getItem(int index) {
		return mItems.get(index);
	}

	@Override
	public int indexOf(T item) {
		return mItems.indexOf(item);
	}
}
