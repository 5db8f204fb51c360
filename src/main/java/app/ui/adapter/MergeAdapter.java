package app.ui.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * One list built from pieces in the order they are added: single views (headers, dividers, entry
 * rows) and whole adapters. A piece can be switched off and back on without removing it, which
 * drops its rows from the list. Changes in an added adapter reach the list through this adapter.
 *
 * As the list's scroll listener it also sets useCachedHeadOnly while the list flings, so row
 * adapters show only head images already cached instead of starting loads; when the list comes to
 * rest the rows are bound again and the loads start.
 */
public class MergeAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    /**
     * True while a list flings. Row adapters read it when they bind a head image.
     */
    public static boolean useCachedHeadOnly = false;

    public static class Piece {
        public View view;
        public ListAdapter adapter;
        public boolean active = true;

        public Piece(View view, ListAdapter adapter) {
            this.view = view;
            this.adapter = adapter;
        }

        public int getCount() {
            if (!active) {
                return 0;
            }
            return view != null ? 1 : adapter.getCount();
        }
    }

    public ArrayList<Piece> pieces = new ArrayList<Piece>();

    public DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addView(View view) {
        pieces.add(new Piece(view, null));
        notifyDataSetChanged();
    }

    public void addAdapter(ListAdapter adapter) {
        pieces.add(new Piece(null, adapter));
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    public void setViewActive(View view, boolean active) {
        Piece piece = findPiece(view, null);
        if (piece != null && piece.active != active) {
            piece.active = active;
            notifyDataSetChanged();
        }
    }

    public void setAdapterActive(ListAdapter adapter, boolean active) {
        Piece piece = findPiece(null, adapter);
        if (piece != null && piece.active != active) {
            piece.active = active;
            notifyDataSetChanged();
        }
    }

    /**
     * False for an adapter that was never added.
     */
    public boolean isAdapterActive(ListAdapter adapter) {
        Piece piece = findPiece(null, adapter);
        return piece != null && piece.active;
    }

    /**
     * Adds the adapter when it is not part of the list yet (it may have been replaced by a new
     * instance), then redraws the list.
     */
    public void refreshAdapter(ListAdapter adapter) {
        if (adapter != null && findPiece(null, adapter) == null) {
            addAdapter(adapter);
            return;
        }
        notifyDataSetChanged();
    }

    public final Piece findPiece(View view, ListAdapter adapter) {
        for (Piece piece : pieces) {
            if ((view != null && piece.view == view) || (adapter != null && piece.adapter == adapter)) {
                return piece;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Piece piece : pieces) {
            count += piece.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (Piece piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece.view != null ? piece.view : piece.adapter.getItem(position);
            }
            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each adapter keeps its own view types, numbered after those of the adapters before it. Single
     * views are not recycled.
     */
    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (Piece piece : pieces) {
            if (piece.adapter != null) {
                count += piece.adapter.getViewTypeCount();
            }
        }
        return Math.max(1, count);
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = 0;
        for (Piece piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                if (piece.view != null) {
                    return IGNORE_ITEM_VIEW_TYPE;
                }
                int type = piece.adapter.getItemViewType(position);
                return type < 0 ? type : typeOffset + type;
            }
            position -= size;
            if (piece.adapter != null) {
                typeOffset += piece.adapter.getViewTypeCount();
            }
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        for (Piece piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece.view != null ? piece.view.isEnabled() : piece.adapter.isEnabled(position);
            }
            position -= size;
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (Piece piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                if (piece.view != null) {
                    return piece.view;
                }
                return piece.adapter.getView(position, convertView, parent);
            }
            position -= size;
        }
        return null;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        boolean fling = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING;
        if (useCachedHeadOnly && !fling) {
            useCachedHeadOnly = false;
            notifyDataSetChanged();
        } else {
            useCachedHeadOnly = fling;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
