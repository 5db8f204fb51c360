/*
 * Lists contacts for the user to pick one, with a catalog header above each run of rows that share
 * a section title. loadContacts fills contacts through FavoriteManager, favorites first, then
 * drops contacts that have no UI name or whose number is already in selectedNum. Tapping a row
 * returns that contact to the calling activity as its result and finishes the activity.
 * getPositionForSection scans the same titles that getView uses for headers.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.resources.R;
import app.callhistory.db.FavoriteManager;
import app.util.DebugLogger;
import app.util.PhoneTypeUtil;

import java.util.ArrayList;

import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.syvovik.app.im.log.TZLog;

public class SelectUsersFilterAdapter extends BaseAdapter implements SectionIndexer, ContactBaseAdapter{

    private Activity activity;
    private ArrayList<ContactListItemModel> contacts = new ArrayList<ContactListItemModel>();
    
    public SelectUsersFilterAdapter(Activity activity, ArrayList<ContactListItemModel> contactList, ArrayList<String> selectedNum){
        super();
        this.activity = activity;
        loadContacts(contactList, selectedNum);
    }
    
    /**
     * Returns null instead of throwing when position is at or past the end, after logging a flag
     * that records whether it was in range.
     */
    public ContactListItemModel getContactAt(int position){
        TZLog.d("SelectUsersFilterAdapter", "getContactModelByPosition position = " + position);
        DebugLogger.logFlag("position < " + contacts.size() + " actual position = " + position, position < contacts.size());
        if (position >= contacts.size()) {
            return null;
        }
        return contacts.get(position);
    }

    @Override
    public String getSectionTitle(int position) {
        return FavoriteManager.getInstance().getDisplayNameAt(contacts, position);
    }

    public void loadContacts(ArrayList<ContactListItemModel> contactList, final ArrayList<String> selectedNum){
        // FavoriteManager writes the sorted contacts into the contacts field, favorites first,
        // before the filtering below.
        FavoriteManager.getInstance().sortContactsFavoritesFirst(contactList, contacts);

        for (int i = 0; i < contacts.size(); i++) {
            // filter model
            if(contacts.get(i).getContactNameForUI()==null) {
                // After a removal, i steps back so the loop re-checks the element that shifted
                // into slot i; for example, removing index 2 of 5 moves the old index 3 to 2, and
                // the next pass tests it.
                contacts.remove(i);
                i--;
            }else if(selectedNum != null && selectedNum.size()>0 && selectedNum.contains(contacts.get(i).getContactNum())){
                contacts.remove(i);
                i--;
            }
        }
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
    public Object[] getSections() {
        // No section array is provided, and getSectionForPosition reports section 0 for every
        // position.
        return null;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public int getPositionForSection(int inSection) {
        // Returns the first row whose title is not the favorites catalog and whose first
        // character, compared as a char code, equals inSection; for example, inSection 66 matches
        // the first title that begins with B. Returns -1 when no row matches.
        int count = getCount();
        String str;

        for (int i = 0; i < count; i++) {
            str = getSectionTitle(i);

            if (!FavoriteManager.isFavoritesCatalog(str) && str.toCharArray()[0] == inSection) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        FilterViewHolder holder = null;

        if (convertView == null) {
            v = LayoutInflater.from(activity).inflate(R.layout.activity_select_users_for_filter_item, null);
            holder = new FilterViewHolder();

            holder.catalog = (TextView) v.findViewById(R.id.select_filter_item_catalog);
            holder.photo = (ImageView) v.findViewById(R.id.select_filter_item_photo);
            holder.fbIcon = (ImageView) v.findViewById(R.id.select_filter_item_photo_iv_fb);
            holder.name = (TextView) v.findViewById(R.id.select_filter_item_name);
            holder.phoneNumber = (TextView) v.findViewById(R.id.select_filter_item_phone_number);

            v.setTag(holder);
        } else {
            v = convertView;
            holder = (FilterViewHolder) v.getTag();
        }

        final ContactListItemModel model = contacts.get(position);
        String catalog = FavoriteManager.getInstance().getDisplayNameAt(contacts, position);
        // A header appears on row 0 and wherever the title differs from the previous row's; titles
        // A, A, B show headers on rows 0 and 2.
        if (position == 0) {
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(catalog);
        } else if (catalog.equals(FavoriteManager.getInstance().getDisplayNameAt(contacts, position - 1))) {
            holder.catalog.setVisibility(View.GONE);
        } else {
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(catalog);
        }

        HeadImgMgr.getInstance().loadContactHeadImage(model.getContactId(), model.getUserId(), model.getSocialID(), model.getPhotoUrl(), holder.photo);
        // The social icon marks contacts with a positive social id.
        if (model.getSocialID() > 0) {
            holder.fbIcon.setVisibility(View.VISIBLE);
        } else {
            holder.fbIcon.setVisibility(View.GONE);
        }

        holder.name.setText(model.getContactNameForUI());
        // The phone line is the localized label for the number's type, a colon, then the number.
        String phone = activity.getResources().getString(PhoneTypeUtil.getLabelResId(model.getDataDesc())) + ":" + model.getContactNum();
        holder.phoneNumber.setText(phone);
        TZLog.d("SelectUsersFilterAdapter", "getView model name = " + model.getContactNameForUI() + " number = " + model.getContactNum());
        
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                // The chosen model goes back to the caller under the ContactModel key with
                // RESULT_OK, and the activity then closes.
                it.putExtra("ContactModel", model);
                activity.setResult(Activity.RESULT_OK, it);
                activity.finish();
            }
        });
        
        return v;
        
    }
    
    public static class FilterViewHolder {
        ImageView photo;
        TextView name;
        TextView phoneNumber;
        TextView catalog;
        ImageView fbIcon;
    }

    @Override
    public String getSectionLabel(int position) {
        return null;
    }
}
