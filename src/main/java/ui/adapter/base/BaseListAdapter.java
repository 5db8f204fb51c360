/*
 * Base for the list adapters. It keeps the context and the item list, treats a null list as empty,
 * returns null for items out of range and uses the position as the item id.
 */
package ui.adapter.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * base class adapter
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    public List<T> items;
    public Context context;

    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public String getStringById(int id) {
        return context.getString(id);
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // The bounds come from getCount(), so a subclass that overrides getCount also changes
        // which positions count as in range.
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable when the list changes.
        return position;
    }

}
