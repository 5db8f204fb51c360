/*
 * Typed get and put helpers over two private preferences files. local_info_backup holds
 * caller-chosen keys plus the fixed keys space_size, space_url, is_click_backup and
 * is_get_backupinfo. local_info_hybrid is touched only by putHybridInt, removeHybridKey and
 * clearAll. Every write makes its own editor and commits synchronously before returning. Readers
 * return a fixed default for a missing key: 0 for numbers, false for flags, -1 for space size and
 * an empty string for the URL.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import me.elrania.app.im.manager.DTApplication;

public class LocalInfoStore {
    public static boolean isEnabled() {
        // Returns true without reading any stored value.
        return true;
    }

    /**
     * Wipes both files, the fixed backup keys included.
     */
    public static void clearAll() {
        SharedPreferences infoSpBackUp = DTApplication.getInstance().getSharedPreferences("local_info_backup", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorBackUp = infoSpBackUp.edit();
        editorBackUp.clear();
        editorBackUp.commit();
        SharedPreferences infoSpHybrid = DTApplication.getInstance().getSharedPreferences("local_info_hybrid", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorHybrid = infoSpHybrid.edit();
        editorHybrid.clear();
        editorHybrid.commit();
    }

    public static void removeHybridKey(String key) {
        SharedPreferences infoSpHybrid = DTApplication.getInstance().getSharedPreferences("local_info_hybrid", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorHybrid = infoSpHybrid.edit();
        editorHybrid.remove(key);
        editorHybrid.commit();
    }

    public static long getLong(String key) {
        SharedPreferences infoSpBackUp = DTApplication.getInstance().getSharedPreferences("local_info_backup", Context.MODE_PRIVATE);
        // Reading a key with a type other than the one written, such as getInt on a key stored by
        // putLong, makes SharedPreferences throw ClassCastException.
        return infoSpBackUp.getLong(key, 0);
    }

    public static int getInt(String key) {
        SharedPreferences infoSpBackUp = DTApplication.getInstance().getSharedPreferences("local_info_backup", Context.MODE_PRIVATE);
        return infoSpBackUp.getInt(key, 0);
    }

    public static boolean isBackupInfoGot() {
        SharedPreferences infoSpBackUp = DTApplication.getInstance().getSharedPreferences("local_info_backup", Context.MODE_PRIVATE);
        // setBackupInfoGot writes this key, so getBoolean("is_get_backupinfo") returns the same
        // value.
        return infoSpBackUp.getBoolean("is_get_backupinfo", false);
    }

    public static boolean getBoolean(String key) {
        SharedPreferences infoSpBackUp = DTApplication.getInstance().getSharedPreferences("local_info_backup", Context.MODE_PRIVATE);
        return infoSpBackUp.getBoolean(key, false);
    }

    public static long getLongValue(String key) {
        SharedPreferences infoSpBackUp = DTApplication.getInstance().getSharedPreferences("local_info_backup", Context.MODE_PRIVATE);
        return infoSpBackUp.getLong(key, 0);
    }

    public static int getSpaceSize() {
        SharedPreferences infoSpBackUp = DTApplication.getInstance().getSharedPreferences("local_info_backup", Context.MODE_PRIVATE);
        // Defaults to -1 rather than 0, so an unset size can be told from a stored 0.
        return infoSpBackUp.getInt("space_size", -1);
    }

    public static String getSpaceUrl() {
        SharedPreferences infoSpBackUp = DTApplication.getInstance().getSharedPreferences("local_info_backup", Context.MODE_PRIVATE);
        return infoSpBackUp.getString("space_url", "");
    }

    /**
     * putLong, putLongValue and putLongEntry all write the same file in the same way. A value
     * written by any of them can be read with getLong or getLongValue.
     */
    public static void putLong(String key, long value) {
        SharedPreferences infoSpBackUp = DTApplication.getInstance().getSharedPreferences("local_info_backup", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorBackUp = infoSpBackUp.edit();
        editorBackUp.putLong(key, value);
        editorBackUp.commit();
    }

    public static void putInt(String key, int value) {
        SharedPreferences infoSpBackUp = DTApplication.getInstance().getSharedPreferences("local_info_backup", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorBackUp = infoSpBackUp.edit();
        editorBackUp.putInt(key, value);
        editorBackUp.commit();
    }

    /**
     * Writes the hybrid file; getInt reads the backup file and will not see this value.
     */
    public static void putHybridInt(String key, int value) {
        SharedPreferences infoSpHybrid = DTApplication.getInstance().getSharedPreferences("local_info_hybrid", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorHybrid = infoSpHybrid.edit();
        editorHybrid.putInt(key, value);
        editorHybrid.commit();
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences infoSpBackUp = DTApplication.getInstance().getSharedPreferences("local_info_backup", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorBackUp = infoSpBackUp.edit();
        editorBackUp.putBoolean(key, value);
        editorBackUp.commit();
    }

    public static void putLongValue(String key, long value) {
        SharedPreferences infoSpBackUp = DTApplication.getInstance().getSharedPreferences("local_info_backup", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorBackUp = infoSpBackUp.edit();
        editorBackUp.putLong(key, value);
        editorBackUp.commit();
    }

    public static void putLongEntry(String key, long time) {
        SharedPreferences infoSpBackUp = DTApplication.getInstance().getSharedPreferences("local_info_backup", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorBackUp = infoSpBackUp.edit();
        long timeBak = time;
        editorBackUp.putLong(key, timeBak);
        editorBackUp.commit();
    }

    public static void setSpaceSize(int value) {
        SharedPreferences infoSpBackUp = DTApplication.getInstance().getSharedPreferences("local_info_backup", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorBackUp = infoSpBackUp.edit();
        // Caller keys share the backup file, so putInt("space_size", ...) writes the same entry as
        // this setter.
        editorBackUp.putInt("space_size", value);
        editorBackUp.commit();
    }

    public static void setSpaceUrl(String url) {
        SharedPreferences infoSpBackUp = DTApplication.getInstance().getSharedPreferences("local_info_backup", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorBackUp = infoSpBackUp.edit();
        editorBackUp.putString("space_url", url);
        editorBackUp.commit();
    }

    public static void setClickBackup(boolean value) {
        SharedPreferences infoSpBackUp = DTApplication.getInstance().getSharedPreferences("local_info_backup", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorBackUp = infoSpBackUp.edit();
        // getBoolean("is_click_backup") reads this value back.
        editorBackUp.putBoolean("is_click_backup", value);
        editorBackUp.commit();
    }

    public static void setBackupInfoGot(boolean value) {
        SharedPreferences infoSpBackUp = DTApplication.getInstance().getSharedPreferences("local_info_backup", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorBackUp = infoSpBackUp.edit();
        editorBackUp.putBoolean("is_get_backupinfo", value);
        editorBackUp.commit();
    }
}
