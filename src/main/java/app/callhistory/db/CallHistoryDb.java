/*
 * Reads call history rows from the history_call SQLite table and turns them into CallRecord and
 * HistoryCallItem objects, with side queries into history_call_participant and dt_message and
 * helpers that format call times and durations. readCallRecord converts the row a cursor is on,
 * and the day-list methods group rows under a key built by CallHistoryManager. Each group's totals
 * come from separate count(*) queries that repeat the same callId, time range, direction and
 * reserved2 filters. Query methods take the database from the DatabaseHelper singleton and close
 * the cursors they open. Day windows come from getStartOfDayMillis and getEndOfDayMillis in the
 * default time zone.
 */
package app.callhistory.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;

import app.analytics.AnalyticsLogger;
import app.cache.store.CallHistoryManager;
import app.core.AppInfo;
import app.resources.StringIds;
import app.util.DebugLogger;
import app.util.TimeUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import me.elrania.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.elrania.app.im.history.CallMotion;
import me.elrania.app.im.history.CallParticipantRecord;
import me.elrania.app.im.history.CallRecord;
import me.elrania.app.im.history.HistoryCallItem;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

/**
 * 通话记录表数据库操作类
 */
public class CallHistoryDb {

    /**
     * Log tag for the TZLog calls in this class; it is public static and not final, so other code
     * can reassign it.
     */
    public static String TAG = "DBUtil";

