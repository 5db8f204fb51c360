/*
 * Supplies the grid of chat background thumbnails. Row 0 is the default background, and each later
 * row i stands for stored background i-1. selectedPosition uses that background index, so -1
 * checks row 0 and 3 checks row 4. Each bind first resets the overlay, progress and check views,
 * then sets them from ChatSettingMgr's stored path for that row.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.core.ChatSettingMgr;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;

public class ChatBgAdapter extends BaseAdapter {

    public Context context;
    /**
     * Background index of the current choice, not a row index; -1 means the default row.
     */
    public int selectedPosition = -1;

    /**
     * Thumbnail resource ids in row order; the array length fixes the row count.
     */
    public Integer[] bgResIds = {
            DrawableRes.img_1chat_default_s,
            DrawableRes.img_1chat_paper_s,
            DrawableRes.img_1chat_sky_s,
            DrawableRes.img_1chat_squares_s,
            DrawableRes.img_1chat_wall_s,
            DrawableRes.img_1chat_waves_s,
            DrawableRes.img_2chat_fresh_s,
            DrawableRes.img_2chat_grass_s,
            DrawableRes.img_2chat_tree_s,
            DrawableRes.img_2chat_wood_s,
            DrawableRes.img_3chat_sunrise_s,
            DrawableRes.img_3chat_sunset_s,
            DrawableRes.img_3chat_sunset2_s,
            DrawableRes.img_4chat_line_s,
            DrawableRes.img_4chat_starsky_s,
            DrawableRes.img_4chat_texture_s
    };

    public class ChatBgViewHolder {
        public ImageView bgImage;
        public ImageView transparentImage;
        public ImageView checkedImage;
        public ProgressBar progressBar;
    }

    public ChatBgAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return bgResIds.length;
    }

    @Override
    public Object getItem(int i) {
        // The item is the drawable resource id for the row.
        return bgResIds[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View contentView, ViewGroup parent) {
        ChatBgViewHolder holder;
        View view;
        if (contentView == null) {
            holder = new ChatBgViewHolder();
            view = LayoutInflater.from(context).inflate(LayoutRes2.chat_menu_setting_bg_select_item, null);
            holder.bgImage = (ImageView) view.findViewById(IdRes.chat_setting_bg_select_item_img);
            holder.transparentImage = (ImageView) view.findViewById(IdRes.chat_setting_bg_select_item_transparent);
            holder.checkedImage = (ImageView) view.findViewById(IdRes.chat_setting_bg_select_item_checked);
            holder.progressBar = (ProgressBar) view.findViewById(IdRes.chat_setting_bg_select_item_progress);

            view.setTag(holder);
        } else {
            view = contentView;
            holder = (ChatBgViewHolder) view.getTag();
            holder.bgImage = (ImageView) view.findViewById(IdRes.chat_setting_bg_select_item_img);
        }
        // Both branches hide the check mark first, so a recycled row never keeps a stale one
        // before the check below.
        if (i == 0) {
            resetViewHolder(holder);
        } else {
            updateItemViews(holder, i);
        }

        // A row is checked when it sits one place after the selection; for example,
        // selectedPosition 3 checks row 4 and -1 checks row 0.
        if (i == selectedPosition + 1) {
            holder.checkedImage.setVisibility(View.VISIBLE);
        }

        holder.bgImage.setImageResource(bgResIds[i]);
        // The row index is stored on the image view's tag.
        holder.bgImage.setTag(i);

        return view;
    }

    public final void resetViewHolder(ChatBgViewHolder holder) {
        holder.transparentImage.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        holder.checkedImage.setVisibility(View.GONE);
    }

    public final void updateItemViews(ChatBgViewHolder holder, int position) {
        holder.transparentImage.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.GONE);
        holder.checkedImage.setVisibility(View.GONE);

        // A non-empty path that does not start with keySeparator counts as present and removes the
        // overlay. Otherwise the overlay stays, and the selected row also shows the progress bar.
        String bgLocalPath = ChatSettingMgr.getInstance().getBackground(position-1);
        if (bgLocalPath != null && (!bgLocalPath.isEmpty())
                && (!bgLocalPath.startsWith(ChatSettingMgr.getInstance().keySeparator))) {
            holder.transparentImage.setVisibility(View.GONE);
        } else {
            holder.transparentImage.setVisibility(View.VISIBLE);
            // No row can show progress while the default is selected, since position-1 is never -1
            // here.
            if (selectedPosition == -1) {
                return;
            } else if (position - 1 == selectedPosition) {
                holder.progressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
