/*
 * Shows a fixed list of labels, one row each, in a single row layout, reusing recycled rows
 * through a ViewHolder stored as the view's tag. A row's background depends only on whether it is
 * the last row, and its icon comes from the parallel iconResIds array.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;

import me.elrania.app.im.util.DtUtil;

/**
 * One row per label. Labels are shown through DtUtil.getFormatedGaldeRiaNumber. getItem
 * returns null, so click handlers must work from the position.
 */
public class CallerIdListAdapter extends BaseAdapter {

	public Context context;
	public String[] labels;
	public int[] iconResIds;

	public CallerIdListAdapter(Context context,String[] labels,int[] iconResIds) {
		this.context = context;
		this.labels = labels;
		this.iconResIds = iconResIds;
	}
	
	@Override
	public int getCount() {
		// The count comes only from labels, so iconResIds, when given, is read at the same
		// positions.
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View retView = convertView;
		ViewHolder holder;
		
		// Every row uses the same layout, so any recycled view can be reused as it is. Only a
		// newly inflated view has its child views looked up and cached in a new holder.
		if(retView == null){
			holder = new ViewHolder();

			retView = View.inflate(context, LayoutRes2.alert_dialog_menu_list_layout_for_callerid_setting, null);
			RelativeLayout layout = (RelativeLayout)retView.findViewById(IdRes.popup_layout_listview_item);
			View diliveLine = retView.findViewById(IdRes.dilive_line);
			diliveLine.setVisibility(View.VISIBLE);
			layout.setBackgroundResource(DrawableRes.bg_white_table_mid);
			
			TextView titleView = (TextView) retView.findViewById(IdRes.popup_text);
			ImageView iconView = (ImageView) retView.findViewById(IdRes.popup_icon);
			
			holder.titleView = titleView;
			holder.iconView = iconView;
			holder.layout = layout;
			retView.setTag(holder);
		}else{
			holder = (ViewHolder) retView.getTag(); 
		}	
		
		
		// The background is reset on every bind because a recycled view may have been the last row
		// before. With 3 labels, positions 0 and 1 get the mid background and position 2 gets the
		// bottom one.
		if (position == labels.length - 1) {
			holder.layout.setBackgroundResource(DrawableRes.bg_white_table_bottom);
		} else {
			holder.layout.setBackgroundResource(DrawableRes.bg_white_table_mid);
		}	
		
		holder.titleView.setText(DtUtil.getFormatedGaldeRiaNumber(labels[position]));
		
		// When iconResIds is given it is indexed by position, so it needs at least labels.length
		// entries. A value of zero or below hides the icon, so the view takes no space.
		if(iconResIds != null && iconResIds[position] > 0){
			holder.iconView.setVisibility(View.VISIBLE);
			holder.iconView.setBackgroundResource(iconResIds[position]);
		} else {
			holder.iconView.setVisibility(View.GONE);
		}
		

		
		return retView;
	}

	/**
	 * Caches the row's views so that rebinding a recycled row needs no findViewById calls.
	 */
	public static class ViewHolder {
		public TextView titleView;
		public ImageView iconView;
		public RelativeLayout layout;
	}
}
