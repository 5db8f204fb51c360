/*
 * Learns the time of day the user usually checks in on each weekday and schedules a one-shot
 * AlarmManager broadcast to CheckinRemindReceiver for that time on the next day. Each check-in
 * folds the current time into a weighted average for today's weekday. The averages are kept as
 * CheckinRecord entries, saved to PreferenceStore as "day,time,count;" text and read back once
 * when the lazily created singleton is built. While auto remind is on, each check-in and each
 * received reminder moves the alarm to tomorrow's learned time; otherwise schedulePushDelayed sets
 * it. Times are minutes from local midnight and weekdays follow Calendar.DAY_OF_WEEK, 1 to 7.
 */
package app.checkin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.util.PendingIntentFlags;
import app.util.PreferenceStore;
import app.util.ToolsForNotification;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.manager.coupon.CheckinRemindReceiver;
import me.syvovik.app.im.log.TZLog;

public final class CheckinPushManager {

    private static final String TAG = "CheckinPushManager";


    public static CheckinPushManager INSTANCE;
    public boolean remindAuto;
    /**
     * Kept only in memory, it spaces out updateRecordForDay: an update less than 5,000 ms after
     * the previous one leaves the record unchanged.
     */
    public long lastHandleTime = 0L;

    public ArrayList<CheckinRecord> records;
    public AlarmManager alarmManager;

    /**
     * Created on first call. The constructor reads the remind flag and the records from
     * preferences, so they are loaded once per process.
     */
    public static CheckinPushManager getInstance() {
        TZLog.d(TAG, "getInstance is called");
        if (INSTANCE == null) {
            INSTANCE = new CheckinPushManager();
        }
        return INSTANCE;
    }

    public CheckinPushManager() {
        TZLog.d(TAG, "Contructor of CHeckinPushManager");
        this.readLocalData();
    }

    /**
     * Blends the current time into the given weekday's record as an average weighted by its count:
     * time 600, count 2 and now 720 give (1200 + 720) / 3 = 640. The result is clamped so that
     * anything before 8:00 becomes 9:00 and anything after 22:00 becomes 21:00. The count stops
     * growing at 10, so each later check-in moves the average by about 1/11 of the difference.
     */
    public final void updateRecordForDay(final int day) {
        TZLog.d(TAG, "computeAndSetRecordData is called," + "dataString before compute:" + getRecordsString() + "---today is:" + day);

        int nowTimeCountedInMinuteFromMidNight = getNowMinutes();
        TZLog.d(TAG, "computeAndSetRecordData is called, nowTimeCountedInMinuteFromMidNight:" + nowTimeCountedInMinuteFromMidNight);

        if (records == null) {
            TZLog.w(TAG, "computeAndSetRecordData is called, mRecordList == null");
        }

        if (records != null) {
            boolean returnDayHadFound = false;

            if (records.size() > 0) {
                for (CheckinRecord record : records) {
                    if (CheckinRecord.getDay(record) == day) {
                        returnDayHadFound = true;
                        TZLog.d(TAG, "computeAndSetRecordData is called,lastHandleTime = " + lastHandleTime);
                        long currentTimeMillis = System.currentTimeMillis();
                        // A call within 5,000 ms of the last one leaves the record as it is, but
                        // lastHandleTime is still refreshed below.
                        if (currentTimeMillis - lastHandleTime > 5000) {
                            CheckinRecord.setTimeMinutes(record, (CheckinRecord.getTimeMinutes(record) * CheckinRecord.getCount(record) + nowTimeCountedInMinuteFromMidNight) / (CheckinRecord.getCount(record) + 1));

                            if (CheckinRecord.getTimeMinutes(record) < 8 * 60) {
                                CheckinRecord.setTimeMinutes(record, 9 * 60);
                            } else if (CheckinRecord.getTimeMinutes(record) > 22 * 60) {
                                CheckinRecord.setTimeMinutes(record, 21 * 60);
                            }

                            if (CheckinRecord.getCount(record) < 10) {
                                CheckinRecord.incrementCount(record);
                            }
                        }
                        lastHandleTime = System.currentTimeMillis();
                    }
                }
            }
            // A weekday seen for the first time gets the raw current time with count 1, without
            // the 8:00 to 22:00 clamp.
            if (!returnDayHadFound) {
                CheckinRecord newCountData = new CheckinRecord(day, nowTimeCountedInMinuteFromMidNight, 1);
                records.add(newCountData);
            }
            TZLog.d(TAG, "computeAndSetRecordData is called,dataString after compute:" + getRecordsString());
        }
    }

