/*
 * Supplies the data side of a sectioned contact picker: each row is a ContactAndGroupModel
 * carrying either a group or a contact, and a separate list records which rows are selected.
 * Section titles come from the group type or, for contacts, from favorite status or the contact's
 * catalog name. getPositionForSection scans those titles to find the first contact row of a
 * section. Selection is tracked by value: contacts match by equals and groups by group id, both
 * when testing a row and when removing one.
 */
package app.ui.adapter;

import android.content.Context;

import app.callhistory.db.FavoriteManager;
import app.resources.StringIds;
import app.util.ContactListUtils;

import java.util.ArrayList;

import me.elrania.app.im.datatype.ContactAndGroupModel;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;

public abstract class ContactSectionAdapter extends ContactSectionAdapter2 {
    public ArrayList<ContactAndGroupModel> items;
    /**
     * Selected models in the order they were added. Duplicates are not filtered, and getSelected
     * hands out this same list.
     */
    public ArrayList<ContactAndGroupModel> selectedItems = new ArrayList<>();
    public Context context;

    public ContactSectionAdapter(Context context, ArrayList<ContactAndGroupModel> items){
        this.context = context;
        this.items = items;
    }
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSectionCount() {
        // Counts selected items, not distinct sections, and returns 0 when nothing is selected.
        return selectedItems == null ? 0 : selectedItems.size();
    }

    @Override
    public String getSectionTitle(int position) {
        // Stays empty when items is empty or when the model has neither a group nor a contact;
        // getPositionForSection skips such rows.
        String catalog = "";
        if(items != null && !items.isEmpty()) {
            ContactAndGroupModel model = items.get(position);
            if(model.groupModel != null) {
                // group types 8 and 9 are broadcast lists
                catalog = model.groupModel.getGroupType() == 8 || model.groupModel.getGroupType() == 9
                        ? context.getString(StringIds.broadcast_list) : context.getString(StringIds.group); 
            } else if (model.contactModel != null) {
                // A contact found as a favorite by either lookup is titled with the favorites
                // catalog name instead of the name from ContactListUtils.getCatalogName.
                boolean isStar = FavoriteManager.getInstance().isElraniaFavorite(model.contactModel.getUserId()); 
                //if not starred by user id, check by contact id
                if(!isStar) {
                    isStar = FavoriteManager.getInstance().isLocalFavorite(model.contactModel.getContactId()); 
                }
                catalog = isStar ? context.getString(StringIds.catalog_name_favorites)
                        : ContactListUtils.getCatalogName(model.contactModel);
            }
        }
        return catalog;
    }


    @Override
    public String getItemKey(int position) {
        if(items != null && !items.isEmpty()) {
            ContactAndGroupModel model = items.get(position);
            return keyOf(model);
        } 
        return null;
    }

    @Override
    public String getItemName(int position) {
        if(items != null && !items.isEmpty()) {
            ContactAndGroupModel model = items.get(position);
            return nameOf(model);
        } 
        return null;
    }

    @Override
    public boolean isHeaderPosition(int position) {
        boolean header = false;
        ContactAndGroupModel model = null;
        // A row counts as a header here only when it matches a selected entry. A selected contact
        // matches by equals on contactModel, and a selected group matches by group id. With no
        // selections every row returns false.
        if(items != null && !items.isEmpty() && !selectedItems.isEmpty()) {
            model = items.get(position);
            for(ContactAndGroupModel i : selectedItems) {
                if(i.contactModel != null) {
                    if(i.contactModel.equals(model.contactModel)) {
                        return true;
                    }
                } else if(i.groupModel != null && model.groupModel != null){
                    if(i.groupModel.getGroupId() == model.groupModel.getGroupId()) {
                        return true;
                    }
                }
            }
        }
        return header;
    }

    @Override
    public int getPositionForSection(int section) {
        int count = getCount();
        // This is a linear scan that calls getSectionTitle, with its favorite lookups, on each row
        // until a match, and the section value is compared as a char. Example: section 'B' returns
        // the first contact row whose title starts with 'B'. Group rows are skipped even when
        // their title matches, and no match gives -1.
        for(int i=0; i<count; i++) {
            String value = getSectionTitle(i);
            if(android.text.TextUtils.isEmpty(value)) {
                continue; 
            }
            if(value.charAt(0) == section && items.get(i).groupModel == null) {
                return i;
            }
        }
        return -1;
    }

    public void selectAt(int position) {
        if(items != null && !items.isEmpty()) {
            ContactAndGroupModel model = items.get(position);
            addSelected(model);
        }
    }

    public void deselectAt(int position) {
        if(items != null && !items.isEmpty()) {
            ContactAndGroupModel model = items.get(position);
            removeSelected(model);
        }
    }

    public void addSelected(ContactAndGroupModel model) {
        // There is no duplicate check, so a model added twice needs two removeSelected calls
        // before it is gone.
        selectedItems.add(model);
    }

    public void removeSelected(ContactAndGroupModel model) {
        if(selectedItems == null || selectedItems.isEmpty())  {
            return;
        }
        for(int i=0; i<selectedItems.size(); i++) {
            ContactAndGroupModel value = selectedItems.get(i);
            // The argument decides the comparison: a group matches by group id, otherwise a
            // contact matches by equals. Only the first match is removed.
            if(model.groupModel != null) {
                if(value.groupModel != null && value.groupModel.getGroupId() == model.groupModel.getGroupId()) {
                    selectedItems.remove(i);
                    return;
                }
            } else if (model.contactModel != null) {
                if(value.contactModel != null && model.contactModel.equals(value.contactModel)) {
                    selectedItems.remove(i);
                    return;
                }
            }
        }
    }

    public void clearSelected() {
        selectedItems.clear();
    }

    public String keyOf(ContactAndGroupModel model) {
        String key = null;
        if(model.contactModel != null) {
            long userId = model.contactModel.getUserId();
            // A contact with user id 0 is keyed by its contact id instead. A model with neither a
            // contact nor a group yields null.
            key = String.valueOf(userId == 0 ? model.contactModel.getContactId() : userId);  
        } else if (model.groupModel != null) {
            key = String.valueOf(model.groupModel.getGroupId());
        }
        return key;
    }

    public int positionForKey(String key) {
        // "GP" maps to -1. Any other key uses its first character as the section, so the key must
        // be non-null and non-empty.
        if("GP".equals(key)) {
            return -1;
        }
        return getPositionForSection(key.charAt(0));
    }

    public ArrayList<ContactAndGroupModel> getSelected(){
        return selectedItems;
    }

    public String nameOf(ContactAndGroupModel model) {
        String name = null;
        if(model.groupModel != null) {
            name = model.groupModel.getGroupName();
        } else if (model.contactModel != null) {
            name = model.contactModel.getDisplayName();
            // A contact falls back to getContactNameForUI when its display name is null or empty.
            // A group uses its group name.
            if(name == null || name.isEmpty()) {
                name = model.contactModel.getContactNameForUI();
            }
        }
        return name;
    }

}
