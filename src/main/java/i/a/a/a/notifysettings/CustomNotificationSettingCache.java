/*
 * Keeps per-conversation notification settings in memory, backed by the
 * custom_notification_setting table in SQLite. Lookups go through getItem, which answers from
 * itemMap and falls back to a one-row query that also fills the map, while reloadFromDb swaps in a
 * map built from every row. saveItem changes the map at once and posts the insert or update to
 * DbWriteThread, so the table catches up later. A ringtone is stored either as a system ringtone
 * position or, with position -1, as a custom audio path in reserved1. When neither resolves, the
 * global default from NotificationSettings is used.
 */
package i.a.a.a.notifysettings;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.core.NotificationSettings;
import app.util.NotificationSettingsCopier;
import app.callhistory.db.DbWriteThread;
import app.callhistory.db.DatabaseHelper;

import java.util.concurrent.ConcurrentHashMap;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.notification.AudioResourceForNotification;
import me.elrania.app.im.notification.CustomNotificationItem;
import me.elrania.app.im.notification.MoreNotificationRingtoneMgr;
import me.syvovik.app.im.log.TZLog;

public class CustomNotificationSettingCache
{
    /**
     * Keyed by conversation user id and filled lazily by loadItemFromDb. reloadFromDb replaces the
     * whole map, so code holding an earlier reference keeps seeing the old map.
     */
    public ConcurrentHashMap<String, CustomNotificationItem> itemMap = new ConcurrentHashMap<>();

    public CustomNotificationSettingCache()
    {
    }

    /**
     * Builds a new map from every row and leaves itemMap alone; reloadFromDb is what installs it.
     * If two rows share a user id, the later row read overwrites the earlier one.
     */
    public ConcurrentHashMap<String, CustomNotificationItem> loadAllFromDb()
    {
        TZLog.i("CustomNotificationSettingCache", "getAllCustomNotificationSettingInDB");
        ConcurrentHashMap<String, CustomNotificationItem> map = new ConcurrentHashMap<>();

        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        Cursor cursor = db.rawQuery("select * from custom_notification_setting", null);

        if(cursor!=null)
        {
            // Each row becomes one CustomNotificationItem. The integer flag columns are copied
            // unchanged, and the is...Enabled methods below treat only the value 1 as on.
            while (cursor.moveToNext())
            {
                String userId = cursor.getString(cursor.getColumnIndex("conversationUserId"));
                int customNotification = cursor.getInt(cursor.getColumnIndex("customNotificationEnable"));
                int offlineNotifyEnable = cursor.getInt(cursor.getColumnIndex("offlinePushNotify"));
                int offlineSound = cursor.getInt(cursor.getColumnIndex("offlinePushNotifySound"));
                int onlineNotifyEnable = cursor.getInt(cursor.getColumnIndex("onlineNotifySound"));
                int ringsPosition = cursor.getInt(cursor.getColumnIndex("ringsSelectedPosition"));
                int isGroup = cursor.getInt(cursor.getColumnIndex("isGroup"));
                int isInit = cursor.getInt(cursor.getColumnIndex("isInit"));
                String reservedPath = cursor.getString(cursor.getColumnIndex("reserved1"));

                CustomNotificationItem item = new CustomNotificationItem();
                item.isCustomNoticationEnable = customNotification;
                item.isOfflineNotifyEnable = offlineNotifyEnable;
                item.isOfflineNotifySoundEnable = offlineSound;
                item.isOnlineNotifySoundEnable = onlineNotifyEnable;
                item.isGroup = isGroup;
                item.isInit = isInit;
                // Position -1 marks a custom sound whose path is in reserved1. For example,
                // position -1 with reserved1 null or empty gives the default ringtone for the
                // row's group flag, while position 3 asks MoreNotificationRingtoneMgr for system
                // ringtone 3.
                if(ringsPosition==-1)
                {
                    if(reservedPath==null||reservedPath.equals(""))
                    {
                        item.audioResourceForNotification = getDefaultRingtone(isGroup);
                    }
                    else
                    {
                        AudioResourceForNotification audioResourceForNotification = MoreNotificationRingtoneMgr.getInstance().findAudioResource(DTApplication.getInstance(), reservedPath);
                        // When the stored path yields no resource, the default ringtone is used,
                        // so the field is not left null.
                        if(audioResourceForNotification!=null)
                            item.audioResourceForNotification = audioResourceForNotification;
                        else
                            item.audioResourceForNotification = getDefaultRingtone(isGroup);
                    }
                }
                else
                {
                    item.audioResourceForNotification = MoreNotificationRingtoneMgr.getInstance().getSystemRingtone(ringsPosition);
                }

                map.put(userId, item);
            }

            if (!cursor.isClosed())
                cursor.close();
        }

        return map;
    }

