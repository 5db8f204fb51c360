/*
 * Keeps the list of areas (country code, name, average rate) enabled for rate level 1001 in memory
 * and mirrors it in multirates_ratelevel_area_table. The list is filled once from the database by
 * ensureLoaded or replaced from a server response. Single additions go to memory at once and to
 * the table on DbWriteThread. The methods that touch the list lock on the instance. An EventBus
 * MultiRatesAreaUpdatedEvent tells subscribers after a load or a replacement.
 */
package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbWriteThread;
import app.data.setting.MultiRatesAreaUpdatedEvent;
import app.util.CountryCodes;

import java.util.ArrayList;

import me.elrania.app.im.datatype.MultiRatesAreaItem;
import me.elrania.app.im.datatype.MultiRatesGetRateLevelAreaCmd;
import me.elrania.app.im.datatype.MultiRatesGetRateLevelResponse;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class MultiRatesRateLevelAreaManager {

    private static final String TAG = "MultiRatesRateLevelAreaManager";
    private static final int STATE_INIT = 0;
    private static final int STATE_FINISHED = 1;

    /**
     * The same list object is returned by getAreaList, so callers observe later changes. Reads
     * outside the instance lock are not protected by it.
     */
    public ArrayList<MultiRatesAreaItem> areaList = new ArrayList<>();
    /**
     * Becomes STATE_FINISHED after a database load or a server replacement. Nothing resets it.
     */
    public int state = STATE_INIT;

    public MultiRatesRateLevelAreaManager() {

    }

    public static class InstanceHolder {
        public static MultiRatesRateLevelAreaManager instance = new MultiRatesRateLevelAreaManager();
    }

    public static MultiRatesRateLevelAreaManager getInstance() {
        return InstanceHolder.instance;
    }

    public synchronized ArrayList<MultiRatesAreaItem> getAreaList() {
        TZLog.d(TAG, "areaList size:" + areaList.size());
        return areaList;
    }

    /**
     * state is set inside the posted task or by updateAreaList; a queued load that finds it
     * already finished does nothing.
     */
    public void ensureLoaded() {
        // This check runs without the lock, so calls made before the first load finishes can each
        // post a task. The check repeated under the lock lets only one of them load.
        if (state == STATE_FINISHED) {
            return;
        }

        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                synchronized (MultiRatesRateLevelAreaManager.this) {
                    if (state == STATE_FINISHED) {
                        return;
                    }
                    loadAreasFromDb();
                    state = STATE_FINISHED;
                }
                // The event is posted from the write thread after the lock is released.
                org.greenrobot.eventbus.EventBus.getDefault().post(new MultiRatesAreaUpdatedEvent());
            }
        });
    }

    /**
     * Appends rows to areaList without clearing it, so it relies on being called only once, while
     * the list is still empty.
     */
    public synchronized void loadAreasFromDb() {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        SQLiteDatabase database = dbHelper.getDatabase();
        String sql = "select * from multirates_ratelevel_area_table;";
        Cursor c = database.rawQuery(sql, null);

        if (null != c) {
            // The loop ends when moveToNext finds no further row.
            do {
                if (!c.moveToNext()) {
                    break;
                }

                int countryCode = c.getInt(c.getColumnIndex("countryCode"));
                String countryName = c.getString(c.getColumnIndex("countryName"));
                // The rate column is named avgRage, and every write in this class uses the same
                // name.
                float avgRate = c.getFloat(c.getColumnIndex("avgRage"));
                MultiRatesAreaItem item = new MultiRatesAreaItem();
                item.countryCode = countryCode;
                item.countryName = countryName;
                item.avgRate = avgRate;
                areaList.add(item);
            } while(true);
            c.close();
        }
    }

    /**
     * The item is visible in memory immediately, while the row is inserted later on the write
     * thread. A non-numeric string is stored as code 0.
     */
    public synchronized void addArea(final String countryCodeStr) {
        int countryCode = 0;
        try {
            countryCode = Integer.parseInt(countryCodeStr);
        } catch (NumberFormatException e) {
            // an invalid code is stored as 0
        }

        MultiRatesAreaItem item = new MultiRatesAreaItem();
        item.countryCode = countryCode;
        // The int passes through its decimal string into Short.parseShort, which accepts only
        // values from -32768 to 32767.
        item.countryName = CountryCodes.getCountryNameForCode(Short.parseShort("" + countryCode));
        item.avgRate = 0;
        areaList.add(item);

        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                try {
                    code = Integer.parseInt(countryCodeStr);
                } catch (NumberFormatException e) {
                    // an invalid code is stored as 0
                }

                DatabaseHelper dbHelper = DatabaseHelper.getInstance();
                SQLiteDatabase db = dbHelper.getDatabase();

                ContentValues contentValues = new ContentValues();
                String countryName = CountryCodes.getCountryNameForCode((short) code);
                contentValues.put("countryCode", code);
                contentValues.put("countryName", countryName);
                contentValues.put("avgRage", 0);
                db.insert("multirates_ratelevel_area_table", null, contentValues);
            }
        });
    }

    /**
     * Parses countryCodeStr once per item. An empty list returns false before any parsing.
     */
    public synchronized boolean containsCountryCode(String countryCodeStr) {
        if (null == areaList || 0 == areaList.size()) {
            return false;
        }

        for (MultiRatesAreaItem item : areaList) {
            if (item.countryCode == Integer.parseInt(countryCodeStr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rewrites the table from areaList in one transaction. If any step throws, the exception is
     * logged and the transaction ends unmarked, so the delete is rolled back and the old rows
     * remain.
     */
    public final synchronized void replaceAreasInDb() {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        SQLiteDatabase db = dbHelper.getDatabase();
        db.beginTransaction();
        try {
            db.delete("multirates_ratelevel_area_table", null, null);
            ContentValues contentValues = new ContentValues();
            for (MultiRatesAreaItem item : areaList) {
                contentValues.put("countryCode", item.countryCode);
                contentValues.put("countryName", item.countryName);
                contentValues.put("avgRage", item.avgRate);
                db.insert("multirates_ratelevel_area_table", null, contentValues);
                // One ContentValues instance is reused for every row, so it is cleared after each
                // insert.
                contentValues.clear();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            TZLog.d(TAG, "insertAllDataInDB error:" + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    public void requestRateLevelArea() {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                MultiRatesGetRateLevelAreaCmd cmd = new MultiRatesGetRateLevelAreaCmd();
                cmd.clientUserId = AppInfo.getInstance().getUserNumber();
                // 1001 is the same level id that buildUserSettingContent sends.
                cmd.rateLevelId = "1001";
                TpClient.getInstance().requestMultiRatesRateLevelArea(cmd);
            }
        });
    }
    public void onRateLevelAreaResponse(DTRestCallBase event) {
        TZLog.d(TAG, "response errCode:" + event.getErrCode());

        // Only errCode 0 changes the list. Any other code is only logged.
        if (0 == event.getErrCode()) {
            MultiRatesGetRateLevelResponse multiRatesResponse = (MultiRatesGetRateLevelResponse) event;
            TZLog.d(TAG, "multiRatesResponse.supportAreaList size:" + multiRatesResponse.supportAreaList.size());
            String clientUserId = multiRatesResponse.clientUserId;
            updateAreaList(multiRatesResponse.supportAreaList);
        }
    }
    /**
     * Marking the state finished makes any pending ensureLoaded task skip its database load. The
     * event is posted right away, before the table rewrite queued on the write thread has run.
     */
    public synchronized void updateAreaList(final ArrayList<MultiRatesAreaItem> list) {
        TZLog.d(TAG, "areaList size:" + list.size());
        areaList.clear();
        areaList.addAll(list);
        state = STATE_FINISHED;

        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                replaceAreasInDb();
            }
        });

        org.greenrobot.eventbus.EventBus.getDefault().post(new MultiRatesAreaUpdatedEvent());
    }
}
