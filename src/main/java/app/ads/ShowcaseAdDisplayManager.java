/*
 * Tracks showcase ad clicks in two stores and picks between them by load state. loadShowcaseMap
 * reads the whole table on the calling thread, then posts a merge into showcaseMap through
 * DTApplication.postOnMain that also sets isLoadEnd. Until that merge runs, isShowcaseClicked
 * queries the table by exact id and type. Afterwards it scans the map and accepts an id that
 * contains, or is contained in, the queried one. addShowcaseAndSave updates the map at once and
 * queues the table upsert on DbWriteThread.
 */
package app.ads;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbWriteThread;
import app.lorvilor.OfferHelper;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

/**
 * Remembers clicked showcase ads in memory and in the ad_list table, keyed by the formatted store
 * id and the ad type. A click counts for 30 days.
 */
public class ShowcaseAdDisplayManager {
    public static String TAG = "ShowcaseAdDisplayManager";
    /**
     * volatile, so a thread that reads a non-null instance in the double-checked getInstance also
     * sees its finished construction.
     */
    public static volatile ShowcaseAdDisplayManager instance;

    /**
     * Keyed as formatted id plus "_" plus type. A second click on the same id and type replaces
     * the record and its time.
     */
    public Map<String, ShowcaseAdRecord> showcaseMap = new HashMap<String, ShowcaseAdRecord>();
    /**
     * Written only by the runnable that loadShowcaseMap posts. It decides whether lookups use the
     * table or the map.
     */
    public boolean isLoadEnd = false;

