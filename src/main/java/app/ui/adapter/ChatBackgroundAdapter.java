/*
 * Supplies the grid of chat background thumbnails: sixteen fixed drawables, each cell overlaid
 * with a mask, a progress bar and a check icon. List position p stands for background index p-1 in
 * ChatSettingMgr, so selectedPosition is kept as a background index, one less than the list
 * position. getView resets every overlay on each call, through resetItemIcons or updateItemIcons,
 * before setting the check, so a recycled cell keeps none of another cell's state.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.resources.R;
import app.core.ChatSettingMgr;

public class ChatBackgroundAdapter extends BaseAdapter {
    /**
     * Order matters: position 0 is the first entry, and every later position p maps to background
     * index p-1 when ChatSettingMgr is queried.
     */
    private Integer[] backgroundIds = {
            R.drawable.img_1chat_default_s, R.drawable.img_1chat_paper_s,
            R.drawable.img_1chat_sky_s, R.drawable.img_1chat_squares_s,
            R.drawable.img_1chat_wall_s, R.drawable.img_1chat_waves_s,
            R.drawable.img_2chat_fresh_s, R.drawable.img_2chat_grass_s,
            R.drawable.img_2chat_tree_s, R.drawable.img_2chat_wood_s,
            R.drawable.img_3chat_sunrise_s, R.drawable.img_3chat_sunset_s,
            R.drawable.img_3chat_sunset2_s, R.drawable.img_4chat_line_s,
            R.drawable.img_4chat_starsky_s, R.drawable.img_4chat_texture_s
    };


    private Context context;
    /**
     * Background index, one less than the list position; the starting value -1 puts the check on
     * position 0.
     */
    private int selectedPosition = -1;

    public ChatBackgroundAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return backgroundIds.length;
    }

    @Override
    public Object getItem(int position) { 
        return backgroundIds[position]; 
    }

    @Override
    public long getItemId(int position) { 
        return position; 
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BackgroundViewHolder holder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_menu_setting_bg_select_item, null);
            holder = new BackgroundViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.chat_setting_bg_select_item_img);
            holder.transparentMask = (ImageView) convertView.findViewById(R.id.chat_setting_bg_select_item_transparent);
            holder.checkedIcon = (ImageView) convertView.findViewById(R.id.chat_setting_bg_select_item_checked);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.chat_setting_bg_select_item_progress);
            // The holder is stored as the tag so a recycled cell can skip the lookups above.
            convertView.setTag(holder);
        }else{
            holder = (BackgroundViewHolder) convertView.getTag();
            holder.image = (ImageView) convertView.findViewById(R.id.chat_setting_bg_select_item_img);
        }

        // Position 0 has no ChatSettingMgr entry and shows no mask, progress or check.
        if(position==0){

            resetItemIcons(holder);

        }else{

            updateItemIcons(holder, position);

        }
        // Both branches above have already hidden the check, so only the matching cell shows it;
        // for example, selectedPosition 2 checks position 3.
        if(position==selectedPosition+1)
            holder.checkedIcon.setVisibility(View.VISIBLE);



        holder.image.setImageResource(backgroundIds[position]);
        // The tag is rewritten on every call because the view may have been recycled from another
        // position.
        holder.image.setTag(position);
        
        return convertView;
    }

    private void resetItemIcons(BackgroundViewHolder holder) {
        holder.transparentMask.setVisibility(View.GONE);
        holder.progress.setVisibility(View.GONE);
        holder.checkedIcon.setVisibility(View.GONE);

    }
    
    /**
     * Shows the mask unless ChatSettingMgr has a usable key for background position-1, meaning
     * non-null, non-empty and not starting with keySeparator. When the key is missing and that
     * background is the selected one, the progress bar appears as well; for example,
     * selectedPosition 4 with no key shows both mask and progress at position 5.
     */
    private void updateItemIcons(BackgroundViewHolder holder, int position) {
        holder.transparentMask.setVisibility(View.VISIBLE);
        holder.progress.setVisibility(View.GONE);
        holder.checkedIcon.setVisibility(View.GONE);
    	
        String key = ChatSettingMgr.getInstance().getBackground(position-1);

        if(key!=null && !key.isEmpty() && !key.startsWith(ChatSettingMgr.getInstance().keySeparator)){
        	
        	holder.transparentMask.setVisibility(View.GONE);
        	
        }else{
        	holder.transparentMask.setVisibility(View.VISIBLE);
        	if(selectedPosition!=-1 && (position-1)==selectedPosition){
           	
        			holder.progress.setVisibility(View.VISIBLE);

        	}
        }
    }
    
    class BackgroundViewHolder
    {
        ImageView image;
        ImageView transparentMask;
        ProgressBar progress;
        ImageView checkedIcon;
    }
}