    /**
     * Schedules a one-time reminder for tomorrow at the recorded check-in time, unless auto remind is on.
     */
    public void schedulePushDelayed() {
        TZLog.i(TAG, "createOneTimePushDelayed is called");
        if (!remindAuto) {
            // The interval is the minutes left until midnight plus tomorrow's learned time.
            // getRecordTimeForDay wraps day 8 to 1, so Saturday (7) looks up Sunday (1).
            int TIME_ALARM_INTERVAL_MINUTES = (60 * 24 - getNowMinutes()) + getRecordTimeForDay(getDayOfWeek() +1);
            TZLog.i(TAG, "resetPushSchedule called. timeIntervelImMinutes is :" + TIME_ALARM_INTERVAL_MINUTES);

            // Cancelling first removes any alarm already set with the same intent, so only one
            // reminder stays pending.
            getAlarmManager().cancel(createPushIntent());
            getAlarmManager().set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60*1000*TIME_ALARM_INTERVAL_MINUTES, createPushIntent());

        } else {
            TZLog.w(TAG, "createOneTimePushDelayed called. autoRemind is true, don't createPushNotification");
        }
    }

    public final AlarmManager getAlarmManager() {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) DTApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        }
        return alarmManager;
    }

    /**
     * Builds the form that readLocalData parses, with each record followed by ';', for example
     * "1,540,3;4,600,1;". A null or empty list gives "".
     */
    public final String getRecordsString() {
        if (records != null) {
            TZLog.d(TAG, "getDataStringFromList is called, listSize:" + records.size());
        }

        String toReturn = "";
        if (records != null) {
            if (records.size() > 0) {
                for (CheckinRecord record : records) {
                    toReturn = toReturn + CheckinRecord.toStorageString(record) + ";";
                }
            }
        }
        return toReturn;
    }

    /**
     * Returns 1 (Sunday) to 7 (Saturday) in the default zone, or 0 if reading the calendar throws.
     */
    public int getDayOfWeek() {
        int dayToReturn = 0;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getDefault());
            dayToReturn = calendar.get(Calendar.DAY_OF_WEEK);
            TZLog.v(TAG, "getDayOfWeek is Called, TimeZone is:" + TimeZone.getDefault());
        } catch (Exception e) {
            TZLog.e(TAG, "error when trying get system dayOfWeek");
        }

        TZLog.d(TAG, "getDayOfWeek is Called, today is:" + dayToReturn);
        return dayToReturn;
    }

    /**
     * Returns the learned time for a weekday, where 8 stands for 1. With no record for that day it
     * uses the first record's time, and with no records at all it uses the current minutes from
     * midnight.
     */
    public final int getRecordTimeForDay(int day) {
        if (day > 7) {
            day = day - 7;
        }

        if (records != null && records.size() > 0) {
            for (CheckinRecord record : records) {
                if (day == CheckinRecord.getDay(record)) {
                    TZLog.d(TAG, "getN is called. find the day of:" + day + "---record.time is:" + CheckinRecord.getTimeMinutes(record));
                    return CheckinRecord.getTimeMinutes(record);
                }
            }

            // no record for that day: fall back to the first record
            for (CheckinRecord record : records) {
                TZLog.i(TAG, "getN is called. cannot find the day of:" + day + "---use day of:" + CheckinRecord.getDay(record) + "---record.time is:" + CheckinRecord.getTimeMinutes(record));
                return CheckinRecord.getTimeMinutes(record);
            }
        }

        int timeToReturn = getNowMinutes();
        TZLog.d(TAG, "getN is called. cannot find any checkin record. use time of now." + "it is:" + timeToReturn);
        return timeToReturn;
    }

    /**
     * Returns minutes since local midnight, 1 to 1440, because exactly midnight reads as 1440
     * instead of 0. Returns -1 if the calendar throws.
     */
    public int getNowMinutes() {
        int nowTimeFromMidNight = -1;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getDefault());
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = calendar.get(Calendar.MINUTE);
            nowTimeFromMidNight = currentHour * 60 + currentMinute;
        } catch (Exception e) {
            TZLog.e(TAG, "error when trying getNowTimeFromMidNight");
        }

        if (nowTimeFromMidNight == 0) {
            nowTimeFromMidNight = 24 * 60;
        }

        return nowTimeFromMidNight;
    }

    /**
     * Each call builds the same receiver intent with request code 0, so the PendingIntent matches
     * the scheduled one, which is what lets cancel find it.
     */
    public final PendingIntent createPushIntent() {
        Intent pushIntent = new Intent(DTApplication.getInstance().getApplicationContext(), CheckinRemindReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(DTApplication.getInstance(), 0, pushIntent, PendingIntentFlags.getImmutableFlag());
        return pi;
    }

    public boolean isRemindAuto() {
        return remindAuto;
    }

    //update record and update alarm
    public void newCheckinTimeRecord() {
        TZLog.d(TAG, "newCheckinTimeRecord is called");
        // update record with timet
        int today = getDayOfWeek();
        updateRecordForDay(today);
        // Saving right after the update keeps the learned times across restarts; the alarm moves
        // only while auto remind is on.
        saveLocalData();

        if (remindAuto) {
            resetPushSchedule(today);
        }
    }

    /**
     * Both branches call clearPushNotifications; with auto remind on, the next alarm is also set
     * for tomorrow.
     */
    public void onRemindReceived(Intent intent) {
        if (remindAuto) {
            clearPushNotifications();
            resetPushSchedule(getDayOfWeek());
        } else {
            clearPushNotifications();
        }
    }

    /**
     * Rebuilds records from scratch. Stored text without ';' is skipped, which is why
     * getRecordsString ends every entry with one. An entry that doesn't split into three comma
     * fields still adds a record with all values 0, and a non-numeric field throws
     * NumberFormatException.
     */
    public final void readLocalData() {
        remindAuto = PreferenceStore.shouldRemindCheckin();

        records = new ArrayList<CheckinRecord>();
        String dataLocalString = PreferenceStore.getCheckInRecordData();

        TZLog.d(TAG, "readLocalData is called.BEFORE---dataLocalString:" + dataLocalString);

        if (dataLocalString.length() > 0) {
            String seperateStr = ";";
            if (dataLocalString.contains(seperateStr)) {
                String[] stringArray = dataLocalString.split(seperateStr);
                if (stringArray.length > 0) {
                    for (String dataString : stringArray) {
                        CheckinRecord record = new CheckinRecord(dataString);
                        records.add(record);
                    }
                }
                TZLog.i(TAG, "readLocalData is called. AFTER---remindFlag:" + remindAuto + "---mRecordList:" + getRecordsString());
            }
        }
    }

    /**
     * Used while auto remind is on; replaces any pending alarm with one for weekday today + 1.
     */
    public final void resetPushSchedule(int today) {
        TZLog.d(TAG, "resetPushSchedule is Called, today is:" + today);

        // Targets tomorrow: the minutes to the end of today plus tomorrow's recorded time. At
        // 20:00 (1200) on day 3 with 600 recorded for day 4, 1440 - 1200 + 600 = 840 minutes,
        // which is 10:00 on day 4. The interval is under 2880 minutes, so the int product stays
        // below 172,800,000 ms.
        int TIME_ALARM_INTERVAL_MINUTES = (60 * 24 - getNowMinutes()) + getRecordTimeForDay(today + 1);
        TZLog.d(TAG, "resetPushSchedule called. timeIntervelImMinutes is :" + TIME_ALARM_INTERVAL_MINUTES);

        getAlarmManager().cancel(createPushIntent());
        getAlarmManager().set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000 * TIME_ALARM_INTERVAL_MINUTES, createPushIntent());
    }

    public final void saveLocalData() {
        TZLog.d(TAG, "saveLocalCheckinTimeData is called.dataListString:" + getRecordsString());
        PreferenceStore.saveCheckInRecordData(getRecordsString());
    }

    public final void saveRemindFlag() {
        PreferenceStore.saveShouldRemindCheckin(remindAuto);
    }

    /**
     * Saves the flag before acting on it. Turning it on records now as today's check-in through
     * newCheckinTimeRecord, which then sets the alarm; turning it off cancels the pending alarm.
     */
    public void setRemindAuto(boolean autoRemind) {
        TZLog.d(TAG, "setRemindAuto is called, auto?" + autoRemind);
        this.remindAuto = autoRemind;
        saveRemindFlag();
        if (autoRemind) {
            newCheckinTimeRecord();
        } else {
            getAlarmManager().cancel(createPushIntent());
        }
    }

    /**
     * One weekday's learned check-in time and how many check-ins shaped it; the static helpers
     * read or change the record they are given.
     */
    public static class CheckinRecord {
        public int day; //1~7, Calendar.DAY_OF_WEEK
        public int timeMinutes; //minutes from midnight
        public int count; //capped at 10

        public CheckinRecord(int day, int timeMinutes, int count) {
            this.day = day;
            this.timeMinutes = timeMinutes;
            this.count = count;
        }

        public static int getDay(CheckinRecord record) {
            return record.day;
        }

        public static int getTimeMinutes(CheckinRecord record) {
            return record.timeMinutes;
        }

        public static int setTimeMinutes(CheckinRecord record, int minutes) {
            record.timeMinutes = minutes;
            return minutes;
        }

        public static int getCount(CheckinRecord record) {
            return record.count;
        }

        /**
         * Returns the count as it was before the increment.
         */
        public static int incrementCount(CheckinRecord record) {
            return record.count++;
        }

        public static String toStorageString(CheckinRecord record) {
            return record.serialize();
        }


        /**
         * 将自己用自定义的数据格式写出去成字符串。
         */
        public final String serialize() {
            int recordDay = this.day;
            int recordTime = this.timeMinutes;
            int recordCount = this.count;
            String toSend = recordDay + "," + recordTime + "," + recordCount;
            return toSend;
        }

        /**
         * 对自己数据初始化。//也是自定义的格式
         */
        public CheckinRecord(String data) {
            // Parses the "day,time,count" form written by serialize. Input without a comma, or
            // with a field count other than three, leaves all three values at 0.
            String seperateStr = ",";
            if (data.length() > 0 && data.contains(seperateStr)) {
                String[] eventStringArray = data.split(seperateStr);
                if (eventStringArray.length == 3) {
                    this.day = Integer.valueOf(eventStringArray[0]);
                    this.timeMinutes = Integer.valueOf(eventStringArray[1]);
                    this.count = Integer.valueOf(eventStringArray[2]);
                } else {
                    TZLog.w(TAG, "CheckinRecordData creation array size error,data is: " + data);
                }
            } else {
                TZLog.w(TAG, "CheckinRecordData creation string format error,data is: " + data);
            }
        }
    }

    /**
     * Calls ToolsForNotification.showCheckinReminder; onRemindReceived runs it whether or not auto
     * remind is on.
     */
    public final void clearPushNotifications() {
        ToolsForNotification.showCheckinReminder();
    }

}
