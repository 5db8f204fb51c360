package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapters extending GenericListAdapter give the item layout in the constructor
 * and provide bindView to bind the view holder to the item in a position.
 * @param <T> entity for a single item in a list view
 */
public abstract class GenericListAdapter<T> extends BaseAdapter {

    public List<T> items;
    public Context context;
    public final int layoutRes;

    public GenericListAdapter(Context context, List<T> items, int layoutRes) {
        this.context = context;
        LayoutInflater.from(context);
        this.items = items;
        this.layoutRes = layoutRes;
    }

    /**
     * Hands convertView, the container and layoutRes to BaseViewHolder.get, so subclasses only
     * implement bindView.
     */
    public final BaseViewHolder obtainViewHolder(int position, View convertView, ViewGroup container) {
        return BaseViewHolder.get(context, convertView, container, layoutRes, position);
    }

    public abstract void bindView(BaseViewHolder holder, T data);

    /**
     * The list is kept by reference, not copied.
     */
    public void setItems(List<T> list) {
        this.items = list;
    }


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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row follows the same order: obtain the holder, bind the item, then return the
        // holder's item view.
        BaseViewHolder holder = obtainViewHolder(position, convertView, parent);

        T item = getItem(position);
        bindView(holder, item);

        return holder.getItemView();
    }
}
