/*
 * Keeps two sets of favorites in memory, each mirrored in an SQLite table: local contact ids in
 * local_favorite, and user ids in dt_favorite with optional phone numbers. The constructor fills
 * both lists from the tables. Add and remove first resolve a missing id through ContactDataMgr,
 * then update the local set, then the user-id set, and only user-id changes also send a network
 * task. Responses carry a list version stored in ClockUtil: a version exactly one ahead is stored,
 * a bigger gap or a newer version at login requests the whole list, and that list replaces
 * dt_favorite. The remaining methods reorder contact lists with favorites first, build section
 * index maps, and pick section headers or a star icon for display.
 */
package app.callhistory.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import app.core.ContactDataMgr;
import app.resources.DrawableRes;
import app.resources.StringIds;
import app.task.AddFavoriteUserTask;
import app.task.DeleteFavoriteUserTask;
import app.task.GetFavoriteUserListTask;
import app.util.ClockUtil;
import app.util.ContactListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import me.elrania.app.im.datatype.conference.ConferenceCallContactModel;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.FavoriteInfo;
import me.elrania.app.im.entity.InviteContactListItemModel;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.DTLoginResponse;
import me.syvovik.app.im.log.TZLog;

public class FavoriteManager {

    /**
     * Created by the first getInstance call; because the constructor is public, other instances
     * can exist with their own lists read from the same tables.
     */
    public static FavoriteManager instance;
    /**
     * In-memory copy of the dt_favorite rows; entries added by addElraniaFavorite carry only the
     * id, with no phone numbers.
     */
    public ArrayList<FavoriteInfo> elraniaFavorites = new ArrayList<>();
    /**
     * In-memory copy of local_favorite.contactId; values are boxed Longs, so lookups and removals
     * compare by value, not by index.
     */
    public ArrayList<Long> localFavoriteIds = new ArrayList<>();

    /**
     * Both loads run synchronously, so the first getInstance call does two database queries on the
     * calling thread.
     */
    public FavoriteManager() {
        loadLocalFavorites();
        loadElraniaFavorites();
    }

    public static FavoriteManager getInstance() {
        if (instance == null) {
            instance = new FavoriteManager();
        }
        return instance;
    }

