/*
 * Backs a selectable invite list that runs in one of two modes, fixed by the Type given to the
 * constructor. In FACEBOOK mode it shows DTSocialContactElement entries from facebookContacts; in
 * any other mode it shows InviteContactListItemModel entries from contacts. Every list method
 * branches on type and reads only that mode's list. The selection is kept outside the rows, in
 * selectedFacebookContacts or otherSelected, and getView and isHeaderPosition check it to tick a
 * row. getView shows a section header only when getSectionTitle changes from the row above.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.callhistory.db.FavoriteManager;
import app.core.ContactDataMgr;
import app.resources.AppResources;
import app.util.ContactListUtils;
import app.util.PhoneTypeUtil;

import java.util.ArrayList;

import me.elrania.app.im.activity.InviteActivity.Type;
import me.elrania.app.im.entity.InviteContactListItemModel;
import me.elrania.app.im.headimg.FacebookHeadImageFetcher;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.view.RecyclingImageView;
import me.syvovik.app.im.datatype.DTSocialContactElement;
import me.elrania.app.im.entity.HilightType;
import me.syvovik.app.im.log.TZLog;

public class InviteContactAdapter extends ContactSectionAdapter2 {

    /**
     * Caches the row's child views; it is stored as the row's tag so recycled rows can find them
     * again.
     */
    public class InviteViewHolder {
        public RecyclingImageView photoView;
        public TextView nameView;
        public TextView phoneTypeView;
        public TextView phoneNumberView;
        public RadioButton checkBox;
        public TextView headerView;
        public LinearLayout infoLayout;
    }

    public final String tag = InviteContactAdapter.class.getSimpleName();

    public Activity activity;
    public Type type;

    /**
     * Non-FACEBOOK entries, written by FavoriteManager.moveFavoritesFirstInvite from the list
     * passed to loadContacts.
     */
    public ArrayList<InviteContactListItemModel> contacts = new ArrayList<InviteContactListItemModel>();
    /**
     * Non-FACEBOOK selection, compared with rows through isSameContact.
     */
    public ArrayList<InviteContactListItemModel> otherSelected = new ArrayList<InviteContactListItemModel>();
    public ArrayList<DTSocialContactElement> facebookContacts = new ArrayList<DTSocialContactElement>();
    public ArrayList<DTSocialContactElement> selectedFacebookContacts = new ArrayList<DTSocialContactElement>();


    /**
     * Loads at once. The Object argument is cast by mode, so it must be an ArrayList of
     * DTSocialContactElement for FACEBOOK and of InviteContactListItemModel otherwise.
     */
    public InviteContactAdapter(Activity activity, Object contacts, Type type) {
        super();
        this.activity = activity;
        this.type = type;

        loadContacts(contacts, type);
    }

    /**
     * Reloads with the type stored at construction. It does not notify the list view.
     */
    public void refresh(Object contacts) {
        loadContacts(contacts, type);
    }

    /**
     * Replaces the selection with a copy of the given list. A null list throws
     * NullPointerException from addAll after the old selection has already been cleared.
     */
    public void setSelectedFacebookContacts(ArrayList<DTSocialContactElement> list) {
        selectedFacebookContacts.clear();
        selectedFacebookContacts.addAll(list);
    }

    /**
     * A null argument returns early and keeps whatever was loaded before.
     */
    public void loadContacts(Object contacts, Type type) {
        if (contacts == null) {
            return;
        }
        if (type == Type.FACEBOOK) {
            ArrayList<DTSocialContactElement> mInviteFacebook = (ArrayList<DTSocialContactElement>) contacts;
            int n = facebookContacts.size();
            // facebookContacts is cleared before the copy, so an exception while adding is only
            // logged and leaves the FACEBOOK list empty.
            facebookContacts.clear();
            try {
                TZLog.d(tag, "list size= "+mInviteFacebook.size());
                facebookContacts.addAll(mInviteFacebook);
            } catch (Exception e) {
                TZLog.e(tag, "mInviteFacebook.addAll exception");
            }
        } else {
            ArrayList<InviteContactListItemModel> mInviteContactList = (ArrayList<InviteContactListItemModel>) contacts;
            // Non-FACEBOOK entries are handed to FavoriteManager with this.contacts as the
            // destination, so the order the rows show is decided there.
            FavoriteManager.getInstance().moveFavoritesFirstInvite(mInviteContactList, this.contacts);
        }
    }

    public void setOtherSelectedContacts(ArrayList<InviteContactListItemModel> otherSelected) {
        // The selection goes through the same FavoriteManager call, with otherSelected as the
        // destination.
        FavoriteManager.getInstance().moveFavoritesFirstInvite(
                otherSelected,
                this.otherSelected);
    }

    @Override
    public String getSectionLabel(int section) {
        return null;
    }

    /**
     * FACEBOOK rows are keyed by userID. Other rows are keyed by contact id followed by raw data:
     * id 12 with raw data "a@b" gives "12a@b".
     */
    @Override
    public String getItemKey(int position) {
        if (type == Type.FACEBOOK) {
            return String.valueOf(facebookContacts.get(position).userID);
        } else {
            return contacts.get(position).getContactId() + contacts.get(position).getRawData();
        }

    }

    /**
     * Returns the size of the current mode's selection list, not a count of alphabetical sections.
     */
    @Override
    public int getSectionCount() {
        if (type == Type.FACEBOOK) {
            return selectedFacebookContacts.size();
        } else {
            return otherSelected.size();
        }
    }

    /**
     * In FACEBOOK mode the title is the first letter of the display name. Otherwise a local
     * favorite gets the favorites catalog label and every other contact gets its index letter.
     * getView compares these titles between neighbouring rows to place headers.
     */
    @Override
    public String getSectionTitle(int position) {
        if (type == Type.FACEBOOK) {
            String name = getItemName(position);
            return ContactListUtils.getFirstLetter(name);
        } else {
            InviteContactListItemModel model = contacts.get(position);
            if (FavoriteManager.getInstance().isLocalFavorite(model.getContactId())) {
                return DTApplication.getInstance().getResources().getString(AppResources.StringIds.catalog_name_favorites);
            }
            return ContactListUtils.getInviteContactIndexLetter(model);
        }
    }

    @Override
    public String getItemName(int position) {
        if (type == Type.FACEBOOK) {
            return facebookContacts.get(position).displayName;
        } else {
            return contacts.get(position).getContactName();
        }
    }

    /**
     * Returns true when the row's entry is in the current mode's selection: FACEBOOK entries are
     * matched with equals, others with isSameContact. An empty FACEBOOK list returns false before
     * get is called.
     */
    @Override
    public boolean isHeaderPosition(int position) {
        if (type == Type.FACEBOOK) {
            if (facebookContacts == null || facebookContacts.size() <= 0) {
                return false;
            }
            DTSocialContactElement socialContactElement = facebookContacts.get(position);
            for (int i = 0; i < selectedFacebookContacts.size(); i++) {
                if (socialContactElement.equals(selectedFacebookContacts.get(i))) {
                    return true;
                }
            }

            return false;
        }

        InviteContactListItemModel contactListItemModel = contacts.get(position);
        for (int i = 0; i < otherSelected.size(); i++) {
            if (isSameContact(otherSelected.get(i), contactListItemModel)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int getCount() {
        if (type == Type.FACEBOOK) {
            return facebookContacts.size();
        } else {
            return contacts.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (type == Type.FACEBOOK) {
            return facebookContacts.get(position);
        } else {
            return contacts.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every position maps to section 0.
     */
    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    /**
     * Scans rows from the top, calling getSectionTitle for each row, and returns the first row
     * whose title starts with the character whose code equals section. For example, section 66
     * matches the first title starting with 'B'. It returns -1 when no row matches.
     */
    @Override
    public int getPositionForSection(int section) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            String sortStr = getSectionTitle(i);
            //  Do not match Favorites
            if (FavoriteManager.isFavoritesCatalog(sortStr)) {
                continue;
            }

            char firstChar = sortStr.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TZLog.d(tag, "getView()");

        InviteViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(AppResources.LayoutRes2.invite_item, null);
            viewHolder = new InviteViewHolder();
            viewHolder.photoView = (RecyclingImageView) convertView.findViewById(AppResources.IdRes.invite_item_photo);
            viewHolder.nameView = (TextView) convertView.findViewById(AppResources.IdRes.invite_item_name);
            viewHolder.phoneTypeView = (TextView) convertView.findViewById(AppResources.IdRes.invite_item_phone_type);
            viewHolder.phoneNumberView = (TextView) convertView.findViewById(AppResources.IdRes.invite_item_phone_num);
            viewHolder.checkBox = (RadioButton) convertView.findViewById(AppResources.IdRes.invite_item_radio);
            viewHolder.infoLayout = (LinearLayout) convertView.findViewById(AppResources.IdRes.invite_info);
            viewHolder.headerView = (TextView) convertView.findViewById(AppResources.IdRes.contact_header_text);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (InviteViewHolder) convertView.getTag();
        }

        // Row 0 always shows its header. Any later row shows one only if its title differs from
        // the row above. For titles favorites, favorites, A: rows 0 and 2 show headers and row 1
        // hides its header.
        String title = getSectionTitle(position);

        if (position == 0) {
            viewHolder.headerView.setVisibility(View.VISIBLE);
            viewHolder.headerView.setText(title);
        } else {
            String preTitle = getSectionTitle(position - 1);
            if (title.equals(preTitle)) {
                viewHolder.headerView.setVisibility(View.GONE);
            } else {
                viewHolder.headerView.setVisibility(View.VISIBLE);
                viewHolder.headerView.setText(title);
            }
        }

        // FACEBOOK rows hide infoLayout, because a social entry has no type or number to show
        // there.
        if (type == Type.FACEBOOK && this.facebookContacts != null && this.facebookContacts.size() > 0) {
            viewHolder.infoLayout.setVisibility(View.GONE);

            DTSocialContactElement elem = this.facebookContacts.get(position);
            if (elem == null) {
                return convertView;
            }

            // The radio button is unchecked first because a recycled row may still be checked; the
            // loop below checks it again only for selected entries.
            viewHolder.checkBox.setChecked(false);

            // An entry with a positive socialID loads its photo from photoUrl, or from
            // ContactDataMgr's social URL when photoUrl is null. Other entries get the default
            // head drawable, which also replaces a recycled row's old image.
            if (elem.socialID > 0) {
                String url = elem.photoUrl;
                if (url == null) {
                    url = ContactDataMgr.getInstance().getSocialPhotoUrl(elem.socialID);
                }
                FacebookHeadImageFetcher.loadImage(url, viewHolder.photoView);
            } else {
                viewHolder.photoView.setImageResource(AppResources.DrawableRes.img_head);
            }

            viewHolder.nameView.setText(elem.displayName);
            HilightType hi = elem.hilightType;

            // Highlighting is applied only when getHilightLetters((byte) 1) is non-null; it is
            // built from the name text just set on the view.
            if (hi != null) {
                if(hi.getHilightLetters((byte) 1) != null) {
                    String name = viewHolder.nameView.getText().toString();
                    viewHolder.nameView.setText(HilightType.getHilightText(name, hi));
                }
            }

            for (int i = 0; i < this.selectedFacebookContacts.size(); i++) {
                if (elem.equals(this.selectedFacebookContacts.get(i))) {
                    viewHolder.checkBox.setChecked(true);
                    break;
                }
            }

            return convertView;
        }

        InviteContactListItemModel contactElement = this.contacts.get(position);

        // Unchecked before the selection scan for the same recycled-row reason as in the FACEBOOK
        // branch.
        viewHolder.checkBox.setChecked(false);

        TZLog.d(tag, "mOtnerSelected size:" + otherSelected.size());

        for (int i = 0; i < otherSelected.size(); i++) {
            if (isSameContact(otherSelected.get(i), contactElement)) {
                viewHolder.checkBox.setChecked(true);
                break;
            }
        }

        HeadImgMgr.getInstance().loadHeadImage(contactElement.getContactId(), HeadImgMgr.HeaderType.Local, viewHolder.photoView);

        viewHolder.nameView.setText(contactElement.getContactName());
        HilightType hi = contactElement.getmHilightType();

        if (hi != null) {
            if(hi.getHilightLetters((byte) 1) != null) {
                String name = viewHolder.nameView.getText().toString();
                viewHolder.nameView.setText(HilightType.getHilightText(name, hi));
            }
        }

        // The data type is raised to at least 1. In EMAIL mode it is also capped at the label
        // array length, so index type-1 stays in range: 0 becomes 1 and reads index 0, and 9 with
        // 3 labels becomes 3 and reads index 2. SMS mode uses getPhoneTypeLabel; any other mode
        // leaves the type text unchanged.
        int type = contactElement.getDataType();
        if (type < 1) {
            type = 1;
        }

        if (this.type == Type.EMAIL) {
            if (type > PhoneTypeUtil.EMAIL_TYPES.length) {
                type = PhoneTypeUtil.EMAIL_TYPES.length;
            }
            viewHolder.phoneTypeView.setText(PhoneTypeUtil.EMAIL_TYPES[type-1]);
        } else if (this.type == Type.SMS) {
            viewHolder.phoneTypeView.setText(PhoneTypeUtil.getPhoneTypeLabel(type));
        }

        viewHolder.phoneNumberView.setText(contactElement.getRawData());

        return convertView;
    }

    /**
     * Two entries match only when the contact ids, the data types and the raw data are all equal.
     * A null raw data on the left gives false, even when the right side is also null.
     */
    public final boolean isSameContact(InviteContactListItemModel left, InviteContactListItemModel right) {
        return left.getContactId()==(right.getContactId()) && left.getRawData() != null
                && left.getRawData().equals(right.getRawData())
                && left.getDataType() == right.getDataType();
    }
}
