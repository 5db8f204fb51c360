/*
 * Flattens an optional title, an optional note, the labels and an optional cancel text, in that
 * order, into a list of MenuItem2 rows. It records the positions of the normal rows so each one
 * can get a top, mid, bottom or single background. getView inflates a different layout for each
 * row type. MenuDialogs reads rows back through getItem and relies on this order to map clicks to
 * label indices.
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

import java.util.ArrayList;
import java.util.List;

public class PopupMenuAdapter extends BaseAdapter{
	public Context context;
	/**
	 * Ascending positions of MENU_NORMAL_ITEM rows in items. With a title, a note, 3 labels and a
	 * cancel row it holds {2, 3, 4}.
	 */
	public int[] normalItemIndices;
	public List<MenuItem2> items;
	/**
	 * Set only in the constructor. getView uses them to choose backgrounds, and isEnabled uses
	 * them to disable the title row.
	 */
	public boolean hasTitle = false;
	public boolean hasNote = false;

	public PopupMenuAdapter(Context context,String title,String note, String[] items, String moreItem, String cancelItem){
		this(context, title, note, items, null,moreItem ,cancelItem);
	}

	public PopupMenuAdapter(Context context, String title, String note,String[] itemLabels,int[] itemIcons, String moreItem, String cancelItem) {
		this.items = new ArrayList<MenuItem2>();
		this.context = context;
		// Null and empty strings both leave out the row, which matches MenuDialogs' offset check.
		if (title != null && !"".equals(title)) {
			hasTitle = true;
			items.add(new MenuItem2(MenuItem2.MENU_TITLE,title));
		}// for title

		if (note != null && !"".equals(note)) {
			hasNote = true;
			items.add(new MenuItem2(MenuItem2.MENU_TIPS, note));
		}

		if (itemLabels != null && itemLabels.length > 0) {
			for (int i = 0; i < itemLabels.length; i++) {
				// When there are fewer icons than labels, the remaining rows get icon id 0 and
				// show no icon.
				if(itemIcons != null && i < itemIcons.length){
					items.add(new MenuItem2(MenuItem2.MENU_NORMAL_ITEM,itemLabels[i],itemIcons[i]));
				} else {
					items.add(new MenuItem2(MenuItem2.MENU_NORMAL_ITEM,itemLabels[i]));
				}
			}			
		}// for items

		if (cancelItem != null && !"".equals(cancelItem)) {
			items.add(new MenuItem2(MenuItem2.MENU_CANCEL,cancelItem));
		}//for cancel
		
		
		// Collected after all rows are added, so the indices are positions in the final list,
		// shifted by any title and note rows.
		ArrayList<Integer> indexOfNormatItemList = new ArrayList<Integer>();
		for (int i = 0; i < items.size(); i++) {
			MenuItem2 menuItem = items.get(i);
			if(MenuItem2.MENU_NORMAL_ITEM == menuItem.getType()){
				indexOfNormatItemList.add(i);
			}
		}
		
		normalItemIndices = new int[indexOfNormatItemList.size()];
		for (int i = 0; i < indexOfNormatItemList.size(); i++) {
			normalItemIndices[i] = indexOfNormatItemList.get(i);
		}
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		MenuItem2 menuItem = items.get(position);
		
		int itemType = menuItem.getType();
		String label = menuItem.getLabel();
		ViewHolder holder;
		// A recycled view is reused only when it was built for the same row type and is not a
		// normal row. Otherwise a new view is inflated.
		if (view != null && itemType != MenuItem2.MENU_NORMAL_ITEM && ((ViewHolder)view.getTag()).type == itemType) {
			holder = (ViewHolder)view.getTag();
		} else {
			holder = new ViewHolder();
			if(itemType == MenuItem2.MENU_CANCEL){
				view = View.inflate(context, LayoutRes2.alert_dialog_menu_list_layout_cancel, null);
			} else if(itemType == MenuItem2.MENU_NORMAL_ITEM){
				// The background and icon are chosen from the position only here, at inflation,
				// which is why normal rows are never taken from recycled views.
				view = View.inflate(context, LayoutRes2.alert_dialog_menu_list_layout, null);
				RelativeLayout layout = (RelativeLayout)view.findViewById(IdRes.popup_layout_listview_item);
				View diliveLine = view.findViewById(IdRes.dilive_line);

				// At least one normal row exists whenever this branch runs, so index 0 is valid.
				// With indices {2, 3, 4}, position 2 gets mid plus a divider under the title or
				// note, position 3 gets mid and position 4 gets bottom. Without a title or note,
				// the first row gets the top background.
				if (position == normalItemIndices[0]) {
					//First one
					if(!hasTitle && !hasNote){
						layout.setBackgroundResource(DrawableRes.bg_white_table_top);
					} else {
						layout.setBackgroundResource(DrawableRes.bg_white_table_mid);
						diliveLine.setVisibility(View.VISIBLE);
					}
				}
				else if (position == normalItemIndices[normalItemIndices.length -1]) {
					//Last one
					layout.setBackgroundResource(DrawableRes.bg_white_table_bottom);
					diliveLine.setVisibility(View.VISIBLE);
				} else {
					//Medium one
					layout.setBackgroundResource(DrawableRes.bg_white_table_mid);
					diliveLine.setVisibility(View.VISIBLE);
				}

				// A lone normal row overrides the choice above: it gets the single background when
				// it is the only card, and bottom when a title or note sits above it.
				if(normalItemIndices.length == 1) {
					if (!hasTitle && !hasNote) {
						layout.setBackgroundResource(DrawableRes.bg_white_table_single);
					} else {
						layout.setBackgroundResource(DrawableRes.bg_white_table_bottom);
					}
				}


				ImageView imageView = (ImageView) view.findViewById(IdRes.popup_icon);
				int iconResId = menuItem.getIconResId();
				// An icon id of zero or below leaves the icon view as the layout inflates it.
				if(iconResId > 0){
					imageView.setImageResource(iconResId);
					imageView.setVisibility(View.VISIBLE);
				}

			}else if(itemType == MenuItem2.MENU_TITLE){
				view = View.inflate(context, LayoutRes2.alert_dialog_menu_list_layout_title, null);
				TextView textView = (TextView)view.findViewById(IdRes.popup_text);
				textView.setBackgroundResource(DrawableRes.ellipse_bg_white_table_top);
			}else if(itemType == 2){
				// special item
				view = View.inflate(context, LayoutRes2.alert_dialog_menu_list_layout_special, null);
			}else if(itemType == MenuItem2.MENU_TIPS){
				view = View.inflate(context, LayoutRes2.alert_dialog_menu_list_layout_note, null);
				TextView textView = (TextView)view.findViewById(IdRes.popup_text);
				// A note under a title gets the mid background. A note that opens the card gets
				// the top background.
				if(hasTitle){
					textView.setBackgroundResource(DrawableRes.ellipse_bg_white_table_mid);
				}else{
					textView.setBackgroundResource(DrawableRes.ellipse_bg_white_table_top);
				}
			}
			
			holder.label = (TextView)view.findViewById(IdRes.popup_text);
			holder.type = itemType;
			view.setTag(holder);
		}


		// The label is set on every bind, including reused views, because a reused view keeps the
		// previous row's text.
		holder.label.setText(label);
		return view;
	}	
	
	@Override
	public boolean isEnabled(int position) {
		// the title row is not selectable
		if (position == 0 && hasTitle) {
			return false;
		}
		return super.isEnabled(position);
	}
	
	/**
	 * type records which row type the view was inflated for, and the reuse check in getView
	 * compares it.
	 */
	public static class ViewHolder{
		public TextView label;
		public int type;
	}
}
