/*
 * Keeps one process-wide map from a contact's user id to a display id string, created lazily by
 * getInstance. Callers fill it with addAllIds, putId or replaceAll and read it through
 * getDisplayId, which turns entries stored as an empty string into a label from ContactDataMgr at
 * read time.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;

import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.manager.DTApplication;
import app.resources.R;

public class ContactIdCache {
    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully constructed
     * instance.
     */
    public static volatile  ContactIdCache INSTANCE = null;
    public Map<Long, String> idCache = new HashMap<Long, String>();

    public static ContactIdCache getInstance(){
        if(INSTANCE == null){
            synchronized (ContactIdCache.class){
                if(INSTANCE == null){
                    INSTANCE = new ContactIdCache();
                }
            }
        }

        return INSTANCE;
    }

    public void addAllIds(Map<Long, String> ids){
        idCache.putAll(ids);
    }

    public void putId(long contactId, String id){
        idCache.put(contactId, id);
    }

    public void clear(){
        if(idCache != null){
            idCache.clear();
        }
    }

    public String getDisplayId(long userId){
        String id = idCache.get(userId);
        // An empty string means the label is built on demand: the elrania_id resource followed by
        // getElraniaId. If the contact is not found, the empty string is returned. A missing
        // entry returns null.
        if("".equals(id)){
            ContactListItemModel item = null;
            item = ContactDataMgr.getInstance().getContactByUserId(userId);
            if(item != null){
                id = DTApplication.getInstance().getResources()
                       .getString(R.string.elrania_id) + item.getElraniaId();
            }

        }

        return id;
    }

    public boolean containsId(long userId){
        // An entry mapped to null counts as absent here, while an entry holding the empty string
        // counts as present.
        return idCache != null && idCache.get(userId) != null;
    }

    public void removeId(long userId){
        idCache.remove(userId);
    }

    public void replaceAll(Map<Long, String> ids){
        // Clearing first means keys missing from ids are dropped, whereas addAllIds merges into
        // what is already cached.
        this.clear();
        idCache.putAll(ids);
    }
}
