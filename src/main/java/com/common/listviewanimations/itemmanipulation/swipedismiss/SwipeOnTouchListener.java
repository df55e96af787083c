package com.common.listviewanimations.itemmanipulation.swipedismiss;

import android.view.View;

/**
 * Touch listener that also reports swipe state, so callers can tell swipes from other touches.
 */
public interface SwipeOnTouchListener extends View.OnTouchListener {

    /**
     * Whether the current view is being swiped or not.
     *
     * @return true if currently swiping
     */
    public boolean isSwiping();
}
