/*
 * Binds one list row for each ContactAndGroupModel, showing either a contact (head image, optional
 * social badge, name and typed number) or a group (head image and name). Rows are grouped by
 * section titles from the inherited getSectionTitle. The first row of each run of equal titles
 * shows a title header, and the other rows show a thin divider. Row views are recycled, so getView
 * resets every view whose state differs between contact and group rows. The items, context and
 * section helpers come from ContactSectionAdapter, which the constructor passes the given list to.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import app.resources.R;
import app.util.PhoneTypeUtil;
import me.elrania.app.im.datatype.ContactAndGroupModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.syvovik.app.im.log.TZLog;

public class ContactAndGroupListAdapter extends ContactSectionAdapter {
	
	/**
	 * Holds the row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	public static class ContactAndGroupViewHolder {
		public ImageView photo;
		public TextView nameView;
		public TextView phoneView;
		public RadioButton checkBox;
		public TextView headerView;
		public LinearLayout dividerView;
		public ImageView facebookPhoto;
	}
	
	public ContactAndGroupListAdapter(Context context, ArrayList<ContactAndGroupModel> items) {
		super(context, items);
	}

	
	/**
	 * Returns no label for any section; the headers in getView use getSectionTitle instead.
	 */
	@Override
	public String getSectionLabel(int section) {
		return null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ContactAndGroupViewHolder holder;
		// A null convertView means no recycled row is available, so one is inflated and its child
		// views are cached; otherwise the holder stored in the tag is reused.
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.messages_compose_all_item, null);
			
			holder = new ContactAndGroupViewHolder();
			holder.photo = (ImageView) v.findViewById(R.id.compose_all_item_photo);
			holder.facebookPhoto = (ImageView) v.findViewById(R.id.compose_all_item_photo_iv_fb);
			holder.nameView = (TextView) v.findViewById(R.id.compose_all_item_name);
			holder.phoneView = (TextView) v.findViewById(R.id.compose_all_item_phone_number);
			
			holder.checkBox = (RadioButton) v.findViewById(R.id.compose_sms_item_radio);
			
			holder.headerView = (TextView)v.findViewById(R.id.contact_header_text);
			holder.dividerView = (LinearLayout)v.findViewById(R.id.v_divider_top_ll);
					
			v.setTag(holder);
		} else {
			holder = (ContactAndGroupViewHolder) v.getTag();
		}
		
		ContactAndGroupModel itemModel = items.get(position);
		String currentSection = getSectionTitle(position);
		// The first row always opens a section, so it gets a header and no divider.
		if(position == 0){
			holder.headerView.setVisibility(View.VISIBLE);
			holder.headerView.setText(currentSection);
			holder.dividerView.setVisibility(View.GONE);
		}else{
			String previewSection = getSectionTitle(position -1);
			// Compares the title with the row above. For titles A, A, B at positions 0 to 2, row 1
			// shows only a divider and row 2 shows header B.
			if (currentSection.equals(previewSection)) {
				holder.headerView.setVisibility(View.GONE);
				holder.dividerView.setVisibility(View.VISIBLE);
			}else{
				holder.headerView.setVisibility(View.VISIBLE);
				holder.dividerView.setVisibility(View.GONE);
				holder.dividerView.setVisibility(View.GONE);
				holder.headerView.setText(currentSection);
			}
		}
		
		if (itemModel.contactModel != null) {
			HeadImgMgr.getInstance().displayHeadImage(itemModel.contactModel.getContactId(), itemModel.contactModel.getUserId(), 
					itemModel.contactModel.getSocialID(), itemModel.contactModel.getPhotoUrl(), holder.photo);
			
			// A positive social id shows the small badge over the contact's photo.
			if(itemModel.contactModel.getSocialID()>0){
				holder.facebookPhoto.setVisibility(View.VISIBLE);
			}else{
				holder.facebookPhoto.setVisibility(View.GONE);
			}
			
			holder.nameView.setText(itemModel.contactModel.getContactNameForUI());
			
			// Builds text of the form "<type label>: <number>", using the string resource chosen
			// from the contact's data description.
			int resType = PhoneTypeUtil.getPhoneTypeResId(itemModel.contactModel.getDataDesc());
			String phoneType = this.context.getResources().getString(resType);
			String data = phoneType + ": " + itemModel.contactModel.getContactNum();

			holder.phoneView.setText(data);
			// A recycled group row may have hidden the number
			holder.phoneView.setVisibility(View.VISIBLE);
			
			TZLog.d("ContactSystemListAdapter", "getView model name = " + itemModel.contactModel.getContactNameForUI() + " number = " + itemModel.contactModel.getContactNum());
		} else if (itemModel.groupModel != null) {
			HeadImgMgr.getInstance().displayHeadImage(itemModel.groupModel.getGroupId(), HeadImgMgr.HeaderType.Elrania, holder.photo);
			// Groups carry no social badge; clear one left by a recycled contact row
			holder.facebookPhoto.setVisibility(View.GONE);
			holder.nameView.setText(itemModel.groupModel.getGroupName());
			holder.phoneView.setVisibility(View.GONE);
		}
		
		// Text colour and checkbox visibility are set on every row, because a recycled view may
		// still carry other values.
		holder.nameView.setTextColor(this.context.getResources().getColor(R.color.black));
		holder.checkBox.setVisibility(View.VISIBLE);
		// The radio button is checked only where the inherited isHeaderPosition returns true for
		// this position.
		if(this.isHeaderPosition(position)){
			holder.checkBox.setChecked(true);
		}else{
			holder.checkBox.setChecked(false);
		}
	    
		return v;
	}
	

}