    /**
     * Compares the name with the localized favorites catalog string; a null name gives false.
     */
    public static boolean isFavoritesCatalog(String displayName) {
        String favoritesCatalogName = DTApplication.getInstance().getResources().getString(StringIds.catalog_name_favorites);
        if (displayName != null && displayName.equals(favoritesCatalogName)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isContactFavorite(long contactId, String phoneNumber) {
        return false;
    }

    /**
     * When exactly one id is zero and the other positive, the missing one is looked up. Example:
     * addFavorite(42, 0) with a contact whose contactId is 7 adds 7 locally and 42 as a user
     * favorite. If the lookup finds nothing the id stays 0, and both add methods then skip it
     * because they ignore non-positive ids.
     */
    public void addFavorite(long userId, long localContactId) {
        if (localContactId == 0 && userId > 0) {
            ContactListItemModel item = ContactDataMgr.getInstance().getContactByUserId(userId);
            if (item != null) {
                localContactId = item.getContactId();
            }
        } else if (userId == 0 && localContactId > 0) {
            ContactListItemModel item = ContactDataMgr.getInstance().findElraniaContactByContactId(localContactId);
            if (item != null) {
                userId = item.getUserId();
            }
        }

        // save to local contact favorite list
        addLocalFavorite(localContactId);

        // save to server for elrania contact
        addElraniaFavorite(userId);
    }

    /**
     * Resolves the missing id the same way as addFavorite. The server request is sent only when
     * the user id is found in elraniaFavorites.
     */
    public void removeFavorite(long userId, long localContactId) {
        // Unlike the add helpers, the remove helpers do not reject zero, so an unresolved 0
        // reaches them and only has an effect if 0 is actually in a list.
        if (localContactId == 0 && userId > 0) {
            ContactListItemModel item = ContactDataMgr.getInstance().getContactByUserId(userId);
            if (item != null) {
                localContactId = item.getContactId();
            }
        } else if (userId == 0 && localContactId > 0) {
            ContactListItemModel item = ContactDataMgr.getInstance().findElraniaContactByContactId(localContactId);
            if (item != null) {
                userId = item.getUserId();
            }
        }

        // remove from local contact favorite list
        removeLocalFavorite(localContactId);

        // remove from server for elrania contact
        removeElraniaFavorite(userId);
    }

    /**
     * Only sends AddFavoriteUserTask; it changes neither the lists nor the stored version.
     */
    public final void postFavoriteAddedEvent(long userId) {
        AddFavoriteUserTask task = new AddFavoriteUserTask(userId);
        DTApplication.getInstance().getNetworkHelper().sendRequest(task);
    }

    public final void postFavoriteRemovedEvent(long userId) {
        DeleteFavoriteUserTask task = new DeleteFavoriteUserTask(userId);
        DTApplication.getInstance().getNetworkHelper().sendRequest(task);
    }


    /**
     * Only logs; the current lists and version stay as they were.
     */
    public void onRetrieveFavoritesFail() {
        TZLog.d("FavoriteManager", "onRetrieveFavoritesFail");
    }

    /**
     * dbIds must be non-null because size() is called on it. The version is stored as given, with
     * no comparison against the current one, because the whole list was just replaced.
     */
    public void onRetrieveFavoritesSuccess(ArrayList<Long> dbIds, int version) {
        TZLog.d("FavoriteManager", "onRetrieveFavoritesSuccess size="+dbIds.size());
        replaceElraniaFavorites(dbIds);

        ClockUtil clockUtil = ClockUtil.getInstance();
        clockUtil.setVersion(version);
    }

    /**
     * A version of -1 marks failure; any other value, even one lower than the stored version,
     * replaces the list.
     */
    public void onGetFavoriteUserListResponse(ArrayList<Long> dbIds, int version) {
        TZLog.d("FavoriteManager", "onGetFavoriteUserListResponse");
        if (dbIds != null) {
            Iterator<Long> dbIdIterator = dbIds.iterator();
            while (dbIdIterator.hasNext()) {
                TZLog.i("FavoriteManager", "favorite user Id: " + dbIdIterator.next().longValue());
            }
        }

        if (version != -1) {
            onRetrieveFavoritesSuccess(dbIds, version);
        } else {
            onRetrieveFavoritesFail();
        }
    }

    /**
     * Only a newer version is accepted. With a stored 5: a response of 6 stores 6, 8 requests the
     * full list, and 5 or lower is logged and changes nothing.
     */
    public void onDeleteFavoriteResponse(int version) {
        TZLog.d("FavoriteManager", "onDeleteDTFavoriteResponse version="+version);
        ClockUtil clockUtil = ClockUtil.getInstance();

        int currentVersion = clockUtil.getVersion();
        if (version > currentVersion) {
            updateVersion(currentVersion, version);
        } else {
            TZLog.e("FavoriteManager", "DeleteDTFavoriteResponse vresion is abnormal, current/new:" + currentVersion + "/" + version);
        }
    }

    /**
     * Same rule as onDeleteFavoriteResponse: a newer version goes through updateVersion, anything
     * else is only logged.
     */
    public void onAddFavoriteResponse(int version) {
        TZLog.d("FavoriteManager", "onAddDTFavoriteResponse version="+version);
        ClockUtil clockUtil = ClockUtil.getInstance();

        int currentVersion = clockUtil.getVersion();
        if (version > currentVersion) {
            updateVersion(currentVersion, version);
        } else {
            TZLog.e("FavoriteManager", "AddDTFavoriteResponse vresion is abnormal, current/new:" + currentVersion + "/" + version);
        }

    }

    /**
     * -1 means the check failed. A stored version lower than the given one requests the full list.
     * An equal one does nothing, and a higher one only logs a warning and keeps the stored value.
     */
    public void checkFavoriteVersion(int version) {
        if (version == -1) {
            TZLog.e("FavoriteManager", "Failed to check favorite list version");
            return;
        }

        ClockUtil clockUtil = ClockUtil.getInstance();

        int currentVersion = clockUtil.getVersion();
        if (currentVersion < version) {
            TZLog.d("FavoriteManager", "favorites version is updated, current: " + currentVersion + ", new: "+version);
            postFavoriteListRefresh();
        } else if (currentVersion > version) {
            TZLog.w("FavoriteManager", "Abnormal favorites version, current: " + currentVersion + ", new: " + version);
        }


    }

    /**
     * Example with current 5: new 6 gives a difference of 1, so 6 is stored. New 7 gives 2, so a
     * refresh is sent and 5 stays until onRetrieveFavoritesSuccess writes the version from the
     * list response.
     */
    public final void updateVersion(int currentVersion, int newVersion) {
        // more than one version ahead: reload the whole list
        if ((newVersion - currentVersion) > 1) {
            postFavoriteListRefresh();
        } else {
            ClockUtil clockUtil = ClockUtil.getInstance();
            clockUtil.setVersion(newVersion);
        }
    }

    /**
     * The login response's favoriteVersion goes through the same check, so a login with a newer
     * version reloads the list.
     */
    public void onLoginResponse(DTLoginResponse loginResponse) {
        checkFavoriteVersion(loginResponse.favoriteVersion);
    }

    /**
     * The order in cols fixes the column indexes 0 to 2 read below. The list is cleared only once
     * a cursor exists, so a null cursor leaves the previous contents. Phone columns are NULL in
     * the table for rows saved without numbers.
     */
    public void loadElraniaFavorites() {
        String[] cols = new String[]{
                "elraniaId",
                "phoneNum1",
                "phoneNum2"
        };

        Cursor cursor = DatabaseHelper.getInstance().getDatabase().query("dt_favorite",
                cols, null, null, null, null, null);

        if (cursor != null) {
            elraniaFavorites.clear();
            while (cursor.moveToNext()) {
                FavoriteInfo favoriteInfo = new FavoriteInfo();
                favoriteInfo.setElraniaId(cursor.getLong(0));
                favoriteInfo.setPhoneNum1(cursor.getString(1));
                favoriteInfo.setPhoneNum2(cursor.getString(2));

                elraniaFavorites.add(favoriteInfo);
                TZLog.d("FavoriteManager", "Adding DT Favorite, " + favoriteInfo.getElraniaId() + "/"+
                        favoriteInfo.getPhoneNum1() + "/" + favoriteInfo.getPhoneNum2());
            }

            cursor.close();
        }
    }

    /**
     * Deletes every row, inserts one row per id without phone numbers, then reloads the list from
     * the table so memory matches the database. An empty dbIds empties both the table and the
     * list.
     */
    public final void replaceElraniaFavorites(ArrayList<Long> dbIds) {
        TZLog.d("FavoriteManager", "updating favorites data, size=" + dbIds.size());
        DatabaseHelper.getInstance().getDatabase().delete("dt_favorite", null, null);

        Iterator<Long> iterator = dbIds.iterator();

        while (iterator.hasNext()) {
            Long userId = iterator.next();
            saveElraniaFavoriteToDb(userId, null, null);
        }

        loadElraniaFavorites();
    }

    /**
     * Rejects non-positive ids and ids already in the list, and in that case sends no request. The
     * order is memory first, then the database, then the network task.
     */
    public void addElraniaFavorite(long userId) {
        if (userId <= 0) {
            return;
        }

        Iterator<FavoriteInfo> iterator = elraniaFavorites.iterator();
        while (iterator.hasNext()) {
            FavoriteInfo info = iterator.next();
            if (info.getElraniaId() == userId) {
                TZLog.d("FavoriteManager", "Elrania contact " + userId + " already exists");
                return;
            }
        }

        TZLog.d("FavoriteManager", "Saving Elrania favorite " + userId);
        FavoriteInfo newItem = new FavoriteInfo();
        newItem.setElraniaId(userId);
        elraniaFavorites.add(newItem);
        saveElraniaFavoriteToDb(userId, null, null);
        postFavoriteAddedEvent(userId);
    }

    /**
     * Null phone numbers are left out of the values, so those columns take the table's default on
     * insert.
     */
    public final void saveElraniaFavoriteToDb(long elraniaId, String phoneNum1, String phoneNum2) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("elraniaId", elraniaId);
        if (phoneNum1 != null) {
            values.put("phoneNum1", phoneNum1);
        }

        if (phoneNum2 != null) {
            values.put("phoneNum2", phoneNum2);
        }

        db.insert("dt_favorite", null, values);
    }

    /**
     * Stops at the first match. Returning right after elraniaFavorites.remove also keeps the
     * iterator from advancing over a list changed outside it, which would throw
     * ConcurrentModificationException. Ids not in the list only log: no database delete and no
     * request.
     */
    public void removeElraniaFavorite(long userId) {
        Iterator<FavoriteInfo> iterator = elraniaFavorites.iterator();
        while (iterator.hasNext()) {
            FavoriteInfo info = iterator.next();
            if (info.getElraniaId() == userId) {
                TZLog.d("FavoriteManager", "Removing Elrania contact" + userId);
                elraniaFavorites.remove(info);
                deleteElraniaFavoriteFromDb(userId);
                postFavoriteRemovedEvent(userId);
                return;
            }
        }

        TZLog.d("FavoriteManager", "Elrania contact " + userId + " doesn't exist in favorite list");
    }

    /**
     * The id is bound as a string argument, and every row with that elraniaId is deleted.
     */
    public final void deleteElraniaFavoriteFromDb(long elraniaId) {
        DatabaseHelper.getInstance().getDatabase().delete("dt_favorite", 
                                                          "elraniaId = ?",
                                                          new String[]{""+elraniaId}
                                                      );
    }

    /**
     * Linear scan, comparing primitive longs.
     */
    public boolean isElraniaFavorite(long userId) {
        Iterator<FavoriteInfo> iterator = elraniaFavorites.iterator();
        while (iterator.hasNext()) {
            FavoriteInfo info = iterator.next();
            if (info.getElraniaId() == userId) {
                TZLog.d("FavoriteManager", "Elrania contact " + userId + " is favorite");
                return true;
            }
        }

        return false;
    }

    /**
     * Same rule as loadElraniaFavorites: a null cursor keeps the current list.
     */
    public void loadLocalFavorites() {
        // One column, so the loop below reads index 0.
        String[] cols = new String[]{
                "contactId",
        };

        Cursor cursor = DatabaseHelper.getInstance().getDatabase().query("local_favorite",
                cols, null, null, null, null, null);

        if (cursor != null) {
            localFavoriteIds.clear();
            while (cursor.moveToNext()) {
                long contactId = cursor.getLong(0);
                localFavoriteIds.add(contactId);
                TZLog.d("FavoriteManager", "Adding Local Favorite, " + contactId);
            }

            cursor.close();
        }
    }

    /**
     * Ignores non-positive ids and duplicates (contains compares Long values). It updates memory,
     * then the database, and sends no network request.
     */
    public void addLocalFavorite(long localContactId) {
        if (localContactId <= 0) {
            return;
        }

        if (localFavoriteIds.contains(localContactId)) {
            TZLog.d("FavoriteManager", "contact " + localContactId + " already exists in favorite list");
            return;
        }

        TZLog.d("FavoriteManager", "saving local favorite " + localContactId);
        localFavoriteIds.add(localContactId);
        saveLocalFavoriteToDb(localContactId);
    }

    /**
     * Each call inserts a row; addLocalFavorite's contains check keeps the same id from being
     * written twice through that path.
     */
    public final void saveLocalFavoriteToDb(long localContactId) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("contactId", localContactId);
        db.insert("local_favorite", null, values);
    }

