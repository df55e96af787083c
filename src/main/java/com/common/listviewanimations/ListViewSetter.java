/*
 * Lets a component be given the AbsListView it works with.
 */
package com.common.listviewanimations;

import android.widget.AbsListView;

public interface ListViewSetter {
    public void setAbsListView(AbsListView absListView);
}
