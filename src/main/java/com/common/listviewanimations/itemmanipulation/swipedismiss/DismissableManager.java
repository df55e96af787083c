package com.common.listviewanimations.itemmanipulation.swipedismiss;

/**
 * Decides per item id and position whether a dismiss gesture takes effect.
 */
public interface DismissableManager {
    /**
     * Determine whether the item at position <code>position</code> is dismissable. Return <code>false</code> to ignore
     * the dismiss gesture.
     *
     * @param id id of the item
     * @param position position to determine if item is dismissable at
     * @return false to ignore the dismiss
     */
    public boolean isDismissable(long id, int position);
}
