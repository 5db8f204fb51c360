/*
 * Shows a contact picker with favorites first and alphabetical headers, built from a sorted copy
 * that drops contacts with no display name. Each row shows a photo, a social-account badge and a
 * name, highlighted when the contact has highlight letters. A header appears where the section
 * title changes. Tapping a row either opens a detail screen to pick among several numbers or
 * returns the contact as the activity's result and finishes the activity.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import app.analytics.AnalyticsLogger;
import app.callhistory.db.FavoriteManager;
import app.resources.AppResources;

import me.elrania.app.im.activity.KeypadSelectContactActivity;
import me.elrania.app.im.activity.KeypadSelectContactInfoActivity;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.view.RecyclingImageView;
import me.elrania.app.im.entity.HilightType;

public class ContactSelectAdapter extends BaseAdapter implements ContactBaseAdapter, SectionIndexer {
    private Activity activity = null;
    private ArrayList<ContactListItemModel> contacts = new ArrayList<ContactListItemModel>();
    /**
     * Set by the host and passed on to the detail screen when a contact with several numbers is
     * opened.
     */
    private String searchText;

    public ContactSelectAdapter(Activity act, ArrayList<ContactListItemModel> allContacts) {
        this.activity = act;
        setContacts(allContacts);
    }

    /**
     * FavoriteManager fills the adapter's list from allContacts in favorites-first order. Contacts
     * whose UI name is null are then removed through the iterator, which allows removal during the
     * pass, so every row has a name for display and section titles.
     */
    public void setContacts(ArrayList<ContactListItemModel> allContacts) {
        FavoriteManager.getInstance().sortContactsFavoritesFirst(allContacts, contacts);

        Iterator<ContactListItemModel> iterator = contacts.iterator();
        while (iterator.hasNext()) {
        	if (iterator.next().getContactNameForUI() == null) {
        		iterator.remove();
        	}
        }
    }
    
    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Unlike the other adapters, the id here is the row position.
        return position;
    }

    @Override
	public String getSectionTitle(int sectionIndex) {
    	// The title is taken per row position and serves both for headers in getView and for
    	// section lookup.
    	return FavoriteManager.getInstance().getDisplayNameAt(contacts, sectionIndex);
	}

    @Override
    public String getSectionLabel(int section) {
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
    	// Returns the first non-favorites row whose title starts with the given character, or -1.
    	// Favorites titles are skipped, so jumping to a letter lands in the alphabetical part.
    	int count = getCount();
	    
	    for (int i = 0; i < count; ++i) {
	    	String title = getSectionTitle(i);
	    	if(!FavoriteManager.isFavoritesCatalog(title)) {
		    	char[] letters = title.toCharArray();
		    	char letter = letters[0];
		        if (letter == section) {
		            return i;
		        }
	    	}
	    }
        
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        // No section array is supplied; only getPositionForSection is used for lookup.
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // The phone line and radio button are hidden once, at inflation, and never shown again, so
        // recycled rows keep them hidden.
        if (null == convertView) {
            convertView = LayoutInflater.from(activity).inflate(AppResources.LayoutRes2.messages_compose_all_item, null);
            holder = new ViewHolder();

            holder.photoView = (RecyclingImageView) convertView.findViewById(AppResources.IdRes.compose_all_item_photo);
            holder.fbIconView = (ImageView) convertView.findViewById(AppResources.IdRes.compose_all_item_photo_iv_fb);
            holder.nameView = (TextView) convertView.findViewById(AppResources.IdRes.compose_all_item_name);
            holder.arrowView = (ImageView) convertView.findViewById(AppResources.IdRes.compose_all_item_arrow);
            holder.phoneView = (TextView) convertView.findViewById(AppResources.IdRes.compose_all_item_phone_number);
            holder.phoneView.setVisibility(View.GONE);
            holder.radioButton = (RadioButton)convertView.findViewById(AppResources.IdRes.compose_sms_item_radio);
            holder.radioButton.setVisibility(View.GONE);
            holder.headerView = (TextView) convertView.findViewById(AppResources.IdRes.contact_header_text);
            holder.dividerView = (LinearLayout) convertView.findViewById(AppResources.IdRes.v_divider_top_ll);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ContactListItemModel contact = contacts.get(position);

        HeadImgMgr.getInstance().loadHeadImage(contact.getContactId(), contact.getUserId(), contact.getSocialID(), contact.getPhotoUrl(), holder.photoView);

        // The social badge shows only for a positive social id.
        if (contact.getSocialID() > 0) {
            holder.fbIconView.setVisibility(View.VISIBLE);
        } else {
            holder.fbIconView.setVisibility(View.GONE);
        }

        holder.nameView.setText(contact.getContactNameForUI());
        
		HilightType hilightType = contact.getHilightType();
		// The plain name is set first and then replaced by the highlighted text only when
		// highlight letters of kind 1 exist, so a recycled row never keeps an older highlight.
		if (hilightType != null && hilightType.getHilightLetters(
				(byte) 1) != null) {
			String name = holder.nameView.getText().toString();
			holder.nameView.setText(HilightType.getHilightText(name,
					hilightType));
		}

        // A header is shown on the first row and wherever the title differs from the previous
        // row's title; otherwise a divider is shown. Example: titles A, A, B give a header "A" on
        // row 0, a divider on row 1 and a header "B" on row 2.
        String preHeader = getSectionTitle(position);
        if (position == 0) {
            //if it is the first, we show the header first
            holder.headerView.setVisibility(View.VISIBLE);
            holder.headerView.setText(preHeader);
            holder.dividerView.setVisibility(View.GONE);
        } else {
            String afterHeader = getSectionTitle(position - 1);
            if (preHeader.equals(afterHeader)) {
                holder.headerView.setVisibility(View.GONE);
                holder.dividerView.setVisibility(View.VISIBLE);
            } else {
                holder.headerView.setVisibility(View.VISIBLE);
                holder.headerView.setText(preHeader);
                holder.dividerView.setVisibility(View.GONE);
            }
        }

        holder.arrowView.setVisibility(View.GONE);

        // A new listener is set on every bind so it always refers to this row's contact. The
        // selected-number index passed is always 0.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectContact(contact, 0);
                AnalyticsLogger.getInstance().logEventWithDetails("keypad",
                        "keypad_contact_cheapcall_info", null, 0L);
            }
        });
        return convertView;
    }

    /**
     * The detail screen opens when the contact has more than one phone number, or when the host's
     * toString contains the KeypadSelectContactActivity class name (the default toString starts
     * with the class name). Otherwise the contact and the index go back as a RESULT_OK intent and
     * the host finishes. Example: a contact with one number in any other host returns immediately.
     */
    private void selectContact(ContactListItemModel contact, int currentPosition) {
        ArrayList<ContactListItemModel.ContactDataEntry> list = contact.getPhoneNumberArray();
        if ((list != null && list.size() > 1) || (activity.toString().contains(KeypadSelectContactActivity.class.getName()) )) {
            KeypadSelectContactInfoActivity.startForResult(activity, contact, searchText, currentPosition);
        } else {
            Intent intent = new Intent();
            intent.putExtra("ContactModel",contact);
            intent.putExtra("Contact_multi_phone_number_select_one", currentPosition);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

	public void onPositionChanged(int position) {
	}

    /**
     * Caches one row's child views; it is stored as the row's tag.
     */
    private static class ViewHolder {
        RecyclingImageView photoView;
        ImageView fbIconView;
        TextView nameView;
        TextView phoneView;
        ImageView arrowView;
        RadioButton radioButton;
        TextView headerView;
        LinearLayout dividerView;
    }
}
