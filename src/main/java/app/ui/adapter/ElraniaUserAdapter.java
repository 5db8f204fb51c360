/*
 * Binds rows for a list whose entries are either a contact or a group, using the items, context,
 * section titles and isHeaderPosition from ContactSectionAdapter. A row starting a new section
 * title shows the header and hides the top divider; every other row hides the header and shows the
 * divider. Contacts get their head image, social badge and display name; groups get a group head
 * image and group name. The radio button is checked when isHeaderPosition reports true for that
 * row.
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

import app.resources.ColorRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;

import java.util.ArrayList;

import me.elrania.app.im.datatype.ContactAndGroupModel;
import me.elrania.app.im.headimg.HeadImgMgr;

public class ElraniaUserAdapter extends ContactSectionAdapter {
    public static class ViewHolder{
        public ImageView photo;
        public ImageView photoFb;
        public TextView name;
        public TextView num;
        public RadioButton radio;
        public TextView header;
        public LinearLayout divider;
    }
	public ElraniaUserAdapter(Context context, ArrayList<ContactAndGroupModel> items) {
		super(context, items);
	}

	@Override
	public View getView(int pos, View optional, ViewGroup group) {
		View view;
		ViewHolder holder;
		// Inflates and caches child views in a ViewHolder tag only for new rows; recycled rows
		// read the holder back from the tag.
		if (optional == null) {
			view = LayoutInflater.from(context).inflate(LayoutRes2.messages_compose_elrania_users_item,null);
			holder = new ViewHolder();
			holder.photo = (ImageView) view.findViewById(IdRes.messages_elrania_item_photo);
			holder.photoFb = (ImageView) view.findViewById(IdRes.messages_elrania_item_photo_iv_fb);
			holder.name = (TextView) view.findViewById(IdRes.messages_elrania_item_name);
			holder.num = (TextView) view.findViewById(IdRes.messages_elrania_item_num);
			holder.radio = (RadioButton) view.findViewById(IdRes.messages_elrania_item_radio);
			holder.header = (TextView) view.findViewById(IdRes.contact_header_text);
			holder.divider = (LinearLayout) view.findViewById(IdRes.v_divider_top_ll);
			view.setTag(holder);
		}else {
			view = optional;
			holder = (ViewHolder) view.getTag();
		}
		
		ContactAndGroupModel contactModel = items.get(pos);
		String headerString = getSectionTitle(pos);
		
		// Header and divider are always set opposite to each other. With titles A, A, B rows 0 and
		// 2 show headers, row 1 shows the divider. Row 0 has no divider because nothing is above
		// it.
		if (pos == 0) {
			holder.header.setVisibility(View.VISIBLE);
			holder.header.setText(headerString);
			holder.divider.setVisibility(View.GONE);
		}else {
			if (headerString.equals(getSectionTitle(pos - 1))) {
				holder.header.setVisibility(View.GONE);
				holder.divider.setVisibility(View.VISIBLE);
			}else {
				holder.header.setVisibility(View.VISIBLE);
				holder.divider.setVisibility(View.GONE);
				holder.header.setText(headerString);
			}
		}
		
		// The contact branch is tried first, so an entry holding both a contact and a group is
		// shown as the contact. If neither is set, photo and name are left as they were.
		if (contactModel.contactModel != null) {
        	HeadImgMgr.getInstance().loadContactHeadImage(contactModel.contactModel.getContactId(), contactModel.contactModel.getUserId(), 
					contactModel.contactModel.getSocialID(), contactModel.contactModel.getPhotoUrl(),holder.photo);
        	// The social badge is set only in the contact branch, so a group row keeps whatever
        	// visibility the recycled view had.
        	if(contactModel.contactModel.getSocialID() > 0L){
        		holder.photoFb.setVisibility(View.VISIBLE);
        	}else{
        		holder.photoFb.setVisibility(View.GONE);
        	}
        	holder.name.setText(contactModel.contactModel.getDisplayName());
		}else if (contactModel.groupModel != null) {
		    HeadImgMgr.getInstance().loadGroupHeadImage(contactModel.groupModel.getGroupId(), HeadImgMgr.HeaderType.Elrania, holder.photo);
		    holder.name.setText(contactModel.groupModel.getGroupName());
		}
		
		// Text color is reset on every bind so recycled rows all show the same color.
		holder.name.setTextColor(context.getResources().getColor(ColorRes.black));
		// Both branches set the check state, since a recycled radio button would otherwise keep
		// its old state.
		if (this.isHeaderPosition(pos)) {
		    holder.radio.setChecked(true);
		}else {
		    holder.radio.setChecked(false);
		}
		return view;
	}
	
	@Override
	public String getSectionLabel(int position) {
		return null;
	}

}