    /**
     * Reads at most one row for the id, because the loop breaks after the first match. A found
     * item is also put in itemMap so later getItem calls skip the query. When no row matches, null
     * is returned and nothing is cached, so the next getItem for that id queries again.
     */
    public final CustomNotificationItem loadItemFromDb(String conversationUserId)
    {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        Cursor cursor = db.rawQuery("select * from custom_notification_setting where conversationUserId=?", new String[]{conversationUserId});

        CustomNotificationItem item = null;
        if(cursor!=null)
        {
            while (cursor.moveToNext())
            {
                // The column-to-field mapping and ringtone choice here repeat loadAllFromDb. A
                // change to the table layout needs both readers updated, along with insertItemInDb
                // and updateItemInDb.
                String userId = cursor.getString(cursor.getColumnIndex("conversationUserId"));
                int customNotification = cursor.getInt(cursor.getColumnIndex("customNotificationEnable"));
                int offlineNotifyEnable = cursor.getInt(cursor.getColumnIndex("offlinePushNotify"));
                int offlineSound = cursor.getInt(cursor.getColumnIndex("offlinePushNotifySound"));
                int onlineNotifyEnable = cursor.getInt(cursor.getColumnIndex("onlineNotifySound"));
                int ringsPosition = cursor.getInt(cursor.getColumnIndex("ringsSelectedPosition"));
                int isGroup = cursor.getInt(cursor.getColumnIndex("isGroup"));
                int isInit = cursor.getInt(cursor.getColumnIndex("isInit"));
                String reservedPath = cursor.getString(cursor.getColumnIndex("reserved1"));

                item = new CustomNotificationItem();
                item.isCustomNoticationEnable = customNotification;
                item.isOfflineNotifyEnable = offlineNotifyEnable;
                item.isOfflineNotifySoundEnable = offlineSound;
                item.isOnlineNotifySoundEnable = onlineNotifyEnable;
                item.isGroup = isGroup;
                item.isInit = isInit;
                if(ringsPosition==-1)
                {
                    if(reservedPath==null||reservedPath.equals(""))
                    {
                        item.audioResourceForNotification = getDefaultRingtone(isGroup);
                    }
                    else
                    {
                        AudioResourceForNotification audioResourceForNotification = MoreNotificationRingtoneMgr.getInstance().findAudioResource(DTApplication.getInstance(), reservedPath);
                        if(audioResourceForNotification!=null)
                            item.audioResourceForNotification = audioResourceForNotification;
                        else
                            item.audioResourceForNotification = getDefaultRingtone(isGroup);
                    }
                }
                else
                {
                    item.audioResourceForNotification = MoreNotificationRingtoneMgr.getInstance().getSystemRingtone(ringsPosition);
                }

                itemMap.put(userId, item);
                break;
            }

            if (!cursor.isClosed())
                cursor.close();
        }

        return item;
    }

    /**
     * isGroup above 0 picks the global item of type 2, and 0 or a negative value picks type 1.
     * Only that item's ringtone is returned, not the whole setting.
     */
    public final AudioResourceForNotification getDefaultRingtone(int isGroup)
    {
        if(isGroup>0)
        {
            CustomNotificationItem defaultItem = NotificationSettings.getInstance().getItemByType(2);
            return defaultItem.audioResourceForNotification;
        }
        else
        {
            CustomNotificationItem defaultItem = NotificationSettings.getInstance().getItemByType(1);
            return defaultItem.audioResourceForNotification;
        }
    }

    /**
     * Returns the shared global group or contact item as NotificationSettings gives it.
     * getItemOrDefault passes it through NotificationSettingsCopier before handing it out.
     */
    public final CustomNotificationItem getDefaultSetting(int isGroup)
    {
        if(isGroup>0)
        {
            return NotificationSettings.getInstance().getGroupItem();
        }
        else
        {
            return NotificationSettings.getInstance().getContactItem();
        }
    }