    /**
     * Long.valueOf makes the call use remove(Object), which removes the first equal value. The
     * database delete then removes every row with that contactId.
     */
    public void removeLocalFavorite(long localContactId) {
        if (localFavoriteIds.contains(localContactId)) {
            TZLog.d("FavoriteManager", "removing local favorite " + localContactId);
            localFavoriteIds.remove(Long.valueOf(localContactId));
            deleteLocalFavoriteFromDb(localContactId);
        } else {
            TZLog.d("FavoriteManager", "contact " + localContactId + " doesn't exist in favorite list");
        }
    }

    public final void deleteLocalFavoriteFromDb(long localContactId) {
        DatabaseHelper.getInstance().getDatabase().delete("local_favorite",
                                                          "contactId = ?",
                                                      new String[]{""+localContactId});
    }

    /**
     * get(i) returns a Long, which is unboxed for ==, so values are compared, not object
     * references.
     */
    public boolean isLocalFavorite(long localContactId) {
        for (int i = 0; i < localFavoriteIds.size(); i++) {
            if (localFavoriteIds.get(i) == localContactId) {
                TZLog.d("FavoriteManager", "Local contact " + localContactId + " is favorite");
                return true;
            }
        }

        return false;
    }

    /**
     * Only sends GetFavoriteUserListTask; the list and version change later, when
     * onGetFavoriteUserListResponse is given the result.
     */
    public void postFavoriteListRefresh() {
        GetFavoriteUserListTask task = new GetFavoriteUserListTask();
        DTApplication.getInstance().getNetworkHelper().sendRequest(task);
    }

