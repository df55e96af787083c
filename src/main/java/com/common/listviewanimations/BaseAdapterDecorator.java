/*
 * Wraps another BaseAdapter so that a subclass overrides only the calls it changes, while every
 * data, view and observer call goes straight to the wrapped adapter. The list given to
 * setAbsListView is stored here and passed down through a chain of wrappers. Because registration
 * and notifications both go to the innermost adapter, the whole chain shares one set of observers.
 */
package com.common.listviewanimations;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * A BaseAdapter that hands every call to the adapter it wraps, observers and notifications
 * included: notifying the wrapped adapter updates a list that shows this decorator.
 */
public abstract class BaseAdapterDecorator extends BaseAdapter implements ListViewSetter {

    /**
     * Every call is handed to this adapter. It is final, so a decorator always wraps the same
     * adapter, and protected, so subclasses can test its type or call it directly.
     */
    protected final BaseAdapter mDecoratedBaseAdapter;

    /**
     * Null until setAbsListView is called, and getAbsListView returns it as it is.
     */
    private AbsListView mListView;

    public BaseAdapterDecorator(BaseAdapter baseAdapter) {
        mDecoratedBaseAdapter = baseAdapter;
    }

    /**
     * Also passed on to a wrapped adapter that needs the list.
     */
    @Override
    public void setAbsListView(AbsListView listView) {
        mListView = listView;
        // Only a wrapped adapter that implements ListViewSetter gets the list, so a chain of
        // decorators passes it down one layer at a time.
        if (mDecoratedBaseAdapter instanceof ListViewSetter) {
            ((ListViewSetter) mDecoratedBaseAdapter).setAbsListView(listView);
        }
    }

    public AbsListView getAbsListView() {
        return mListView;
    }

    @Override
    public int getCount() {
        return mDecoratedBaseAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mDecoratedBaseAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mDecoratedBaseAdapter.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mDecoratedBaseAdapter.getView(position, convertView, parent);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mDecoratedBaseAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mDecoratedBaseAdapter.isEnabled(position);
    }

    @Override
    public int getItemViewType(int position) {
        return mDecoratedBaseAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mDecoratedBaseAdapter.getViewTypeCount();
    }

    @Override
    public boolean hasStableIds() {
        return mDecoratedBaseAdapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return mDecoratedBaseAdapter.isEmpty();
    }

    /**
     * The decorator keeps no observers of its own. Notifying here notifies the wrapped adapter's
     * observers, which include the list's once the list registers through registerDataSetObserver.
     */
    @Override
    public void notifyDataSetChanged() {
        mDecoratedBaseAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        mDecoratedBaseAdapter.notifyDataSetInvalidated();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mDecoratedBaseAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDecoratedBaseAdapter.unregisterDataSetObserver(observer);
    }
}
