package com.garbevan.box.pickerview;

/**
 * The on item selected listener interface.
 */
public interface OnItemSelectedListener {
    /**
     * Invoked when an item gets selected.
     *
     * @param index the item index
     */
    void onItemSelected(int index);
}