    public static ShowcaseAdDisplayManager getInstance() {
        if(instance == null) {
            synchronized(ShowcaseAdDisplayManager.class) {
                if(instance == null) {
                    instance = new ShowcaseAdDisplayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Non-static inner class, so every record is created through a manager instance. timestamp
     * holds the click time in epoch milliseconds.
     */
    public class ShowcaseAdRecord {
        public long timestamp;
        public String storeId;
        public int type;

        public long getTimestamp() {
            return timestamp;
        }

        public String getStoreId() {
            return storeId;
        }

        public int getType() {
            return type;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setStoreId(String storeId) {
            this.storeId = storeId;
        }

        public void setType(int type) {
            this.type = type;
        }

    }

    /**
     * Reads every ad_list row into a new map, keyed by storeId and type as addShowcase keys it. A
     * non-numeric type column makes Integer.parseInt throw.
     */
    public Map<String, ShowcaseAdRecord> loadFromDatabase() {
        Map<String, ShowcaseAdRecord> adMap = new HashMap<String, ShowcaseAdRecord>();
        String sql = "select * from ad_list";
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        Cursor cursor = database.rawQuery(sql, null);
        // An empty table skips the loop and yields an empty map, not null.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                int index = cursor.getColumnIndex("storeId");
                String storeId = cursor.getString(index);

                int i = cursor.getColumnIndex("date");
                long timestamp = cursor.getLong(i);

                int ii = cursor.getColumnIndex("type");
                String type = cursor.getString(ii);

                ShowcaseAdRecord record = new ShowcaseAdRecord();
                record.setStoreId(storeId);
                record.setTimestamp(timestamp);
                record.setType(Integer.parseInt(type));

                // The raw type text goes into the key. saveAdToDatabase writes
                // String.valueOf(adType), so a row with id abc and type 3 gets the same key,
                // abc_3, that addShowcase builds.
                adMap.put(storeId + "_" + type, record);
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return adMap;
    }

    /**
     * Updates memory only; addShowcaseAndSave also writes the table. The key is the formatted id,
     * which is the same form the lookups compute, followed by the ad type.
     */
    public void addShowcase(String storeId, int adType) {
        TZLog.i(TAG, "addShowCaseToMap");
        ShowcaseAdRecord adRecord = new ShowcaseAdRecord();
        adRecord.setStoreId(OfferHelper.formatOfferTitle(storeId));
        adRecord.setTimestamp(System.currentTimeMillis());
        adRecord.setType(adType);
        showcaseMap.put(OfferHelper.formatOfferTitle(storeId) + "_" + adType, adRecord);
    }

    public void clearShowcase() {
        if (showcaseMap != null) {
            showcaseMap.clear();
        }
        DatabaseHelper.getInstance().getDatabase().delete("ad_list", null, null);
    }

    public boolean hasClicked(String storeId, int adType) {
        return isShowcaseClicked(storeId, adType);
    }

    public boolean isShowcaseClicked(String storeId, int adType) {
        TZLog.i(TAG, "isContains isLoadEnd is " + isLoadEnd);

        String saveStoreId = OfferHelper.formatOfferTitle(storeId);
        if (!isLoadEnd) {
            return isClickedInDatabase(saveStoreId, adType);
        } else {
            TZLog.i(TAG, "ShowcaseAdMap size = " + showcaseMap.size() + " name is " + storeId);
            Iterator<ShowcaseAdRecord> iterator = showcaseMap.values().iterator();
            while (iterator.hasNext()) {
                ShowcaseAdRecord adRecord = iterator.next();
                TZLog.i(TAG, "showcase storeid is " + adRecord.getStoreId());
                // Containment is checked both ways: a stored abc matches a query for abcd, and a
                // stored abcd matches abc. Commons-lang contains returns false when either side is
                // null.
                if (org.apache.commons.lang.StringUtils.contains(saveStoreId, adRecord.getStoreId())
                        || org.apache.commons.lang.StringUtils.contains(adRecord.getStoreId(), saveStoreId)) {
                    // 30*24*60*60*1000L is 2,592,000,000 ms. The L makes the last multiplication
                    // long, since the result exceeds Integer.MAX_VALUE (2,147,483,647). A matching
                    // id with another type or an older click lets the scan continue.
                    if (adRecord.getType() == adType
                            && (System.currentTimeMillis() - adRecord.getTimestamp()) < 30 * 24 * 60 * 60 * 1000L) {
                        TZLog.i(TAG, "showcase is clicked");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void loadShowcaseMap() {
        TZLog.i(TAG, "...loadDBDataForShowcaseMap...start");
        final Map<String, ShowcaseAdRecord> loadedMap = loadFromDatabase();
        TZLog.i(TAG, "...loadDBDataForShowcaseMap...showcaseMap.size=" + loadedMap.size());
        // putAll lets table rows replace any map entry with the same key that addShowcase put in
        // before the merge ran.
        DTApplication.getInstance().postOnMain(new Runnable() {
            @Override
            public void run() {
                if (loadedMap != null) {
                    showcaseMap.putAll(loadedMap);
                    loadedMap.clear();
                }
                isLoadEnd = true;
            }
        });
        // May log false, because the posted runnable can run after this line.
        TZLog.i(TAG, "...loadDBDataForUnknownUserMap...isLoadEnd=" + isLoadEnd);
    }

    public void addShowcaseAndSave(final String storeId, final int adType) {
        // Memory is updated first, so map lookups see the click at once. Until the queued write
        // runs, a lookup that still goes to the table does not see it.
        addShowcase(storeId, adType);
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                saveAdToDatabase(storeId, adType);
            }
        });
    }

    public void saveAdToDatabase(String storeId, int adType) {
        TZLog.i(TAG, "saveAdListToDatabase storeid = " + storeId);
        // The id is formatted here, so callers pass the raw store id.
        storeId = OfferHelper.formatOfferTitle(storeId);
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        String[] selections = {storeId, adType + ""};
        values.put("date", System.currentTimeMillis());
        values.put("storeId", storeId);
        values.put("type", String.valueOf(adType));

        // Upsert: a row with this id and type gets its date refreshed, otherwise a new row is
        // inserted. A null cursor writes nothing.
        Cursor cursor = database.query("ad_list", null, "storeId=? and type=?", selections, null, null, null);
        if (cursor != null) {
            int count = cursor.getCount();
            if (count == 0) {
                TZLog.i(TAG, "saveAdList insert");
                database.insert("ad_list", null, values);
            } else {
                values.put("date", System.currentTimeMillis());
                database.update("ad_list", values, "storeId=? and type=?", selections);
            }
            cursor.close();
        }
        values.clear();
    }

    public boolean isClickedInDatabase(String storeId, int adType) {
        TZLog.i(TAG, "selectShowCase storeId = " + storeId);
        storeId = OfferHelper.formatOfferTitle(storeId);

        String sql = "select date from ad_list where storeId=? and type=?";
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        Cursor cursor = database.rawQuery(sql, new String[]{storeId, adType + ""});
        if (cursor != null) {
            // Only the first matching row's date is checked, against the same 30-day window as the
            // map scan. The cursor is closed on both paths.
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("date");
                long lastClickedTime = cursor.getLong(index);
                if ((System.currentTimeMillis() - lastClickedTime) < 30 * 24 * 60 * 60 * 1000L) {
                    TZLog.i(TAG, "isClicked true");
                    cursor.close();
                    return true;
                }
            }
            cursor.close();
        }
        return false;
    }


}
