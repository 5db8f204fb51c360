/*
 * Shows a flat list of ContactListItemModel rows, each with a photo, an optional social badge, a
 * name, an optional typed number and a radio button. The caller supplies the rows through setItems
 * and the chosen rows through setSelectedItems. getView checks each row against the chosen rows
 * with equals to decide whether its button is checked. displayMode picks the row text: 1 shows
 * only the display name, and 2 shows the name plus the typed number. The setters only store the
 * given references and do not notify the list.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import app.resources.R;
import app.util.PhoneTypeUtil;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.headimg.HeadImgMgr;

public class ContactListAdapter extends BaseAdapter {
	public Context context;
	public ArrayList<ContactListItemModel> items;
	/**
	 * Visibility constant applied to each row's radio button in getView; it stays VISIBLE unless
	 * setCheckBoxVisibility changes it.
	 */
	public int checkBoxVisibility = View.VISIBLE;
	/**
	 * Row text mode checked in getView: 1 for name only, 2 for name and typed number.
	 */
	public int displayMode ;

	
	public ContactListAdapter(Context context, int displayMode) {
		this.context = context;
		this.displayMode = displayMode;
	}
		
	/**
	 * The caller's list of chosen rows, stored by reference; null or empty means nothing is
	 * selected.
	 */
	public ArrayList<ContactListItemModel> selectedItems;
	public static class ViewHolder {
		public ImageView photo;
		public TextView nameView;
		public TextView phoneView;
		public RadioButton checkBox;
		public TextView headerView;
		public LinearLayout dividerView;
		public ImageView facebookPhoto;
	}

	/**
	 * Scans the selection linearly using the items' equals, so matching is by equality rather than
	 * identity, and the cost grows with the size of the selection.
	 */
	public boolean isSelected(ContactListItemModel item) {
		if (selectedItems == null || selectedItems.isEmpty()) {
			return false;
		}
		boolean selected = false;
		for (ContactListItemModel selectedItem : selectedItems) {
			if (selectedItem.equals(item)) {
				selected = true;
				break;
			}
		}
		return selected;
	}
	
	/**
	 * Removes the item from the caller's own selection list; setSelectedItems must have been given
	 * a non-null list first.
	 */
	public void deselect(ContactListItemModel item) {
		selectedItems.remove(item);
	}
	
	public void setItems(ArrayList<ContactListItemModel> items) {
		this.items = items;
	}
	
	public void setCheckBoxVisibility(int visibility) {
		this.checkBoxVisibility = visibility;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows appear before setItems is called.
		if (null != items) {
			return items.size();
		}
		
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return ((items != null) ? items.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		// With no items, the position itself serves as the id.
		if (items == null || items.isEmpty()) {
			return position;
		}
		
		ContactListItemModel item = items.get(position);
		// Prefer the user id; fall back to the contact id when there is none
		long userId = item.getUserId();
		// For userId 0 and contactId 42 the id is 42; any nonzero userId is used as is.
		if( userId != 0 )
			return userId;
		else
			return item.getContactId();
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.messages_compose_all_item, null);
			holder = new ViewHolder();
			holder.photo = (ImageView) v.findViewById(R.id.compose_all_item_photo);
			holder.facebookPhoto = (ImageView) v.findViewById(R.id.compose_all_item_photo_iv_fb);
			holder.nameView = (TextView) v.findViewById(R.id.compose_all_item_name);
			holder.phoneView = (TextView) v.findViewById(R.id.compose_all_item_phone_number);
			holder.checkBox = (RadioButton) v.findViewById(R.id.compose_sms_item_radio);
			holder.headerView = (TextView)v.findViewById(R.id.contact_header_text);
			holder.dividerView = (LinearLayout)v.findViewById(R.id.v_divider_top_ll);
					
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// This list has no sections, so the header is hidden on every row, including recycled
		// ones.
		holder.headerView.setVisibility(View.GONE);
		ContactListItemModel m = items.get(position);
		
		HeadImgMgr.getInstance().displayHeadImage(m.getContactId(),m.getUserId(),m.getSocialID(),m.getPhotoUrl(),holder.photo);
		
		if(m.getSocialID()>0){
			holder.facebookPhoto.setVisibility(View.VISIBLE);
		}else{
			holder.facebookPhoto.setVisibility(View.GONE);
		}
		
		// Only the first row leaves out the top divider.
		if(position == 0){
			holder.dividerView.setVisibility(View.GONE);
		}else{
			holder.dividerView.setVisibility(View.VISIBLE);
		}
		
		if (displayMode == 1) {
			holder.nameView.setText(m.getDisplayName());
			holder.phoneView.setVisibility(View.GONE);
		} else if (displayMode == 2) {
			holder.nameView.setText(m.getContactNameForUI());
			
			// Builds text of the form "<type label>: <number>" from the string resource chosen for
			// the row's data description.
			int resType = PhoneTypeUtil.getPhoneTypeResId(m.getDataDesc());
			String phoneType = this.context.getResources().getString(resType);
			String data = phoneType + ": " + m.getContactNum();

			holder.phoneView.setText(data);
		}

			
		// The same visibility applies to every row; checked state then follows isSelected.
		holder.checkBox.setVisibility(checkBoxVisibility);
		if (this.isSelected(m)) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		return v;
	}

	/**
	 * @param selectedItems
	 *            the selectedItems to set
	 */
	public void setSelectedItems(ArrayList<ContactListItemModel> selectedItems) {
		this.selectedItems = selectedItems;
	}
}