    /**
     * A null or empty id returns null without touching the map or the table. Otherwise the map is
     * checked first, then the table through loadItemFromDb, so an id with no row gives null on
     * every call.
     */
    public CustomNotificationItem getItem(String conversationUserId)
    {
        if(conversationUserId==null||conversationUserId.isEmpty())
        {
            return null;
        }
        else
        {
            CustomNotificationItem item = itemMap.get(conversationUserId);
            if(item==null)
            {
                item = loadItemFromDb(conversationUserId);
            }
            return item;
        }
    }

    /**
     * Returns the conversation's setting, or a copy of the global default setting if it has none.
     */
    public CustomNotificationItem getItemOrDefault(String conversationUserId, int isGroup) {
        if (conversationUserId == null || conversationUserId.isEmpty()) {
            return NotificationSettingsCopier.copy(getDefaultSetting(isGroup));

        } else {
            CustomNotificationItem item = getItem(conversationUserId);
            if (item == null) {
                return NotificationSettingsCopier.copy(getDefaultSetting(isGroup));
            } else {
                // The cached item itself is returned, so changes a caller makes to it also change
                // the entry held in itemMap.
                return item;
            }
        }
    }

    /**
     * Returns the conversation's setting, or null if it has none.
     */
    public CustomNotificationItem getExistingItem(String conversationUserId) {
        if (conversationUserId != null && !conversationUserId.isEmpty()) {
            CustomNotificationItem item = getItem(conversationUserId);
            if (item != null) {
                return item;
            }
        }

        return null;
    }

