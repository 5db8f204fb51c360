/*
 * Keeps an in-memory set of deactivated users, keyed by session id and backed by the deactive_user
 * table. The single instance is built on the first getInstance call, and building it reads the
 * whole table synchronously. After that, lookups use only the map. addDeactiveUser updates the map
 * at once and queues the row insert on the database write thread, so a lookup can succeed before
 * the row is on disk.
 */
package app.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

import app.analytics.AnalyticsLogger;
import app.cache.store.TalkInfo;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbWriteThread;
import me.syvovik.app.im.log.TZLog;

public class DeactiveUserManager {

    /**
     * Rows read back are keyed by the userid column, which saveDeactiveUser fills from
     * getSessionId. That keeps the map key the same across a save and a later reload.
     */
    public HashMap<String, TalkInfo> deactiveUsers = new HashMap<>();


    /**
     * The instance is created when Holder is first initialised, which happens on the first
     * getInstance call. JVM class initialisation runs that creation only once.
     */
    public static class Holder {
        public static final DeactiveUserManager instance = new DeactiveUserManager();

        public static DeactiveUserManager getInstance() {
            return instance;
        }
    }

    public static DeactiveUserManager getInstance() {
        return Holder.getInstance();
    }

    /**
     * The database read runs on whatever thread first calls getInstance.
     */
    public DeactiveUserManager() {
        deactiveUsers = loadDeactiveUsers();
    }

    /**
     * A repeated session id replaces the map entry, but each call queues another insert. Duplicate
     * rows collapse back into one map entry on the next load.
     */
    public void addDeactiveUser(TalkInfo talkInfo) {
        if(talkInfo != null) {
            deactiveUsers.put(talkInfo.getSessionId(), talkInfo);
            saveDeactiveUser(talkInfo);
        }

    }

    public String getUserName(String userId){
        if(deactiveUsers.containsKey(userId)){
            return deactiveUsers.get(userId).getName();
        }else{
            return null;
        }
    }

    public void saveDeactiveUser(final TalkInfo talkInfo) {

        if (talkInfo != null) {
            DbWriteThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    String sql = "insert into deactive_user(userid,dingtoneid,localName,md5PhoneNumber,displayName ) values(?,?,?,?,?)";
                    SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
                    // A null field is stored as SQL NULL. The
                    // column order matches the TalkInfo constructor arguments used in
                    // loadDeactiveUsers.
                    database.execSQL(sql, new Object[]{toDbValue(talkInfo.getSessionId()), toDbValue(talkInfo.getOwnerId()), toDbValue(talkInfo.getName()), toDbValue(talkInfo.getPhone()), toDbValue(talkInfo.getAvatar())});
                }
            });
        }

    }

    /**
     * Converts a non-null value with String.valueOf, so a Long 42 becomes "42".
     */
    private static String toDbValue(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    public boolean isDeactiveUser(String userId){
        return deactiveUsers.containsKey(userId);
    }

    /**
     * Performs the same key check as isDeactiveUser.
     */
    public boolean hasDeactiveUser(String sessionId) {
        return deactiveUsers.containsKey(sessionId);
    }

    public HashMap<String, TalkInfo> loadDeactiveUsers() {
        HashMap<String, TalkInfo> deactiveUsersCopy = new HashMap<String, TalkInfo>();
        String sql = "select * from deactive_user ";

        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        Cursor cursor = database.rawQuery(sql, null);

        String userId ;
        String elraniaId;
        String localName;
        String md5PhoneNumber;
        String displayName ;
        // On an exception, the stack trace is logged and also sent as an analytics event name. The
        // map is returned holding whatever rows were read before the failure.
        try {
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    userId = cursor.getString(cursor.getColumnIndex("userid"));
                    elraniaId = cursor.getString(cursor.getColumnIndex("dingtoneid"));
                    localName = cursor.getString(cursor.getColumnIndex("localName"));
                    md5PhoneNumber = cursor.getString(cursor.getColumnIndex("md5PhoneNumber"));
                    displayName = cursor.getString(cursor.getColumnIndex("displayName"));
                    deactiveUsersCopy.put(userId, new TalkInfo(userId, elraniaId, localName, md5PhoneNumber, displayName));
                }
                cursor.close();
            }

        } catch (Exception ex) {
            String reason = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(ex);
            TZLog.e("DTDeactiveUserMgr", "readFromDeactiveUserDB exception " + reason);
            AnalyticsLogger.getInstance().logBooleanEvent(reason, false);
        }

        return deactiveUsersCopy;
    }

}
