/*
 * Feeds a WheelView with a run of integers computed on the fly, so no list is stored.
 */
package com.garbevan.box.pickerview;

/**
 * The whole numbers from min to max; item i is min + i.
 */
public class NumericWheelAdapter implements WheelAdapter<Integer> {
	private int mMinValue;
	private int mMaxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		mMinValue = minValue;
		mMaxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// Both ends are included: 0 to 59 gives 60 items.
		return mMaxValue - mMinValue + 1;
	}

	@Override
	public Integer getItem(int index) {
		return mMinValue + index;
	}

	@Override
	public int indexOf(Integer item) {
		// Inverse of getItem: with min 1, item 5 gives index 4.
		return item - mMinValue;
	}
}