    /**
     * 从数据库读取时间范围内的通话记录，按key分组
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param reload 为true时不查询数据库
     * @return 通话记录列表，没有记录时返回null
     */
    public static HashMap<String, HistoryCallItem> loadDayCallItems(long startTime, long endTime, boolean reload) {
        // Maps each grouping key to one item. The first row seen for a key supplies the item's
        // CallRecord, and later rows only merge flags into it.
        HashMap<String, HistoryCallItem> calls = new HashMap<String, HistoryCallItem>();
        // The date part of every key comes from startTime alone, formatted as yyyyMMdd in the
        // default time zone. If the range spans several days, all rows share that one date string.
        String todayDateString = formatDateKey(startTime);

        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        Cursor cursor = null;
        // When reload is true no query runs, the cursor stays null, the loop is skipped and the
        // method returns null. The count helpers below are therefore always reached with reload
        // false.
        if(!reload) {
            // Descending start time means the first row met for each key is the newest one, and
            // that row becomes the item's record.
            cursor = db.rawQuery("select * from history_call where starttime >= ? and starttime <= ?  order by starttime DESC;",
                    new String[] {String.valueOf(startTime), String.valueOf(endTime)});
        }
        if(cursor != null && cursor.moveToFirst()) {
            String tempCallId = null;
            do {
                tempCallId = cursor.getString(cursor.getColumnIndex("callId"));
                DebugLogger.logObject("callid should not be null", tempCallId);
                // A null callId skips the row after an analytics event; continue jumps to the
                // moveToNext condition of the do-while, so the loop still advances.
                if (null == tempCallId) {
                    AnalyticsLogger.getInstance().logBooleanEvent("readOneDayRecord callid is null", false);
                    continue;
                }
                // reserved2 holds the private number. It goes into the key and into every count
                // filter, where null and empty are both matched as "reserved2 is null".
                String privateNumber = cursor.getString(cursor.getColumnIndex("reserved2"));
                int typeIndex = cursor.getInt(cursor.getColumnIndex("type"));
                String callType = cursor.getString(cursor.getColumnIndex("reserved1"));
                int nCallType = 0;
                // reserved1 holds the call type as text. Null or empty gives 0, and non-numeric
                // text throws NumberFormatException out of this method.
                if (callType != null && !callType.isEmpty()) {
                    nCallType = Integer.valueOf(callType);
                }

                // The type column stores a CallMotion ordinal. A value outside the enum's range
                // throws ArrayIndexOutOfBoundsException, and reordering the enum constants changes
                // how stored rows decode.
                CallMotion motion = CallMotion.values()[typeIndex];
                boolean incoming = isIncomingMotion(motion);
                // Direction, day, callId, call type and private number together form the key. For
                // example, an incoming and an outgoing call with the same callId on one day become
                // two separate items.
                String keyStr = CallHistoryManager.getInstance().buildKey(incoming, todayDateString, tempCallId, nCallType, privateNumber);
                TZLog.d(TAG, "private phone number = " + privateNumber + ", callid = " + tempCallId + ", key = " + keyStr);
                boolean isForward = isForwardCall(motion);
                if (!calls.containsKey(keyStr)) {
                    CallRecord record = readCallRecord(cursor);
                    if (record != null) {
                        HistoryCallItem item = new HistoryCallItem();
                        // Which count filter applies depends on the motion of this first row. If
                        // the newest row for a key is a forward, only forward rows are counted
                        // even when the key also covers plain incoming calls.
                        int number = countCallsInRange(tempCallId, startTime, endTime, reload, incoming, isForward, privateNumber);
                        item.setTotalCount(number);
                        // countUnreadCalls counts missed rows for incoming keys whatever their
                        // isRead value, and returns 0 for outgoing keys.
                        int unread = countUnreadCalls(tempCallId, startTime, endTime, reload, incoming, privateNumber);
                        item.setUnreadCount(unread);
                        // Example: the unread count is 3 and 2 missed rows still have isRead = 0,
                        // so the missed-read count is 1. This subtraction query uses the same
                        // direction and private number filters as the unread count.
                        int unreadMissed = unread - countUnreadMissedCalls(tempCallId, startTime, endTime, reload, incoming, privateNumber);
                        item.setMissedReadCount(unreadMissed);
                        TZLog.d(TAG, "read from DB: key=" + keyStr + " totalCount=" + number + " unreadCount=" + unread);
                        item.setSelected(false);
                        // The flags are only ever raised, never cleared, so across all rows of one
                        // key they combine as a logical OR.
                        if (!item.hasVoiceMail()) {
                            item.setHasVoiceMail(record.hasVoiceMail());
                        }
                        if (!item.hasRecording()) {
                            item.setHasRecording(record.getRecordingCount() > 0);
                        }

                        item.setCallRecord(record);
                        calls.put(keyStr, item);
                    }
                } else {
                    // This is a later row for a key that already has an item. The counts above
                    // already include it, so only read state and the two flags are merged here.
                    String sessionId = cursor.getString(cursor.getColumnIndex("sessionId"));
                    String voiceMail = cursor.getString(cursor.getColumnIndex("reserved5"));
                    String recordingCountStr = cursor.getString(cursor.getColumnIndex("reserved6"));
                    boolean hasVoiceMail = false;
                    // A row has voicemail only when reserved5 parses as true and its sessionId is
                    // non-null, non-empty and not "0". Unlike readCallRecord, this path does not
                    // check whether the recording file exists.
                    if ((voiceMail != null && !voiceMail.isEmpty() && Boolean.parseBoolean(voiceMail)) &&
                            (sessionId != null && !sessionId.isEmpty() && !sessionId.equals("0"))) {
                        hasVoiceMail = true;
                    }
                    int recordingCount = 0;
                    // reserved6 holds the recording count as text. Null or empty means 0, and
                    // non-numeric text throws NumberFormatException.
                    if (recordingCountStr != null && !recordingCountStr.isEmpty()) {
                        recordingCount = Integer.parseInt(recordingCountStr);
                    }
                    int isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
                    HistoryCallItem item = calls.get(keyStr);
                    // Any single unread row marks the whole group's record unread. A read row
                    // never sets it back to 1.
                    if (isRead == 0) {
                        item.getCallRecord().setIsRead(0);
                    }

                    if (!item.hasVoiceMail()) {
                        item.setHasVoiceMail(hasVoiceMail);
                    }

                    if (!item.hasRecording()) {
                        item.setHasRecording(recordingCount > 0);
                    }
                }

            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        // An empty map is returned as null. This happens when reload is true, when no rows fall in
        // the range, or when every row was skipped.
        if(calls.size() == 0) {
            return null;
        }


        return calls;
    }

    /**
     * Counts history_call rows for one callId whose start time lies in [startTime, endTime], with
     * both ends inclusive. Which motions are counted depends on isRecord, isIn and isForward, and
     * rows are also matched on the private number.
     */
    public static int countCallsInRange(String callid, long startTime, long endTime, boolean isRecord, boolean isIn, boolean isForward, String privateNumber) {
        DebugLogger.logObject("callId should not be null", callid);
        // A null callId returns 0 before the database is touched.
        if (callid == null) {
            AnalyticsLogger.getInstance().logBooleanEvent("readOneDayRecordNumberFromDB callId is null", false);
            return 0;
        }
        int count1 = 0;
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        Cursor c = null;
        // With isRecord set, only missed rows are counted, and isIn and isForward are ignored.
        if (isRecord) {
            // A null or empty privateNumber matches rows whose reserved2 is NULL. Any other value
            // must match reserved2 exactly.
            if (privateNumber == null || privateNumber.isEmpty()) {
                c = db.rawQuery("select count(*) from history_call where starttime >= ? and starttime <= ? and callId = ? and type = ? and reserved2 is null",
                        new String[] {String.valueOf(startTime), String.valueOf(endTime), callid, String.valueOf(CallMotion.CALL_MISSED.ordinal())});
            } else {
                c = db.rawQuery("select count(*) from history_call where starttime >= ? and starttime <= ? and callId = ? and type = ? and reserved2 = ?",
                        new String[] {String.valueOf(startTime), String.valueOf(endTime), callid, String.valueOf(CallMotion.CALL_MISSED.ordinal()), privateNumber});
            }
        } else {
            if (isIn) {
                // Forwarded incoming calls are counted apart from the in, missed and declined
                // group, so one item never mixes the two sets in its total.
                if (isForward) {
                    if (privateNumber == null || privateNumber.isEmpty()) {
                        c = db.rawQuery("select count(*) from history_call where starttime >= ? and starttime <= ? and callId = ? and reserved2 is null and type =?",
                                new String[]{String.valueOf(startTime), String.valueOf(endTime), callid, String.valueOf(CallMotion.CALL_FORWARD.ordinal())});
                    } else {
                        c = db.rawQuery("select count(*) from history_call where starttime >= ? and starttime <= ? and callId = ? and reserved2 = ? and type = ?",
                                new String[]{String.valueOf(startTime), String.valueOf(endTime), callid, privateNumber, String.valueOf(CallMotion.CALL_FORWARD.ordinal())});
                    }
                } else {
                    if (privateNumber == null || privateNumber.isEmpty()) {
                        c = db.rawQuery("select count(*) from history_call where starttime >= ? and starttime <= ? and callId = ? and reserved2 is null and (type = ? or type = ? or type = ?)",
                                new String[] {String.valueOf(startTime), String.valueOf(endTime), callid, String.valueOf(CallMotion.CALL_IN.ordinal()), String.valueOf(CallMotion.CALL_MISSED.ordinal()), String.valueOf(CallMotion.CALL_DECLINED.ordinal())});
                    } else {
                        c = db.rawQuery("select count(*) from history_call where starttime >= ? and starttime <= ? and callId = ? and reserved2 = ? and (type = ? or type = ? or type = ?)",
                                new String[] {String.valueOf(startTime), String.valueOf(endTime), callid, privateNumber, String.valueOf(CallMotion.CALL_IN.ordinal()), String.valueOf(CallMotion.CALL_MISSED.ordinal()), String.valueOf(CallMotion.CALL_DECLINED.ordinal())});
                    }
                }
            } else {
                // Outgoing keys count the out, busy and canceled motions.
                if (privateNumber == null || privateNumber.isEmpty()) {
                    c = db.rawQuery("select count(*) from history_call where starttime >= ? and starttime <= ? and callId = ? and reserved2 is null and (type = ? or type = ? or type = ?)",
                            new String[] {String.valueOf(startTime), String.valueOf(endTime), callid, String.valueOf(CallMotion.CALL_OUT.ordinal()), String.valueOf(CallMotion.CALLEE_BUSY.ordinal()), String.valueOf(CallMotion.CALL_CANCELED.ordinal())});
                } else {
                    c = db.rawQuery("select count(*) from history_call where starttime >= ? and starttime <= ? and callId = ? and reserved2 = ? and (type = ? or type = ? or type = ?)",
                            new String[] {String.valueOf(startTime), String.valueOf(endTime), callid, privateNumber, String.valueOf(CallMotion.CALL_OUT.ordinal()), String.valueOf(CallMotion.CALLEE_BUSY.ordinal()), String.valueOf(CallMotion.CALL_CANCELED.ordinal())});
                }
            }
        }


        // A count(*) query always yields one row. This check only guards against a null cursor.
        if(c != null && c.getCount() > 0) {
            c.moveToFirst();
            count1 = c.getInt(0);
        } else {
            count1 = 0;
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }
        return count1;

    }

    /**
     * Counts dt_message rows of type 9 whose timestamp falls on the local day of time and whose
     * conversationUserId equals callertNumber. With isRecord set, all such rows are counted.
     * Otherwise the count skips rows sent by the current user and rows whose isRead has its lowest
     * bit set.
     */
    public static int countVoicemailMessages(String callertNumber, long time, boolean isRecord) {
        int count1 = 0;
        AppInfo.getInstance().getUserNumber();

        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        Cursor c = null;
        // The window runs from 00:00:00.000 to 23:59:59.999 of the day containing time.
        long starttime = getStartOfDayMillis(time);
        long endtime = getEndOfDayMillis(time);
        if (isRecord) {
            c = db.rawQuery("select count(*) from dt_message where timestamp >= ? and timestamp <= ?  " +
                            "and type = ?  and conversationUserId=?    ",
                    new String[]{String.valueOf(starttime), String.valueOf(endtime), String.valueOf(9), callertNumber});
        } else {
            // (isRead&1)=0 tests only the lowest bit, so a row with isRead 2 counts as unread
            // here.
            c = db.rawQuery("select count(*) from dt_message where timestamp >= ? and timestamp <= ?  " +
                            "and type = ?  and conversationUserId=? and senderId!=? and (isRead&1)=? ",
                    new String[]{String.valueOf(starttime), String.valueOf(endtime), String.valueOf(9), callertNumber, AppInfo.getInstance().getUserNumber(), String.valueOf(0)});
        }
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();

            count1 = c.getInt(0);
        } else {
            count1 = 0;
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return count1;
    }

    /**
     * Counts missed rows for callId in the range whose isRead is exactly 0. It has no direction or
     * reserved2 filter, so it can return more than the private overload does for the same callId.
     */
    public static int countUnreadMissedCalls(String callid, long startTime, long endTime) {
        int count1 = 0;

        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        // isRead = 0 compares the whole value. A row with isRead 2 is not counted here, yet
        // readCallRecord's low-bit test would mark it unread.
        Cursor c = db.rawQuery("select count(*) from history_call where starttime >= ? and starttime <= ? and callId = ? and type = ? and  isRead= ? ", 
        		new String[] {String.valueOf(startTime), String.valueOf(endTime), callid, String.valueOf(CallMotion.CALL_MISSED.ordinal()), String.valueOf(0)});

        if(c != null && c.getCount() > 0) {
            c.moveToFirst();
            count1 = c.getInt(0);
        } else {
            count1 = 0;
        }
        
        if (c != null && !c.isClosed()) {
        	c.close();
        }
        return count1;
    }

    /**
     * This is the same count with the private-number filter that the grouping code uses. An
     * outgoing call without isRecord returns 0, so its missed-read count is 0 minus 0.
     */
    private static int countUnreadMissedCalls(String callid, long startTime, long endTime, boolean isRecord, boolean isIn, String privateNumber) {
        if (!isIn && !isRecord) {
            return 0;
        }
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        Cursor c;
        if (privateNumber == null || privateNumber.isEmpty()) {
            c = db.rawQuery("select count(*) from history_call where starttime >= ? and starttime <= ? and callId = ? and reserved2 is null and type = ? and isRead = ?",
                    new String[]{String.valueOf(startTime), String.valueOf(endTime), callid, String.valueOf(CallMotion.CALL_MISSED.ordinal()), String.valueOf(0)});
        } else {
            c = db.rawQuery("select count(*) from history_call where starttime >= ? and starttime <= ? and callId = ? and reserved2 = ? and type = ? and isRead = ?",
                    new String[]{String.valueOf(startTime), String.valueOf(endTime), callid, privateNumber, String.valueOf(CallMotion.CALL_MISSED.ordinal()), String.valueOf(0)});
        }
        int count1 = 0;
        // moveToFirst fails on an empty or null-free-but-empty cursor, leaving the count at 0.
        if (c != null && c.moveToFirst()) {
            count1 = c.getInt(0);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return count1;
    }

    /**
     * Counts missed rows for callId with the same private-number rule as countCallsInRange,
     * without looking at isRead. A null callId returns 0.
     */
    public static int countUnreadCalls(String callid, long startTime, long endTime, boolean isRecord, boolean isIn, String privateNumber) {
        DebugLogger.logObject("callid should not be null", callid);
        if (callid == null) {
            AnalyticsLogger.getInstance().logBooleanEvent("readOneDayUnreadNumberFromDB callId is null", false);
            return 0;
        }
        int count1 = 0;

        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        Cursor c = null;
        // For an outgoing call without isRecord no query runs, c stays null and the result is 0.
        if (isIn || isRecord) {
            if (privateNumber == null || privateNumber.isEmpty()) {
                c = db.rawQuery("select count(*) from history_call where starttime >= ? and starttime <= ? and callId = ? and reserved2 is null and type = ?",
                        new String[]{String.valueOf(startTime), String.valueOf(endTime), callid, String.valueOf(CallMotion.CALL_MISSED.ordinal())});
            } else {
                c = db.rawQuery("select count(*) from history_call where starttime >= ? and starttime <= ? and callId = ? and reserved2 = ? and type = ?",
                        new String[]{String.valueOf(startTime), String.valueOf(endTime), callid, privateNumber, String.valueOf(CallMotion.CALL_MISSED.ordinal())});
            }
        }
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            count1 = c.getInt(0);
        } else {
            count1 = 0;
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }
        return count1;
    }


    /**
     * Loads participants for one call session. An actionType of -1 returns every action type, and
     * any other value filters on it. The list is empty, never null, when nothing matches.
     */
    public static ArrayList<CallParticipantRecord> getCallParticipants(String callSessionID, int actionType) {
        ArrayList<CallParticipantRecord> allParticipants = new ArrayList<CallParticipantRecord>();
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        Cursor cursor = null;
        if (actionType == -1) {
            cursor = db.rawQuery("select * from history_call_participant where  sessionId = ? ",
                    new String[]{callSessionID});
        } else {
            cursor = db.rawQuery("select * from history_call_participant where  sessionId = ? and actionType=?",
                    new String[]{callSessionID, String.valueOf(actionType)});
        }
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // The session id is taken from the argument rather than from the row. The join and
                // leave times come from the table's long columns.
                CallParticipantRecord participant = new CallParticipantRecord(cursor.getString(cursor.getColumnIndex("userId")),
                        callSessionID,
                        cursor.getLong(cursor.getColumnIndex("joinCallTime")),
                        cursor.getLong(cursor.getColumnIndex("leaveCallTime")),
                        cursor.getInt(cursor.getColumnIndex("actionType")));
                allParticipants.add(participant);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        TZLog.d(TAG, ":participant size=" + allParticipants.size());
        return allParticipants;
    }

    /**
     * Formats a call start time in milliseconds for display.
     */
    public static String formatCallDate(long callTime) {
    	long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        Date paramDate = TimeUtils.toDate(callTime);
    	// A callTime later than the current clock gets the locale's short date format from the
    	// application context. Earlier times get TimeUtils' text relative to now.
    	if (callTime > currentTime) {
	        return DateFormat.getDateFormat(DTApplication.getInstance()).format(paramDate);
    	}
        return TimeUtils.formatRelativeTime(date, paramDate);
    }

    /**
     * Takes a duration in seconds. For example, 3725 gives hours = 1, leaving 125, then minutes =
     * 2 and s = 5, rendered as hour, minute and second parts with the localized unit words.
     */
    public static String formatCallDuration(long duration) {
        long hours = duration / 3600;
        duration -= 3600 * hours;
        long minutes = duration / 60;
        long s = duration - 60 * minutes;
        String second = "";
        String minute = "";
        String hour = "";
        // The singular resource is used for 0 and for 1, and the plural only for 2 or more.
        if (s <= 1) {
            second = s + " " + DTApplication.getInstance().getResources().getString(StringIds.history_call_second);
        } else {
            second = s + " " + DTApplication.getInstance().getResources().getString(StringIds.history_call_seconds);
        }
        if (minutes <= 1) {
            minute = minutes + " " + DTApplication.getInstance().getResources().getString(StringIds.history_call_minute);
        } else {
            minute = minutes + " " + DTApplication.getInstance().getResources().getString(StringIds.history_call_minutes);
        }
        if (hours <= 1) {
            hour = hours + " " + DTApplication.getInstance().getResources().getString(StringIds.history_call_hour);
        } else {
            hour = hours + " " + DTApplication.getInstance().getResources().getString(StringIds.history_call_hours);
        }
        // Only leading zero parts are dropped. 45 shows seconds only, 125 shows minutes and
        // seconds, and 3600 shows all three parts, including 0 minute and 0 second.
        if (hours == 0 && minutes == 0) {
            return second;
        } else if (hours == 0) {
            return minute + " " + second;
        } else {
            return hour + " " + minute + " " + second;
        }
    }

    /**
     * Finds the newest type 9 dt_message on the local day of time in the conversation with
     * callertNumber. It returns 0 when the current user sent it, 1 when someone else did, and -1
     * when there is none.
     */
    public static  int getLastVoicemailDirection(String callertNumber, long time) {
        int direction = -1;
        String userNumber = AppInfo.getInstance().getUserNumber();
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        long starttime = getStartOfDayMillis(time);
        long endtime = getEndOfDayMillis(time);
        Cursor cursor = db.rawQuery("select * from dt_message where timestamp >= ? and timestamp <= ?  " +
                        "and type = ?  and conversationUserId=?   order by timestamp DESC; ",
                new String[] {String.valueOf(starttime), String.valueOf(endtime), String.valueOf(9), callertNumber});
        if (cursor != null && cursor.moveToFirst()) {
            String senderId = cursor.getString(cursor.getColumnIndex("senderId"));
            if (userNumber.equals(senderId)) {
                direction = 0;
            } else {
                direction = 1;
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return direction;
    }

    /**
     * Looks up the voicemail message tied to a call session. It returns true only when that
     * message has a recording model with a non-empty file path and the file exists on disk.
     */
    public static boolean hasRecordingFile(String sessionId) {
        boolean hasRecording = false;
        String recordingPath = null;
        DtSmsVoicemailMessage voicemailMessage = DbMessageManager.getVoicemailByCallSessionId(sessionId);
        if (voicemailMessage != null && voicemailMessage.getRecordingModel() != null) {
            recordingPath = voicemailMessage.getRecordingModel().getFilePath();
        }
        if (recordingPath != null && !recordingPath.isEmpty()) {
            File file = new File(recordingPath);
            if (file.exists()) {
                hasRecording = true;
            }
        }

        return hasRecording;
    }

    /**
     * reset all voicemail entries
     */
    public static void clearVoiceMailFlags() {

        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("reserved5", String.valueOf(false));
        // The null where clause updates every history_call row and stores the text "false" in
        // reserved5. Boolean.parseBoolean then reads it as false, and getVoiceMailRecords' match
        // on "true" no longer finds the row.
        db.update("history_call", values, null, null);

    }


    /**
     * Reads the row the cursor is currently on and never moves the cursor, so the caller must
     * position it first. It returns null for a null cursor or a null callId. Each call also checks
     * the disk for a recording file, and a group call runs one more participant query.
     */
    public static CallRecord readCallRecord(Cursor c) {
        if(c == null) {
            return null;
        }
        CallRecord record = new CallRecord();
        String callid = c.getString(c.getColumnIndex("callId"));
        DebugLogger.logObject("callid should not be null", callid);
        if (null == callid) {
            AnalyticsLogger.getInstance().logBooleanEvent("readOneDayRecord callid is null", false);
            return null;
        }
        String callSessionId = c.getString(c.getColumnIndex("sessionId"));
        int isGroup = c.getInt(c.getColumnIndex("isGroupCall"));
        int type1 = c.getInt(c.getColumnIndex("type"));
        int readLabel = c.getInt(c.getColumnIndex("isRead"));
        long starttime = c.getLong(c.getColumnIndex("starttime"));
        long endtime = c.getLong(c.getColumnIndex("endtime"));
        String transactionId = c.getString(c.getColumnIndex("reserved3"));
        String callDuration = c.getString(c.getColumnIndex("reserved4"));
        String callType = c.getString(c.getColumnIndex("reserved1"));
        String voiceMail = c.getString(c.getColumnIndex("reserved5"));
        String recordingCountStr = c.getString(c.getColumnIndex("reserved6"));
        String forwardTo = c.getString(c.getColumnIndex("reserved7"));
        boolean hasVoiceMail = false;
        if ((voiceMail != null && !voiceMail.isEmpty() && Boolean.parseBoolean(voiceMail)) &&
                (callSessionId != null && !callSessionId.isEmpty() && !callSessionId.equals("0"))) {
            hasVoiceMail = true;
        }
        int recordingCount = 0;
        if (recordingCountStr != null && !recordingCountStr.isEmpty()) {
            recordingCount = Integer.parseInt(recordingCountStr);
        }

        // The file check runs for every row, even when reserved5 is not true.
        boolean fileExist = hasRecordingFile(callSessionId);
        // The record's voicemail flag holds only when the column says true, the session id is
        // usable and the recording file exists.
        hasVoiceMail = hasVoiceMail & fileExist;
        int nCallType = 0;
        if (callType != null && !callType.isEmpty()) {
            nCallType = Integer.valueOf(callType);
        }

        String privateNumber = c.getString(c.getColumnIndex("reserved2"));

        boolean isGroupCall = isGroup > 0 ? true : false;
        CallMotion motion = CallMotion.values()[type1];
        record.setCallId(callid);
        record.setStartTime(starttime);
        record.setEndTime(endtime);
        record.setGroupCall(isGroupCall);
        // Only the lowest bit of isRead counts. For example, 2 gives unread (0) and 3 gives read
        // (1).
        if ((readLabel & 1) == 0) {
            record.setIsRead(0);
        } else {
            record.setIsRead(1);
        }

        record.setCallMotion(motion);
        record.setCallType(nCallType);
        record.setToGaldeRiaNumber(privateNumber);
        record.setVoiceMail(hasVoiceMail);
        record.setRecordingCount(recordingCount);
        record.setTransactionId(transactionId);
        record.setCallSessionId(callSessionId);
        if (isGroupCall) {
            // A group call loads participants of every action type for its session.
            ArrayList<CallParticipantRecord> allParticipants = getCallParticipants(callSessionId, -1);
            record.setmCallParticipantRecords(allParticipants);
        }
        // reserved4 holds the duration as text. It is left at the record's default when absent,
        // and Long.valueOf throws on non-numeric text.
        if (callDuration != null && !"".equals(callDuration)) {
            record.setDurationTime(Long.valueOf(callDuration));
        }
        if (forwardTo != null && !"".equals(forwardTo)) {
            record.setForwardCallToNumber(forwardTo);
        }
        return record;
    }

    /**
     * Uses the default locale and time zone. A new formatter is built on each call, so no
     * SimpleDateFormat instance is shared between threads.
     */
    public static String formatFullDateTime(long time) {
		Date d = new Date(time);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(d);

    }

    /**
     * Gives 24-hour hour and minute in the default time zone.
     */
    public static String formatTimeOfDay(long time) {
		Date d = new Date(time);
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		return format.format(d);

    }

    /**
     * Uses the same yyyyMMdd pattern as formatDateKey, so it matches the date part of keys built
     * for the current day.
     */
    public static String getTodayDateString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Date d = new Date();
        String date = format.format(d);
        return date;
    }

    /**
     * Returns every row whose reserved5 text is exactly "true", read through readCallRecord, which
     * drops rows with a null callId. It returns null, not an empty list, when nothing matches.
     */
    public static ArrayList<CallRecord> getVoiceMailRecords() {
        String sql = "select * from history_call where reserved5=?";
        // String.valueOf(true) is "true". The SQL equality is case-sensitive, so text such as
        // "TRUE", which Boolean.parseBoolean would accept, is not matched.
        Cursor c = DatabaseHelper.getInstance().getDatabase().rawQuery(sql, new String[] {String.valueOf(true)});
        ArrayList<CallRecord> records = null;
        if (c != null) {
            int count = c.getCount();
            if (count > 0) {
                records = new ArrayList<CallRecord>();
                // A fresh cursor sits before the first row, so moveToNext visits the first row
                // too.
                while (c.moveToNext()) {
                    CallRecord record = readCallRecord(c);
                    if (record != null) {
                        records.add(record);
                    }
                }
            }
            c.close();
        }
        return records;
    }

    /**
     * Returns the record for the first matching row, or null when none matches. The query has no
     * ORDER BY, so which row wins among duplicates is not fixed. A null sessionId is bound as the
     * text "null".
     */
    public static CallRecord getCallRecordBySession(String sessionId) {
        String sql = "select * from history_call where sessionId=?";
        Cursor c = DatabaseHelper.getInstance().getDatabase().rawQuery(sql, new String[] {String.valueOf(sessionId)});
        CallRecord record = null;
        if (c != null) {
            int count = c.getCount();
            if (count > 0) {
                if (c.moveToFirst()) {
                    record = readCallRecord(c);
                }
            }
            c.close();
        }
        return record;
    }

    /**
     * Same lookup as getCallRecordBySession, keyed on the transaction id stored in reserved3.
     */
    public static CallRecord getCallRecordByTransactionId(String transactionId) {
        String sql = "select * from history_call where reserved3=?";
        Cursor c = DatabaseHelper.getInstance().getDatabase().rawQuery(sql, new String[] {String.valueOf(transactionId)});
        CallRecord record = null;
        if (c != null) {
            int count = c.getCount();
            if (count > 0) {
                if (c.moveToFirst()) {
                    record = readCallRecord(c);
                }
            }
            c.close();
        }
        return record;
    }

    /**
     * Hour, minute, second and millisecond are replaced, and the default time zone is kept.
     * Example: an input at 10:15:30.250 gives 23:59:59.999 on the same local day.
     */
    public static long getEndOfDayMillis(long time) {
        Calendar cal = GregorianCalendar.getInstance();
        Date date = new Date(time);
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);

        return cal.getTimeInMillis();
    }

    /**
     * The milliseconds are replaced here as well. Example: 10:15:30.250 gives 00:00:00.000, so a
     * row stamped 00:00:00.100 on that day falls inside the window.
     */
    public static long getStartOfDayMillis(long time) {
        Calendar cal = GregorianCalendar.getInstance();
        Date date = new Date(time);
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Merges every row of one callId in the range into a single item, whatever its direction or
     * private number. Counts and filters follow the newest row that readCallRecord accepts. It
     * returns null when no row yields a record.
     */
    public static HistoryCallItem getCallItemByCallId(long startTime, long endTime, String callId) {
        HistoryCallItem historyCall = null;
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        Cursor c = db.rawQuery("select * from history_call where starttime >= ? and starttime <= ? and callId=? order by starttime DESC",
                new String[] {String.valueOf(startTime), String.valueOf(endTime), callId});
        if (c != null) {
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    CallRecord record = readCallRecord(c);
                    if (record == null) {
                        continue;
                    }
                    if (null == historyCall) {
                        historyCall = new HistoryCallItem();
                        boolean isIn = isIncomingMotion(record.getCallMotion());
                        // isRecord is false, so the counts depend on that newest record's
                        // direction, forward status and private number.
                        int number = countCallsInRange(callId, startTime, endTime, false, isIn, isForwardCall(record.getCallMotion()), record.getToGaldeRiaNumber());
                        historyCall.setTotalCount(number);
                        int unread = countUnreadCalls(callId, startTime, endTime, false, isIn, record.getToGaldeRiaNumber());
                        historyCall.setUnreadCount(unread);
                        int unreadMissed = unread - countUnreadMissedCalls(callId, startTime, endTime, false, isIn, record.getToGaldeRiaNumber());
                        historyCall.setMissedReadCount(unreadMissed);

                        historyCall.setSelected(false);
                        if (!historyCall.hasVoiceMail()) {
                            historyCall.setHasVoiceMail(record.hasVoiceMail());
                        }
                        if (!historyCall.hasRecording()) {
                            historyCall.setHasRecording(record.getRecordingCount() > 0);
                        }

                        historyCall.setCallRecord(record);
                    } else {
                        // Later, older rows only propagate the unread state and raise the
                        // voicemail and recording flags.
                        if (record.getIsRead() == 0) {
                            historyCall.getCallRecord().setIsRead(0);
                        }
                        if (!historyCall.hasVoiceMail()) {
                            historyCall.setHasVoiceMail(record.hasVoiceMail());
                        }
                        if (!historyCall.hasRecording()) {
                            historyCall.setHasRecording(record.getRecordingCount() > 0);
                        }
                    }
                }
            }
            c.close();
        }
        return historyCall;
    }

    /**
     * Returns the newest start time in history_call, or 0 when no row qualifies. With
     * excludeCurrent set, only rows strictly before time are considered, so a row stamped exactly
     * at time is ignored.
     */
    public static long getLatestCallTime(long time, boolean excludeCurrent) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        long latestTime = 0;
        Cursor c = null;
        if (excludeCurrent) {
            c = db.rawQuery("select starttime, sessionId from history_call where  starttime < ?  order by starttime DESC limit 1",
                    new String[] {String.valueOf(time)});
        } else {
            c = db.rawQuery("select starttime, sessionId from history_call order by starttime DESC limit 1",
                    null);
        }
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            latestTime = c.getLong(c.getColumnIndex("starttime"));
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }
        return latestTime;
    }

    /**
     * Same lookup over dt_message rows of type 9, returning their newest timestamp or 0.
     */
    public static long getLatestVoicemailTime(long time, boolean excludeCurrent) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        long latestTime = 0;
        Cursor c = null;
        if (excludeCurrent) {
            c = db.rawQuery("select  timestamp from dt_message where  timestamp < ?  and type=? order by timestamp DESC limit 1",
                    new String[] {String.valueOf(time), String.valueOf(9)});
        } else {
            c = db.rawQuery("select timestamp from dt_message where type=? order by timestamp DESC limit 1",
                    new String[] {String.valueOf(9)});
        }
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            latestTime = c.getLong(c.getColumnIndex("timestamp"));
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }
        return latestTime;
    }

    /**
     * Builds detail records straight from the columns rather than through readCallRecord. isRead
     * is kept raw instead of masked, no recording file is checked, participants are not loaded and
     * reserved7 is not read. A null callId returns an empty list.
     */
    public static ArrayList<CallRecord> getCallRecordDetails(String callId, long startTime, long endTime,
                                                             boolean isForIncoming, boolean isForMissed) {
    	ArrayList<CallRecord> records = new ArrayList<CallRecord>();
        DebugLogger.logObject("callid should not be null", callId);
        if (callId == null) {
            AnalyticsLogger.getInstance().logBooleanEvent("getOneDayRecordDetailInfo callid is null", false);
            return records;
        }
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        Cursor c;
        // isForMissed takes precedence, so when both flags are true only missed rows are returned.
        if(isForMissed) {
            c = db.rawQuery("select * from history_call where starttime >= ? and starttime <= ? and callId = ? and type=? order by starttime DESC",
            		new String[] { String.valueOf(startTime), String.valueOf(endTime), callId, String.valueOf(CallMotion.CALL_MISSED.ordinal()) });
        } else if(isForIncoming) {
            // The incoming list includes forwarded calls alongside in, missed and declined, unlike
            // countCallsInRange, which counts forwards separately.
            c = db.rawQuery("select * from history_call where starttime >= ? and starttime <= ? and callId = ? and (type=? or type=? or  type = ? or type = ?)order by starttime DESC",
            		new String[] {String.valueOf(startTime), String.valueOf(endTime), callId, String.valueOf(CallMotion.CALL_IN.ordinal()), String.valueOf(CallMotion.CALL_MISSED.ordinal()), String.valueOf(CallMotion.CALL_DECLINED.ordinal()), String.valueOf(CallMotion.CALL_FORWARD.ordinal())});
        } else {
            c = db.rawQuery("select * from history_call where starttime >= ? and starttime <= ? and callId = ?  and (type=? or type=? or type = ?) order by starttime DESC",
                    new String[] {String.valueOf(startTime), String.valueOf(endTime), callId, String.valueOf(CallMotion.CALL_OUT.ordinal()), String.valueOf(CallMotion.CALLEE_BUSY.ordinal()),
                    String.valueOf(CallMotion.CALL_CANCELED.ordinal())});
        }
        if(c != null && c.moveToFirst()) {
            do {
                CallRecord r = new CallRecord();
                r.setStartTime(c.getLong(c.getColumnIndex("starttime")));
                System.out.println("type=" + c.getInt(c.getColumnIndex("type")));
                r.setCallMotion(CallMotion.values()[c.getInt(c.getColumnIndex("type"))]);

                r.setEndTime(c.getLong(c.getColumnIndex("endtime")));
                r.setCallId(c.getString(c.getColumnIndex("callId")));
                r.setCallSessionId(c.getString(c.getColumnIndex("sessionId")));
                int isGroup = c.getInt(c.getColumnIndex("isGroupCall"));
                r.setGroupCall(isGroup > 0 ? true : false);
                int readLabel = c.getInt(c.getColumnIndex("isRead"));
                r.setIsRead(readLabel);
                String recordingCount = c.getString(c.getColumnIndex("reserved6"));
                if (recordingCount != null && !recordingCount.isEmpty()) {
                    r.setRecordingCount(Integer.parseInt(recordingCount));
                } else {
                    r.setRecordingCount(0);
                }
                r.setTransactionId(c.getString(c.getColumnIndex("reserved3")));
                String voiceMail = c.getString(c.getColumnIndex("reserved5"));
                String callSessionId = r.getCallSessionId();
                if ((voiceMail != null && !voiceMail.isEmpty() && Boolean.parseBoolean(voiceMail)) &&
                (callSessionId != null && !callSessionId.isEmpty() && !callSessionId.equals("0"))) 
                {
                    r.setVoiceMail(true);
                } else {
                    r.setVoiceMail(false);
                }
                String callType = c.getString(c.getColumnIndex("reserved1"));
                if (callType != null && !callType.isEmpty()) {
                    int nCallType = 0;
                    // Non-numeric reserved1 text is swallowed and the call type becomes 0. When
                    // the column is null or empty, setCallType is not called at all.
                    try {
                        nCallType = Integer.valueOf(callType);
                    } catch (Exception e) {

                    }

                    r.setCallType(nCallType);
                }
                String reserved = c.getString(c.getColumnIndex("reserved4"));
                if(reserved != null && !"".equals(reserved)) {
                    r.setDurationTime(Long.valueOf(reserved));
                }
                // Only records flagged with voicemail get their voicemail message loaded, one
                // lookup per record.
                if (r.hasVoiceMail()) {
                    DtSmsVoicemailMessage vm = DbMessageManager.getVoicemailByCallSessionId(r.getCallSessionId());
                    r.setVoicemailMessage(vm);
                }
                records.add(r);
            } while(c.moveToNext());
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        return records;
    }

    /**
     * Lists the session ids of every row for callId on the local day of time, in any direction.
     * Order is unspecified, and null ids are added as they are.
     */
    public static ArrayList<String> getSessionIdsForCall(String callId, long time) {
        ArrayList<String> results = new ArrayList<String>();
        long startTime = getStartOfDayMillis(time);
        long endTime = getEndOfDayMillis(time);
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        Cursor c = db.rawQuery("select sessionId from history_call where starttime >= ? and starttime <= ? and callId = ?",
                new String[] {String.valueOf(startTime), String.valueOf(endTime), callId});
        if(c != null && c.moveToFirst()) {
            do {
                String id = c.getString(0);
                TZLog.d(TAG, "getOneDaySessionsFromCall sessionId = " + id);
                results.add(id);
            } while(c.moveToNext());
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }
        return results;
    }

    /**
     * Same yyyyMMdd pattern and default time zone as getTodayDateString. This string is the date
     * part of the grouping keys.
     */
    public static String formatDateKey(long time) {
		Date d = new Date(time);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		return format.format(d);
    }

    public static boolean isForwardCall(CallMotion motion) {
        return motion == CallMotion.CALL_FORWARD;
    }

    /**
     * Only CALL_IN, CALL_MISSED, CALL_DECLINED and CALL_FORWARD count as incoming. Every other
     * motion, such as CALL_OUT, CALLEE_BUSY or CALL_CANCELED, gives false.
     */
    public static boolean isIncomingMotion(CallMotion motion) {
        boolean isIn = false;
        switch (motion) {
            case CALL_IN:
            case CALL_MISSED:
            case CALL_DECLINED:
            case CALL_FORWARD:
                isIn = true;
                break;
            default:
                break;
        }
        return isIn;
    }

    public static boolean isMissedCall(CallMotion motion) {
        return motion == CallMotion.CALL_MISSED;
    }

    /**
     * Checks the key against the items map held by the CallHistoryManager singleton, using the
     * same key format as buildKey.
     */
    public static boolean isCallKeyCached(String key) {
        return CallHistoryManager.getInstance().getHistoryItems().containsKey(key);
    }

    /**
     * Reads every history_call row through readCallRecord. The result is not checked, so a row
     * with a null callId adds a null entry. Each row also costs a file check.
     */
    public static ArrayList<CallRecord> getAllCallRecords() {
        ArrayList<CallRecord> records = new ArrayList<CallRecord>();
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        Cursor cursor = db.rawQuery("select * from history_call",
                null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                CallRecord callRecord = readCallRecord(cursor);
                records.add(callRecord);
            } while(cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return records;
    }

    /**
     * Like getCallItemByCallId, but the item is created as soon as any row exists. If every row is
     * skipped, it is returned without a CallRecord, and null comes back only when no rows match.
     */
    public static HistoryCallItem getCallItemSummary(long startTime, long endTime, String callId) {
        HistoryCallItem historyCall = null;
        // 读取数据
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        Cursor c = db.rawQuery("select * from history_call where starttime >= ? and starttime <= ?  and callId = ? order by starttime DESC;",
                new String[] {String.valueOf(startTime), String.valueOf(endTime), callId});
        if (c != null) {
        	if (c.getCount() > 0) {
        		historyCall = new HistoryCallItem();
	            while (c.moveToNext()) {
	                String tempCallId = c.getString(c.getColumnIndex("callId"));
	                DebugLogger.logObject("callid should not be null", tempCallId);
	                if (null == tempCallId) {
	                    AnalyticsLogger.getInstance().logBooleanEvent("readOneDayRecord callid is null", false);
	                    continue;
	                }
                    int type = c.getInt(c.getColumnIndex("type"));
                    String privateNumber = c.getString(c.getColumnIndex("reserved2"));

                    CallMotion motion = CallMotion.values()[type];
                    boolean isIn = isIncomingMotion(motion);
                    boolean forward = isForwardCall(motion);
                    // A null record means no usable row has been seen yet, so this row is the
                    // newest and supplies the record and counts.
                    CallRecord callRecord = historyCall.getCallRecord();
	                if (null == callRecord) {
	                    CallRecord record = readCallRecord(c);
	                    if (null == record) {
	                        continue;
	                    }

                        int nUnread = 0;
	                    int number = countCallsInRange(tempCallId, startTime, endTime, false, isIn, forward, privateNumber);
	                    historyCall.setTotalCount(number);
	                    int i = countUnreadCalls(tempCallId, startTime, endTime,
	                            false, isIn, privateNumber);
                        nUnread = i;
	                    historyCall.setUnreadCount(nUnread);
	                    int nUnreadMissed = i - countUnreadMissedCalls(tempCallId, startTime, endTime, false, isIn, privateNumber);
	                    historyCall.setMissedReadCount(nUnreadMissed);

	                    historyCall.setSelected(false);
                        if (!historyCall.hasRecording()) {
                            historyCall.setHasRecording(record.getRecordingCount() > 0);
                        }

                        if (!historyCall.hasVoiceMail()) {
                            historyCall.setHasVoiceMail(record.hasVoiceMail());
                        }
	                    historyCall.setCallRecord(record);
	                } else {
	                    // Later rows here merge only the voicemail and recording flags, so read
	                    // state comes from the newest row alone. The voicemail flag uses the
	                    // column and session id without the file check.
	                    String sessionId = c.getString(c.getColumnIndex("sessionId"));
	                    String voicemail = c.getString(c.getColumnIndex("reserved5"));
	                    String recordingCountStr = c.getString(c.getColumnIndex("reserved6"));
                        boolean hasVoiceMail = false;
                        if ((voicemail != null && !voicemail.isEmpty() && Boolean.parseBoolean(voicemail)) &&
                                (sessionId != null && !sessionId.isEmpty() && !sessionId.equals("0"))) {
                            hasVoiceMail = true;
                        }

                        int recordingCount = 0;
                        if (recordingCountStr != null && !recordingCountStr.isEmpty()) {
                            recordingCount = Integer.parseInt(recordingCountStr);
                        }
	                    if (!historyCall.hasVoiceMail()) {
	                    	historyCall.setHasVoiceMail(hasVoiceMail);
	                    }
	                    if (!historyCall.hasRecording()) {
	                    	historyCall.setHasRecording(recordingCount > 0);
	                    }
	                }
	            }
        	}
            c.close();
        }
        return historyCall;
    }

}