    /**
     * A stable split: local favorites keep their input order at the front, then the other contacts
     * in input order. Example: [Ann(fav), Bob, Bill, Carl] gives B→0 and C→2 in the non-favorite
     * list, shifted by one to B→1 and C→3. Only letter changes are recorded, so the input must
     * already be grouped by letter; a letter that shows up again later overwrites its earlier
     * position. The input and output must be different lists, since the output is cleared first.
     */
    public void sortContactsWithIndex(ArrayList<ContactListItemModel> fixedContacts,
                                      ArrayList<ContactListItemModel> outputContacts, HashMap<String, Integer> indexs) {
        if (outputContacts == null || fixedContacts == null) {
            return;
        }
        outputContacts.clear();
        ArrayList<ContactListItemModel> tempContactList = new ArrayList<ContactListItemModel>();
        FavoriteManager favoriteManager = getInstance();
        String prevContactIndexLetter = "";
        String currentContactIndexLetter = "";
        long costTime = 0;
        long startTime = 0;
        for (ContactListItemModel contactItem : fixedContacts) {
            if (favoriteManager.isLocalFavorite(contactItem.getContactId())) {
                outputContacts.add(contactItem);
            } else {
                tempContactList.add(contactItem);
                if (indexs != null) {
                    // Times only the getContactIndexLetter calls, summed for the log below.
                    startTime = System.nanoTime();
                    currentContactIndexLetter = ContactListUtils.getContactIndexLetter(contactItem);
                    costTime += System.nanoTime() - startTime;
                    if (!prevContactIndexLetter.equals(currentContactIndexLetter)) {
                        prevContactIndexLetter = currentContactIndexLetter;
                        // Position within tempContactList, before the shift by the favorites
                        // count.
                        indexs.put(prevContactIndexLetter, tempContactList.indexOf(contactItem));
                    }
                }
            }
        }
        // Nanoseconds divided twice by 1000 gives whole milliseconds, rounded down.
        TZLog.i("FavoriteManager", "cost time" + costTime / 1000 / 1000);

        // shift the section indexes past the favorites placed first
        if (indexs != null) {
            // This must run before addAll, while outputContacts holds only the favorites. put on a
            // key that already exists does not change the HashMap's structure, so changing values
            // during the entrySet loop does not throw. Entries the caller put in the map before
            // the call are shifted too.
            for (Map.Entry<String, Integer> indexItem : indexs.entrySet()) {
                Integer index = indexItem.getValue();
                indexs.put(indexItem.getKey(), index + outputContacts.size());
            }
        }
        outputContacts.addAll(tempContactList);
        tempContactList.clear();

    }