    /**
     * The id and item are checked on the calling thread, while the row is built and inserted later
     * on DbWriteThread. The runnable reads the item's fields when it runs, so it writes whatever
     * values the item holds at that moment.
     */
    public void insertItemInDb(final String conversationUserId, final CustomNotificationItem item)
    {
        TZLog.i("CustomNotificationSettingCache", "insertItemInDB conversationUserId:"+conversationUserId);
        if(conversationUserId == null || conversationUserId.isEmpty())
        {
            return;
        }

        if(item==null)
        {
            return;
        }

        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
                ContentValues values = new ContentValues();
                values.put("conversationUserId", conversationUserId);
                values.put("customNotificationEnable", item.isCustomNoticationEnable);
                values.put("offlinePushNotify", item.isOfflineNotifyEnable);
                values.put("offlinePushNotifySound", item.isOfflineNotifySoundEnable);
                values.put("onlineNotifySound", item.isOnlineNotifySoundEnable);

                AudioResourceForNotification audioResourceForNotification = item.audioResourceForNotification;

                // A system ringtone stores its position and an empty reserved1. Any other type
                // stores -1 and the custom path, which is the encoding the two readers decode.
                // audioResourceForNotification is used without a null check, so an item saved here
                // needs a ringtone set.
                if(audioResourceForNotification.mAudioResourcesType==AudioResourceForNotification.AudioResourcesType.SystemRingtone)
                {
                    values.put("ringsSelectedPosition", audioResourceForNotification.mSystemAudioMetaData.position);
                    values.put("reserved1", "");
                }
                else
                {
                    values.put("ringsSelectedPosition", -1);
                    values.put("reserved1", item.audioResourceForNotification.mCustomAudioMetaData.path);
                }

                values.put("isGroup", item.isGroup);
                values.put("isInit", item.isInit);

                db.insert("custom_notification_setting", null, values);
            }
        });
    }


    /**
     * True when the custom setting is on and offline notifications are either off, or on with
     * offline sound off. For example, custom 1, offline 1, sound 0 gives true; custom 1, offline
     * 1, sound 1 gives false; and custom 0 gives false. A conversation with no stored setting
     * gives false.
     */
    public boolean shouldNotify(String conversationUserId) {
        return ((isCustomNotificationEnabled(conversationUserId) &&
                (isOfflineNotifyEnabled(conversationUserId) && !isOfflineNotifySoundEnabled(conversationUserId)
                        || !isOfflineNotifyEnabled(conversationUserId))));
    }

    /**
     * Only a stored value of exactly 1 counts as enabled. A value of 0 or any other number, a
     * missing item, or a null or empty id all give false. The next three methods follow the same
     * rule for their own field.
     */
    public boolean isCustomNotificationEnabled(String conversationUserId)
    {
        boolean result = false;
        if(conversationUserId==null||conversationUserId.isEmpty())
        {
            //do nothing
        }
        else
        {
            CustomNotificationItem item = getItem(conversationUserId);
            if(item!=null)
            {
                result = item.isCustomNoticationEnable==1? true:false;
            }
            else
            {
                //do nothing
            }
        }

        return result;
    }

    public boolean isOfflineNotifyEnabled(String conversationUserId)
    {
        boolean result = false;
        if(conversationUserId==null||conversationUserId.isEmpty())
        {
            //do nothing
        }
        else
        {
            CustomNotificationItem item = getItem(conversationUserId);
            if(item!=null)
            {
                result = item.isOfflineNotifyEnable==1? true:false;
            }
            else
            {
                //do nothing
            }
        }

        return result;
    }

    public boolean isOfflineNotifySoundEnabled(String conversationUserId)
    {
        boolean result = false;
        if(conversationUserId==null||conversationUserId.isEmpty())
        {
            //do nothing
        }
        else
        {
            CustomNotificationItem item = getItem(conversationUserId);
            if(item!=null)
            {
                result = item.isOfflineNotifySoundEnable==1? true:false;
            }
            else
            {
                //do nothing
            }
        }

        return result;
    }

    public boolean isOnlineNotifySoundEnabled(String conversationUserId)
    {
        boolean result = false;
        if(conversationUserId==null||conversationUserId.isEmpty())
        {
            //do nothing
        }
        else
        {
            CustomNotificationItem item = getItem(conversationUserId);
            if(item!=null)
            {
                result = item.isOnlineNotifySoundEnable==1? true:false;
            }
            else
            {
                //do nothing
            }
        }

        return result;
    }

    /**
     * Replaces the map as a whole. Entries saved in memory whose write has not yet run on
     * DbWriteThread are missing from the new map until getItem reads them back.
     */
    public void reloadFromDb()
    {
        itemMap = loadAllFromDb();
    }

    /**
     * getItem decides between update and insert, loading from the table if the id is not cached.
     * An id that has a row but is not in memory therefore gets an update rather than a second
     * insert. The map changes before the write is posted, so reads see the new item at once while
     * the table lags behind. item must not be null, since ConcurrentHashMap rejects null values.
     */
    public void saveItem(String conversationUserId, CustomNotificationItem item)
    {
        if (conversationUserId == null || conversationUserId.isEmpty())
            return;

        CustomNotificationItem existingItem = getItem(conversationUserId);
        if (existingItem != null) {
            itemMap.put(conversationUserId, item);
            updateItemInDb(conversationUserId, item);
        } else {
            itemMap.put(conversationUserId, item);
            insertItemInDb(conversationUserId, item);
        }
    }

    /**
     * Uses the same row encoding as insertItemInDb and runs on DbWriteThread. The update matches
     * on conversationUserId, so it changes nothing when no row has that id.
     */
    public void updateItemInDb(final String conversationUserId, final CustomNotificationItem item)
    {
        TZLog.i("CustomNotificationSettingCache", "updateItemInDB conversationUserId:"+conversationUserId);
        if(conversationUserId == null || conversationUserId.isEmpty())
        {
            return;
        }

        if(item==null)
        {
            return;
        }

        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
                ContentValues values = new ContentValues();
                values.put("conversationUserId", conversationUserId);
                values.put("customNotificationEnable", item.isCustomNoticationEnable);
                values.put("offlinePushNotify", item.isOfflineNotifyEnable);
                values.put("offlinePushNotifySound", item.isOfflineNotifySoundEnable);
                values.put("onlineNotifySound", item.isOnlineNotifySoundEnable);

                AudioResourceForNotification audioResourceForNotification = item.audioResourceForNotification;

                if(audioResourceForNotification.mAudioResourcesType==AudioResourceForNotification.AudioResourcesType.SystemRingtone)
                {
                    values.put("ringsSelectedPosition", audioResourceForNotification.mSystemAudioMetaData.position);
                    values.put("reserved1", "");
                }
                else
                {
                    values.put("ringsSelectedPosition", -1);
                    values.put("reserved1", item.audioResourceForNotification.mCustomAudioMetaData.path);
                }

                values.put("isGroup", item.isGroup);
                values.put("isInit", item.isInit);

                db.update("custom_notification_setting", values, "conversationUserId=?", new String[]{conversationUserId});
            }
        });
    }


    public static CustomNotificationSettingCache getInstance()
    {
        return SettingCacheHolder.getInstance();
    }

    /**
     * The holder class is initialised on first access, which the JVM does once and thread-safely,
     * so every getInstance call returns the same cache.
     */
    public static final class SettingCacheHolder
    {
        public static final CustomNotificationSettingCache instance = new CustomNotificationSettingCache();

        public static CustomNotificationSettingCache getInstance()
        {
            return instance;
        }
    }
}
