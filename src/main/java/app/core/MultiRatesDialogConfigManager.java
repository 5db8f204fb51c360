package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbWriteThread;
import app.deviceconfig.DeviceConfigManager;
import app.util.TimeUtils;
import app.util.VariousStatusPrefs;

import java.util.HashMap;
import java.util.Random;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

/**
 * Class that manage the configurations for showing the call failure dialog in each country.
 */
public class MultiRatesDialogConfigManager {
    /**
     * These are the values for loadedState; LOADED_STATE means the records have been read from the
     * database.
     */
    public static int LOADED_STATE = 1;

    public static int DEFAULT_STATE = 0;

    public int loadedState = DEFAULT_STATE;

    /**
     * Keyed by country code as a decimal string, so 86 becomes "86". The map is filled on
     * DbWriteThread after construction and may still be empty right after getInstance.
     */
    public HashMap<String, CountryDialogRecord> countryDialogRecords;

    /**
     * INSTANCE is created, and the async load posted, on first access to this holder.
     */
    public static class SingletonHolder {
        public static MultiRatesDialogConfigManager INSTANCE = new MultiRatesDialogConfigManager();

        public static MultiRatesDialogConfigManager getInstance() {
            return INSTANCE;
        }
    }

    public static MultiRatesDialogConfigManager getInstance() {
        return SingletonHolder.getInstance();
    }

    private MultiRatesDialogConfigManager() {
        countryDialogRecords = new HashMap<String, CountryDialogRecord>();

        loadConfigAsync();
    }