    /**
     * The same ordering without building a section index.
     */
    public void sortContactsFavoritesFirst(ArrayList<ContactListItemModel> fixedContacts, ArrayList<ContactListItemModel> outputContacts) {
        if (outputContacts == null || fixedContacts == null) {
            return;
        }
        sortContactsWithIndex(fixedContacts, outputContacts, null);

    }

    /**
     * Favorites here are decided by user id, not local contact id. The input and output must be
     * different lists, because the output is cleared before the input is read.
     */
    public void moveFavoritesFirstContacts(ArrayList<ContactListItemModel> inputContactList, ArrayList<ContactListItemModel> outputContactList) {
        if (outputContactList == null || inputContactList == null) {
            return;
        }
        outputContactList.clear();

        ArrayList<ContactListItemModel> tempContactList = new ArrayList<ContactListItemModel>();

        for (ContactListItemModel contactItem : inputContactList) {
            if (getInstance().isElraniaFavorite(contactItem.getUserId())) {
                outputContactList.add(contactItem);
            } else {
                tempContactList.add(contactItem);
            }
        }

        outputContactList.addAll(tempContactList);
        tempContactList.clear();
    }

    /**
     * The invite variant decides favorites by local contact id.
     */
    public void moveFavoritesFirstInvite(ArrayList<InviteContactListItemModel> inputContactList, ArrayList<InviteContactListItemModel> outputContactList) {
        if (outputContactList == null || inputContactList == null) {
            return;
        }
        outputContactList.clear();

        ArrayList<InviteContactListItemModel> tempContactList = new ArrayList<InviteContactListItemModel>();

        for (InviteContactListItemModel contactItem : inputContactList) {
            if (getInstance().isLocalFavorite(contactItem.getContactId())) {
                outputContactList.add(contactItem);
            } else {
                tempContactList.add(contactItem);
            }
        }

        outputContactList.addAll(tempContactList);
        tempContactList.clear();
    }

