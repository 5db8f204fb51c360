/*
 * Inflates a row layout once, stores itself as the row's tag and caches child views by id. get
 * reuses that holder when a list recycles a row, and findView avoids repeated tree searches. The
 * setters fetch views through findView and return the holder so calls can be chained.
 */
package app.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import me.elrania.app.im.util.PhotoImageLoader;

public class BaseViewHolder {
    public final SparseArray<View> views;
    public View itemView;
    public int position;

    public BaseViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.views = new SparseArray<View>();
        this.position = position;
        // attachToRoot is false: the parent supplies layout parameters, but adding the view to it
        // is left to the list.
        itemView = LayoutInflater.from(context).inflate(layoutId, parent,false);
        // setTag
        itemView.setTag(this);
    }

    /**
     * Returns a new holder when convertView is null, otherwise the holder tagged on convertView
     * updated to the given position.
     */
    public static BaseViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new BaseViewHolder(context, parent, layoutId, position);
        }
        // Requires that convertView was inflated by this class; the constructor's setTag is what
        // makes this cast hold.
        BaseViewHolder holder = (BaseViewHolder) convertView.getTag();
        holder.position = position;
        return holder;
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * Finds a child view by id and caches it for later calls.
     */
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        // A missing id caches null, so the next call searches the tree again. The cast is
        // unchecked, so the caller's T must match the view's actual class.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public BaseViewHolder setImageUrl(int viewId, String url) {
        ImageView imageView = findView(viewId);
        PhotoImageLoader.getInstance(3, PhotoImageLoader.Type.LIFO).displayImage(url, imageView);
        return this;
    }

    public BaseViewHolder setImageResource(int viewId, int resourceId) {
        ImageView imageView = findView(viewId);
        imageView.setImageResource(resourceId);
        return this;
    }
}
