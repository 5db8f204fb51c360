package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.callhistory.db.FavoriteManager;
import app.resources.R;

import java.util.ArrayList;

import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.view.RecyclingImageView;

/**
 * Contacts offered as recipients of a new message, favorites first, each row with its number and a
 * check that shows whether it is among the selected contacts. The host list handles taps and hands
 * the selection back through setSelectedContacts. A row counts as selected when a selected entry
 * has the same contact id and the same number, so each number of a contact is picked on its own.
 */
public class ContactComposeAdapter extends BaseAdapter implements SectionAdapter, SectionIndexer {
    public Activity activity;
    public ArrayList<ContactListItemModel> contacts = new ArrayList<ContactListItemModel>();
    public ArrayList<ContactListItemModel> selectedContacts = new ArrayList<ContactListItemModel>();

    public class ViewHolder {
        public RecyclingImageView photo;
        public ImageView fbIcon;
        public TextView nameText;
        public TextView numText;
        public RadioButton radio;
    }

    public ContactComposeAdapter(Activity activity, ArrayList<ContactListItemModel> contacts) {
        this.activity = activity;
        setContacts(contacts);
    }

    public void setContacts(ArrayList<ContactListItemModel> list) {
        FavoriteManager.getInstance().moveFavoritesFirstContacts(list, contacts);
    }

    /**
     * Keeps a copy, so later changes to the caller's list show only after the next call.
     */
    public void setSelectedContacts(ArrayList<ContactListItemModel> selected) {
        selectedContacts.clear();
        if (selected != null) {
            selectedContacts.addAll(selected);
        }
    }

    public boolean isSelected(ContactListItemModel contact) {
        for (ContactListItemModel item : selectedContacts) {
            if (item.getContactId() == contact.getContactId()
                    && item.getContactNum() != null && item.getContactNum().equals(contact.getContactNum())) {
                return true;
            }
        }
        return false;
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
        return position;
    }

    @Override
    public String getSectionTitle(int pos) {
        return FavoriteManager.getInstance().getContactDisplayName(contacts, pos);
    }

    @Override
    public String getSectionLabel(int pos) {
        return null;
    }

    /**
     * The first row whose title starts with the character whose code is sectionIndex, skipping the
     * favorites; -1 when there is none.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        int count = getCount();
        for (int position = 0; position < count; ++position) {
            String title = getSectionTitle(position);
            if (title == null || title.isEmpty() || FavoriteManager.isFavoritesCatalog(title)) {
                continue;
            }
            if (title.charAt(0) == sectionIndex) {
                return position;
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
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.contacts_group_add_members_item, null);
            holder = new ViewHolder();
            holder.photo = (RecyclingImageView) convertView.findViewById(R.id.add_members_item_photo);
            holder.fbIcon = (ImageView) convertView.findViewById(R.id.add_members_item_photo_iv_fb);
            holder.nameText = (TextView) convertView.findViewById(R.id.add_members_item_name);
            holder.numText = (TextView) convertView.findViewById(R.id.add_members_item_num);
            holder.radio = (RadioButton) convertView.findViewById(R.id.add_members_item_radio);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ContactListItemModel contact = contacts.get(position);
        HeadImgMgr.getInstance().displayHeadImage(contact.getContactId(), contact.getUserId(), contact.getSocialID(), contact.getPhotoUrl(), holder.photo);
        holder.fbIcon.setVisibility(contact.getSocialID() > 0 ? View.VISIBLE : View.GONE);
        holder.nameText.setText(contact.getContactNameForUI());
        if (contact.getContactNum() != null && !contact.getContactNum().isEmpty()) {
            holder.numText.setVisibility(View.VISIBLE);
            holder.numText.setText(contact.getContactShowNumString());
        } else {
            holder.numText.setVisibility(View.GONE);
        }
        holder.radio.setChecked(isSelected(contact));
        return convertView;
    }
}
