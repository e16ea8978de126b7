/*
 * Holds the items for a list and leaves the rows to subclasses: createView builds a row and
 * bindView writes one item into it.
 */
package com.sydalio.daijia.alliance.ui.control;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a fixed list of items. Views are created only when none is recycled.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private List<T> items = new ArrayList<>();

    public void setItems(List<T> items) {
        // Null becomes an empty list. Otherwise the caller's list itself is kept, so later changes
        // to it appear only after notifyDataSetChanged.
        this.items = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    protected abstract View createView(T item);

    protected abstract void bindView(View view, T item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row may have been built for another item, so createView must leave the
            // item's data to bindView.
            convertView = createView(items.get(position));
        }
        bindView(convertView, items.get(position));
        return convertView;
    }
}