    /**
     * commit writes synchronously, so a following read sees the new values.
     */
    public final void saveCachedRandom(int random, long time) {
        SharedPreferences sp = DTApplication.getInstance().getSharedPreferences(
                "multi_rates_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("cached_random_number", random);
        editor.putLong("cached_random_number_time", time);
        editor.commit();
    }

    public final void loadConfigAsync() {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                loadCountryRecords();
            }
        });
    }

    /**
     * Gets whether the call quality dialog need to be shown or not.
     */
    public boolean canShowPoorQualityDialog() {
        // Both the device config flag and the user's standard call quality setting must be on.
        TZLog.i("MultiRatesDialogConfigManager", "getMultiRatesPoorQualityShowDialog is ------> "
                + DeviceConfigManager.getInstance().isPoorQualityShowDialog());
        if (!DeviceConfigManager.getInstance().isPoorQualityShowDialog()) {
            return false;
        }
        return isStandardCallQuality();
    }

    /**
     * canShowCallFailedDialog when call failed.
     *
     * @param counrycode the country code.
     * @return true if can show ,otherwise false.
     */
    public boolean canShowCallFailedDialog(final int counrycode) {
        // 是否在随机数中

        boolean inTheProb = isInProbability();
        // Three gates apply in order: today's random draw, a failure count that is a multiple of
        // getCallFailedCountsToShowDialog, and the daily display limit. Example: 6 failures give 6
        // % 2 == 0 and displayCounts 3, which is allowed only when the limit is at least 3.
        TZLog.d("MultiRatesDialogConfigManager", "canShowCallFailedDialog inTheProb:" + inTheProb);
        if (inTheProb) {
        } else {
            return false;
        }

        int callFailedCounts = getCallFailedCounts(counrycode);

        final int callFailedCountsToShowDialog = getCallFailedCountsToShowDialog();

        TZLog.d("MultiRatesDialogConfigManager", "canShowCallFailedDialog callFailedCounts:"
                + callFailedCounts + " callFailedCountsToShowDialog:"
                + callFailedCountsToShowDialog);

        // An empty record map yields 0 failures, which passes this check with displayCounts 0.
        if (callFailedCounts % callFailedCountsToShowDialog != 0) {
            return false;
        }

        final int displayCounts = callFailedCounts / callFailedCountsToShowDialog;

        TZLog.d("MultiRatesDialogConfigManager", "canShowCallFailedDialog callFailedCounts:"
                + callFailedCounts + " displayCounts:" + displayCounts + "maxDisplayCountsPerDay:"
                + getMaxDisplayCountsPerDay());
        TZLog.i("MultiRatesDialogConfigManager", "getMaxDisplayCountsPerDay :-------> "
                + getMaxDisplayCountsPerDay());
        if (displayCounts > getMaxDisplayCountsPerDay()) {
            return false;
        }
        return true;
    }

    /**
     * Draws a number from 1 to 100 once per calendar day, or when none was saved, and keeps it.
     * The check passes when the number is at most getPoorQualityCounts. Example: a value of 30
     * passes on draws 1..30. A value of 100 or more always passes, and 0 or less never does.
     */
    public final boolean isInProbability() {
        int cacheRandomNumber = getCachedRandomNumber();
        long time = getCachedRandomTime();

        int standProb = DeviceConfigManager.getInstance().getPoorQualityCounts();

        if (time == 0 || !TimeUtils.isSameDateString(time, System.currentTimeMillis())) {
            Random random = new Random();
            cacheRandomNumber = random.nextInt(100) + 1;
            saveCachedRandom(cacheRandomNumber, System.currentTimeMillis());
        }

        if (cacheRandomNumber > standProb) {
            return false;
        }

        return true;
    }

    public final boolean isStandardCallQuality() {
        if (!VariousStatusPrefs.isStandardCallQualityButtonStatus()) {
            TZLog.i("MultiRatesDialogConfigManager",
                    "getStandardCallQualityButtonStatus is ---> "
                            + VariousStatusPrefs.isStandardCallQualityButtonStatus());
            return false;
        }
        return true;
    }

    /**
     * Check the last country code selection is expired or not.
     *
     * @return true if the last country code selection is expired, otherwise false.
     */
    public boolean isLastSelectExpired() {
        // The stored value is read as a millisecond time. 0 means nothing was saved, which counts
        // as expired.
        long lastSelectTime = getLastSelectCountryCode();
        if(lastSelectTime == 0){
            return true;
        }

        return !TimeUtils.isSameDateString(getLastSelectCountryCode(), System.currentTimeMillis());
    }

    /**
     * Return the cached random number.
     *
     * @return the cached random number generated for the configurations.
     */
    public final int getCachedRandomNumber() {
        // Returns 0 when nothing has been saved.
        SharedPreferences sp = DTApplication.getInstance().getSharedPreferences(
                "multi_rates_config", Context.MODE_PRIVATE);
        int cacheRandomNumber = 0;

        cacheRandomNumber = sp.getInt("cached_random_number", 0);

        return cacheRandomNumber;
    }

    /**
     * Return the cached random number generate time. the seed of the count is daily.
     * @return The time of generate the random number.
     */
    public final long getCachedRandomTime() {
        SharedPreferences sp = DTApplication.getInstance().getSharedPreferences(
                "multi_rates_config", Context.MODE_PRIVATE);
        long time = 0;

        time = sp.getLong("cached_random_number_time", 0);

        return time;

    }

    /**
     * Gets how many call failure in activity country.
     *
     * @param counrycode The activity country code.
     * @return The count of call failed in the country.
     */
    public synchronized int getCallFailedCounts(final int counrycode) {

        // Returns 0 while the map is empty, and 1 when the country has no record or its record is
        // not from today. Otherwise it returns the stored count.
        if (countryDialogRecords == null || countryDialogRecords.size() == 0) {
            return 0;
        }

        CountryDialogRecord item = countryDialogRecords.get(String.valueOf(counrycode));

        // not today
        if (item == null || !TimeUtils.isSameDateString(item.dialogTime, System.currentTimeMillis())) {
            return 1;
        } else {
            return item.counts;
        }
    }

    /**
     * Gets last country code selected by the user.
     */
    public long getLastSelectCountryCode() {

        // Returns 0 when nothing has been saved.
        SharedPreferences sp = DTApplication.getInstance().getSharedPreferences(
                "multi_rates_config", Context.MODE_PRIVATE);
        long countryCode = 0;

        countryCode = sp.getLong("last_select_country_code", 0);

        return countryCode;
    }

    /**
     * Get the max count of the call failure dialog that can be show per day.
     */
    public int getMaxDisplayCountsPerDay() {

        return DeviceConfigManager.getInstance().getCallFailedCounts();
    }

    /**
     * This is used as a divisor in canShowCallFailedDialog, so it must not be 0.
     */
    public int getCallFailedCountsToShowDialog() {
        return 2;
    }

    /**
     * Load the country records from SQLite database.
     */
    public void loadCountryRecords() {
        // Runs on DbWriteThread, and a call after a completed load returns at once. A row whose
        // country code already has a record adds its count to it when both are from the same day.
        // The loaded state is set even when the cursor is null.
        if(loadedState == LOADED_STATE){
            return;
        }

        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        Cursor cursor = database.rawQuery("select * from multirates_dialog_area;",
                null);

        if (cursor != null) {
            int countryCode;
            long dialogTime;
            int counts;
            while (cursor.moveToNext()) {
                countryCode = cursor.getInt(cursor.getColumnIndex("countrycode"));
                dialogTime = cursor.getLong(cursor.getColumnIndex("dialogTime"));
                counts = cursor.getInt(cursor.getColumnIndex("counts"));

                CountryDialogRecord item = new CountryDialogRecord();
                item.countryCode = countryCode;
                item.dialogTime = dialogTime;
                item.counts = counts;

                synchronized (this) {
                    CountryDialogRecord current = countryDialogRecords.get(String.valueOf(countryCode));
                    if (current == null) {
                        countryDialogRecords.put(String.valueOf(countryCode), item);
                    } else if (TimeUtils.isSameDateString(current.dialogTime, dialogTime)) {
                        current.counts += counts;
                    }
                }
            }

            cursor.close();
        }
        loadedState = LOADED_STATE;
    }

    /**
     * Save the data from memory to SQLite database.
     *
     * @param record The country call failed dialog information.
     */
    public void saveCountryRecord(final CountryDialogRecord record) {

        // Runs on DbWriteThread. It updates the country's row if one exists and inserts one
        // otherwise. The stored time is the time of the write.
        if (record == null) {
            return;
        }

        DbWriteThread.getInstance().post(new Runnable() {

            @Override
            public void run() {
                SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
                Cursor cursor = database.rawQuery("select * from multirates_dialog_area where countrycode ="
                        + record.countryCode, null);

                if (cursor != null) {
                    if (cursor.getCount() > 0) {

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("counts", record.counts);
                        contentValues.put("dialogTime",
                                System.currentTimeMillis());
                        database.update("multirates_dialog_area", contentValues,
                                "countrycode= ?",
                                new String[] {
                                        String.valueOf(record.countryCode)
                                });
                    } else {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("counts", record.counts);
                        contentValues.put("dialogTime",
                                System.currentTimeMillis());
                        contentValues.put("countrycode", record.countryCode);

                        database.insert("multirates_dialog_area", null, contentValues);
                    }

                    cursor.close();
                }

            }
        });

    }

    /**
     * Update the count of the call failure in some country.
     *
     * @param countryCode The country code.
     */
    public synchronized void incrementCallFailedCount(int countryCode) {

        // A record from today is incremented, an older one restarts at 1, and a missing one is
        // created with 1. dialogTime is refreshed in every case. Example: a third failure today
        // takes counts from 2 to 3.
        CountryDialogRecord item = countryDialogRecords.get(String.valueOf(countryCode));
        boolean isToday = false;
        if (item != null) {
            isToday = TimeUtils.isSameDateString(item.dialogTime, System.currentTimeMillis());

            TZLog.i("MultiRatesDialogConfigManager", "setCurrentCallFailedDialogCountsByCountryCode isSameDay:"
                    + isToday);
            if (isToday) {
                item.counts++;
            } else {
                item.counts = 1;
            }

            item.dialogTime = System.currentTimeMillis();
            TZLog.i("MultiRatesDialogConfigManager",
                    "countryCode:" + countryCode + " item counts:" + item.counts);
            countryDialogRecords.put(String.valueOf(countryCode), item);
        } else {
            item = new CountryDialogRecord();
            item.counts = 1;
            item.dialogTime = System.currentTimeMillis();
            item.countryCode = countryCode;
            countryDialogRecords.put(String.valueOf(countryCode), item);
        }
        saveCountryRecord(item);
    }

    /**
     * Saves the last selected country code.
     *
     * @param countryCode The country code to save.
     */
    public void setLastSelectCountryCode(long countryCode) {
        // commit writes synchronously before returning.
        SharedPreferences sp = DTApplication.getInstance().getSharedPreferences(
                "multi_rates_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("last_select_country_code", countryCode);
        editor.commit();
    }

    /**
     * The class for define the call failed dialog.
     */
    public class CountryDialogRecord {
        // the call failed countryCode.    for example USA:1, China:86.
        public int countryCode;

        // the counts for the call failed in some country.
        public int counts;

        // dialog time, makes the record is daily.
        public long dialogTime;
    }

}