    /**
     * The userId > 0 and contactId > 0 guards keep zero ids from matching a 0 stored in either
     * list. Either kind of match puts the item first.
     */
    public void moveFavoritesFirstConference(ArrayList<ConferenceCallContactModel> inputContactList, ArrayList<ConferenceCallContactModel> outputContactList) {
        if (outputContactList == null || inputContactList == null) {
            return;
        }
        outputContactList.clear();

        ArrayList<ConferenceCallContactModel> tempContactList = new ArrayList<ConferenceCallContactModel>();

        for (ConferenceCallContactModel contactItem : inputContactList) {
            if ((contactItem.getContactModel().getUserId() > 0 && getInstance().isElraniaFavorite(contactItem.getContactModel().getUserId()))
                    || ((contactItem.getContactModel().getContactId() > 0) && getInstance().isLocalFavorite(contactItem.getContactModel().getContactId()))) {
                outputContactList.add(contactItem);
            } else {
                tempContactList.add(contactItem);
            }
        }

        outputContactList.addAll(tempContactList);
        tempContactList.clear();
    }

    /**
     * setCompoundDrawables uses the drawable's current bounds, so they are set to the intrinsic
     * size first or the star would not show at its size. The star goes on the right, and the other
     * three sides are set to null.
     */
    public void showFavoriteStar(TextView textView, int drawablePadding) {
        if (textView == null) {
            return;
        }

        Drawable favoriteStarDrawable = DTApplication.getInstance().getResources().getDrawable(
                DrawableRes.icon_favorites_star);

        favoriteStarDrawable.setBounds(0, 0,
                favoriteStarDrawable.getIntrinsicWidth(),
                favoriteStarDrawable.getIntrinsicHeight());
        textView.setCompoundDrawables(null, null, favoriteStarDrawable, null);
        textView.setCompoundDrawablePadding(drawablePadding);
    }

    /**
     * Clears all four compound drawables, the star included.
     */
    public void clearDrawables(TextView textView) {
        if (textView == null) {
            return;
        }

        textView.setCompoundDrawables(null, null, null, null);
    }

    /**
     * A null list or a position out of range also gives the favorites name. Favorites are decided
     * by local contact id.
     */
    public String getDisplayNameAt(ArrayList<ContactListItemModel> cursorList, int position) {
        if (cursorList == null || position < 0 || position >= cursorList.size()) {
            return DTApplication.getInstance().getResources().getString(StringIds.catalog_name_favorites);
        } else {
            ContactListItemModel item = cursorList.get(position);
            if (getInstance().isLocalFavorite(item.getContactId())) {
                return DTApplication.getInstance().getResources().getString(StringIds.catalog_name_favorites);
            } else {
                return ContactListUtils.getContactIndexLetter(item);
            }
        }
    }

    /**
     * No range check here: position must be valid, or ArrayList.get throws. Favorites are decided
     * by user id.
     */
    public String getContactDisplayName(ArrayList<ContactListItemModel> mContactList, int position) {
        ContactListItemModel item = mContactList.get(position);
        if (getInstance().isElraniaFavorite(item.getUserId())) {
            return DTApplication.getInstance().getResources().getString(StringIds.catalog_name_favorites);
        } else {
            return ContactListUtils.getContactIndexLetter(item);
        }
    }

    /**
     * Type 1 items are checked by user id, every other type by local contact id; a non-favorite
     * falls through to its index letter.
     */
    public String getConferenceDisplayName(ArrayList<ConferenceCallContactModel> mConferenceContactList, int position) {
        ConferenceCallContactModel item = mConferenceContactList.get(position);
        if (item.getType() == 1) {
            if (getInstance().isElraniaFavorite(item.getContactModel().getUserId())) {
                return DTApplication.getInstance().getResources().getString(StringIds.catalog_name_favorites);
            }
        } else {
            if (getInstance().isLocalFavorite(item.getContactModel().getContactId())) {
                return DTApplication.getInstance().getResources().getString(StringIds.catalog_name_favorites);
            }
        }
        return ContactListUtils.getContactIndexLetter(item.getContactModel());
    }
}
