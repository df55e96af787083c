/*
 * Callback for when the item at a list position is expanded or collapsed.
 */
package com.common.listviewanimations.itemmanipulation;

public interface ExpandCollapseListener {
    public void onItemExpanded(int position);
    public void onItemCollapsed(int position);
}
