/*
 * Shows a caller-supplied list of prebuilt views as disabled rows, returning each view as is and
 * ignoring the recycled one. A null entry is produced by newView on each call, so subclasses must
 * override it because the base version throws.
 */
package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class ViewListAdapter extends BaseAdapter {
	public List<View> views = null;

	public View newView(int pos, ViewGroup parent) {
		throw new RuntimeException("You must override newView()!");
	}

	public ViewListAdapter(List<View> theViews) {
		this.views = theViews;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int pos) {
		return false;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object getItem(int pos) {
		return views.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	/**
	 * Each position is its own view type, so the list never hands one row's view to another.
	 * max(1, ...) is used because a ListView needs at least one type even when the list is empty.
	 */
	@Override
	public int getItemViewType(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		view = views.get(pos);
		if (view == null) {
			view = newView(pos, parent);
		}
		return (view);
	}

	@Override
	public int getViewTypeCount() {
		return Math.max(1, getCount());
	}

	public boolean containsView(View view) {
		return views.contains(view);
	}
}
