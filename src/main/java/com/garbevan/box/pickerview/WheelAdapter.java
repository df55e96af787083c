package com.garbevan.box.pickerview;

/**
 * The Interface WheelAdapter.
 *
 * @param <T> the object
 */
public interface WheelAdapter<T> {
    /**
     * Count of list item in WheelView.
     *
     * @return the item count
     */
    int getItemsCount();

    /**
     * Get an item.
     *
     * @param index item's position
     * @return the drawed item
     */
    T getItem(int index);

    /**
     * Get position of item in WheelView.
     *
     * @param item the object
     * @return the item position
     */
    int indexOf(T item);
}
