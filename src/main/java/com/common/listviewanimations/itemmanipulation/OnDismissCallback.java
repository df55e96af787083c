/*
 * Callback that receives the list view and the positions dismissed from it.
 */
package com.common.listviewanimations.itemmanipulation;

import android.widget.AbsListView;

public interface OnDismissCallback {
    public void onDismiss(AbsListView listView, int[] reverseSortedPositions);
}
