/*
 * Adapts a contact list for a compose screen in which section headers are drawn inside rows. A row
 * shows its header only when its section title differs from the previous row's, and shows a top
 * divider otherwise. Titles come from FavoriteManager, with nameMode choosing which name lookup is
 * used, and positions 0 and 1 get empty titles. Rows whose user id is 1 or 2 are fixed entries
 * bound by bindSpecialItem with group or broadcast icons. getPositionForSection scans these titles
 * to find the first row of a given letter.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callhistory.db.FavoriteManager;
import app.resources.AppResources;
import app.util.PhoneTypeUtil;

import java.util.ArrayList;

import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.headimg.HeadImgMgr;

public class ContactSectionAdapter3 extends ContactSectionAdapter2{
	public Context context;
	public ArrayList<ContactListItemModel> items;
    public int nameMode;

    public static class ContactViewHolder{
    	public TextView nameView;
        public TextView phoneView;
        public ImageView photoView;
        public TextView sectionHeaderView;
        public ImageView fbIconView;
        public LinearLayout dividerView;

    }

    /**
     nameMode:
     1: show the display name
     2: show the contact name and "phone type: phone number"
     **/

    public ContactSectionAdapter3(Context context, ArrayList<ContactListItemModel> _items, int nameMode){
    	this.context = context;
    	// The list is kept by reference, not copied, so changes made by the caller show after the
    	// view is notified.
    	this.items = _items;
        this.nameMode = nameMode;
    }

    /**
     * getView compares this result with equals for ordinary rows, so titles for those positions
     * must be non-null.
     */
    @Override
    public String getSectionTitle(int index) {
        // the first two positions have no section title
        if(index<2)
            return "";

        String title = null;
        if (nameMode == 1) {
            title = FavoriteManager.getInstance().getContactDisplayName(items, index);
        } else {
            title = FavoriteManager.getInstance().getDisplayNameAt(items, index);
        }

        return title;
    }

    @Override
    public String getItemKey(int index) {
        return null;
    }

    @Override
    public String getItemName(int position) {
    	return items.get(position).getDisplayName();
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
        return position;
	}

    /**
     * Headers are never separate positions. They are drawn inside the row.
     */
    @Override
    public boolean isHeaderPosition(int position) {
        return false;
    }

    /**
     * Scans rows in order and rebuilds each title, skipping favorites-catalog titles and empty
     * ones, including positions 0 and 1. The title's first char is compared with the section
     * value, so section 65 matches a title starting with 'A'. It returns -1 when no row matches.
     */
    @Override
    public int getPositionForSection(int section) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            String title = getSectionTitle(i);
            if (!FavoriteManager.isFavoritesCatalog(title)) {
                if(!title.isEmpty()) {
                    if(title.charAt(0) == section) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Reports no sections and null labels. Only the position lookup above is backed by data.
     */
    @Override
    public int getSectionCount() {
        return 0;
    }

    @Override
    public String getSectionLabel(int index) {
        return null;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = null;
        ContactViewHolder contactItem = null;

		// Either inflate a new row and cache its holder, or reuse the recycled row and its holder
		// from the tag.
		if (convertView == null) {
			itemView = LayoutInflater.from(context).inflate(AppResources.LayoutRes2.messages_compose_all_item, null);

            contactItem = new ContactViewHolder();
            contactItem.photoView = (ImageView) itemView.findViewById(AppResources.IdRes.compose_all_item_photo);
			contactItem.nameView = (TextView) itemView.findViewById(AppResources.IdRes.compose_all_item_name);
            contactItem.phoneView = (TextView) itemView.findViewById(AppResources.IdRes.compose_all_item_phone_number);
            contactItem.sectionHeaderView = (TextView) itemView.findViewById(AppResources.IdRes.contact_header_text);
            contactItem.fbIconView = (ImageView)itemView.findViewById(AppResources.IdRes.compose_all_item_photo_iv_fb);
            contactItem.dividerView=(LinearLayout) itemView.findViewById(AppResources.IdRes.v_divider_top_ll);
            itemView.setTag(contactItem);
		} else {
			itemView = convertView;
            contactItem = (ContactViewHolder) itemView.getTag();
		}

        ContactListItemModel item = items.get(position);

        // User ids 1 and 2 mark the fixed entries, which bypass section logic.
        long type = item.getUserId();
        if (type == 1L || type == 2L) {
            bindSpecialItem(item, contactItem);
        } else {
        	String title = getSectionTitle(position);
            // Position 0 always shows its header with the divider hidden, and its title is "". For
            // later rows, if positions 2 and 3 both have title "B", row 3 hides its header and
            // shows the divider.
            if(position==0) { // first section
            	contactItem.sectionHeaderView.setVisibility(View.VISIBLE);
            	contactItem.sectionHeaderView.setText(title);
                contactItem.dividerView.setVisibility(View.GONE);
            } else {
            	String previousSectionTitle = getSectionTitle(position-1);
            	if(title.equals(previousSectionTitle)) { // hide
                	contactItem.sectionHeaderView.setVisibility(View.GONE);
                    contactItem.dividerView.setVisibility(View.VISIBLE);
            	} else { // show
                	contactItem.sectionHeaderView.setVisibility(View.VISIBLE);
                	contactItem.sectionHeaderView.setText(title);
                    contactItem.dividerView.setVisibility(View.GONE);
            	}
            }

            long contactId = item.getContactId();
            long userId = item.getUserId();
            long fbId = item.getSocialID();
            String url = item.getPhotoUrl();
            // Loads the avatar from contact id, user id, social id and URL. The social icon below
            // is shown only for a positive social id.
            HeadImgMgr.getInstance().loadContactHeadImage(contactId, userId, fbId, url, contactItem.photoView);

            if (fbId > 0) {
                contactItem.fbIconView.setVisibility(View.VISIBLE);
            } else {
                contactItem.fbIconView.setVisibility(View.GONE);
            }

            //showDisplayName/dataDesc : contactNum
            if(nameMode==1) { // showDisplayName
            	contactItem.nameView.setText(item.getDisplayName());
                contactItem.phoneView.setVisibility(View.GONE);
            } else if(nameMode==2) { // show phone
            	contactItem.nameView.setText(item.getContactNameForUI());
                // Builds a line of the form "<phone type label>: <number>" from the phone type
                // resource and the contact number.
                String showStr = context.getResources().getString(PhoneTypeUtil.getPhoneTypeStringId(item.getDataDesc()));
                showStr += ": " + item.getContactNum();
                contactItem.phoneView.setText(showStr);
                contactItem.phoneView.setVisibility(View.VISIBLE);
            }

            // Resets the colour because fixed entries recolour the name blue and their rows get
            // recycled.
            contactItem.nameView.setTextColor(Color.BLACK);
        }

		return itemView;
	}

    /**
     * User id 1 gets the group icon and a visible but empty header. User id 2 gets the broadcast
     * icon, a hidden header and a visible divider.
     */
    public final void bindSpecialItem(ContactListItemModel item, ContactViewHolder contactItem) {
        if (item.getUserId() == 1L) {
            contactItem.photoView.setImageResource(AppResources.DrawableRes.icon_message_group);
            contactItem.sectionHeaderView.setVisibility(View.VISIBLE);
            contactItem.sectionHeaderView.setText("");
            contactItem.dividerView.setVisibility(View.GONE);
        } else if (item.getUserId() == 2L) {
            contactItem.photoView.setImageResource(AppResources.DrawableRes.icon_message_broadcast);
            contactItem.sectionHeaderView.setVisibility(View.GONE);
            contactItem.dividerView.setVisibility(View.VISIBLE);
        }

        // Fixed entries show the raw contact name in blue and hide the phone line and social icon,
        // so a recycled ordinary row keeps none of its extras.
        contactItem.nameView.setText(item.getContactName());
        contactItem.nameView.setTextColor(context.getResources().getColor(AppResources.ColorRes.blue_light));

        contactItem.phoneView.setVisibility(View.GONE);
        contactItem.fbIconView.setVisibility(View.GONE);
    }

}
