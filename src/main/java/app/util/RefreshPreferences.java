/*
 * Keeps invite data and refresh timestamps in the private SharedPreferences file
 * "refreshFrequency". Getters open the file on each call and return "" or 0 when a key was never
 * written. Each setter writes one key and commits synchronously. saveInviteInfo writes the four
 * invite keys one after another, and syncToSettings later copies them into AppInfo. isTimeExpired
 * tells whether a stored timestamp calls for a new refresh.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import app.core.AppInfo;
import me.elrania.app.im.manager.DTApplication;

public class RefreshPreferences {
    /**
     * 清空本地数据
     */
    public static void clearPrefs() {
        SharedPreferences.Editor prefsEditor = DTApplication.getInstance().getSharedPreferences("refreshFrequency",
                Context.MODE_PRIVATE).edit();
        // Clears every key in the file, including the timestamps. Afterwards the time getters
        // return 0, which isTimeExpired treats as expired.
        prefsEditor.clear();
        prefsEditor.commit();
    }

    /**
     * 获取到的Invite码
     */
    public static String getInviteKey() {
        // Returns "" when the key was never saved, so callers test for emptiness rather than null.
        return DTApplication.getInstance().getSharedPreferences("refreshFrequency", Context.MODE_PRIVATE)
                .getString("invitekey", "");
    }

    public static String getInviteUrl() {
        return DTApplication.getInstance().getSharedPreferences("refreshFrequency", Context.MODE_PRIVATE)
                .getString("inviteurl", "");
    }

    /**
     * 将逗号分隔的字符串转化成一个列表,如果字符串为空，返回空列表。
     */
    public static ArrayList<String> splitToList(String urls) {
        ArrayList<String> urlList = new ArrayList<String>();
        // Null or "" gives an empty list. Example: "a,,b" gives a, "", b, while String.split drops
        // trailing empty pieces, so "a,b," gives two items and "," gives none.
        if (urls != null && !"".equals(urls)) {
            String[] tempStrs = urls.split(",");
            for (int i = 0; i < tempStrs.length; i++) {
                urlList.add(tempStrs[i]);
            }
        }
        return urlList;
    }

    public static String getFacebookInviteUrls() {
        return DTApplication.getInstance().getSharedPreferences("refreshFrequency", Context.MODE_PRIVATE)
                .getString("InviteUrlListFacebook", "");
    }

    public static String getQqInviteUrl() {
        return DTApplication.getInstance().getSharedPreferences("refreshFrequency", Context.MODE_PRIVATE)
                .getString("inviteurl_qq", "");
    }

    public static long getPrivateNumberTime() {
        return DTApplication.getInstance().getSharedPreferences("refreshFrequency", Context.MODE_PRIVATE)
                .getLong("get_private_number_time", 0);
    }

    public static long getBalanceRefreshTime(){
        return DTApplication.getInstance().getSharedPreferences("refreshFrequency",Context.MODE_PRIVATE).getLong("refresh_balance_time",0);
    }

    public static long getCreditsRefreshTime(){
        return DTApplication.getInstance().getSharedPreferences("refreshFrequency", Context.MODE_PRIVATE).getLong("refresh_credits_time",0);
    }
    /**
     * 分享邀请数据是否为空
     */
    public static boolean isInviteInfoEmpty() {
        // Missing keys read as "", so if any of the three was never saved the result is true. The
        // key written by setQqInviteUrl is not part of this check.
        boolean isInviteEmpty = "".equals(getInviteUrl()) || "".equals(getInviteKey()) || "".equals(getFacebookInviteUrls());
        return isInviteEmpty;
    }

    /**
     * 判断时间是否已经超期
     */
    public static boolean isTimeExpired(long lastTime, long maxTime) {
        // Expired when never set (0), when older than maxTime, or when lastTime lies in the future
        // after a clock change. Example: lastTime 1000, now 5000 and maxTime 3000 give 4000 >
        // 3000, so the result is true.
        return (lastTime == 0) || ((System.currentTimeMillis() - lastTime) > maxTime) || (System.currentTimeMillis() < lastTime);
    }

    public static void saveInviteInfo(String inviteUrl, String key, String qqInviteUrl, String facebookInviteUrl) {
        // 保存到偏好存储
        setInviteUrl(inviteUrl);
        // Each setter opens its own editor and commits, so the four keys are written in sequence
        // rather than in one transaction.
        setInviteKey(key);
        setQqInviteUrl(qqInviteUrl);
        setFacebookInviteUrls(facebookInviteUrl);
    }

    public static void setInviteKey(String key) {
        SharedPreferences.Editor prefsEditor = DTApplication.getInstance().getSharedPreferences("refreshFrequency",
                Context.MODE_PRIVATE).edit();
        // commit writes to storage before returning, so a read right after this call sees the new
        // value.
        prefsEditor.putString("invitekey", key);
        prefsEditor.commit();
    }

    public static void setInviteUrl(String url) {
        SharedPreferences.Editor prefsEditor = DTApplication.getInstance().getSharedPreferences("refreshFrequency",
                Context.MODE_PRIVATE).edit();
        prefsEditor.putString("inviteurl", url);
        prefsEditor.commit();
    }

    public static void setFacebookInviteUrls(String url) {
        SharedPreferences.Editor prefsEditor = DTApplication.getInstance().getSharedPreferences("refreshFrequency",
                Context.MODE_PRIVATE).edit();
        prefsEditor.putString("InviteUrlListFacebook", url);
        prefsEditor.commit();
    }

    public static void setQqInviteUrl(String url) {
        SharedPreferences.Editor prefsEditor = DTApplication.getInstance().getSharedPreferences("refreshFrequency",
                Context.MODE_PRIVATE).edit();
        prefsEditor.putString("inviteurl_qq", url);
        prefsEditor.commit();
    }

    public static void setPrivateNumberTime(long time) {
        SharedPreferences.Editor prefsEditor = DTApplication.getInstance().getSharedPreferences("refreshFrequency",
                Context.MODE_PRIVATE).edit();
        prefsEditor.putLong("get_private_number_time", time);
        prefsEditor.commit();
    }

    public static void setBalanceRefreshTime(long time){
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("refreshFrequency",Context.MODE_PRIVATE).edit();
        editor.putLong("refresh_balance_time",time);
        editor.commit();
    }

    public static void setCreditsRefreshTime(long time){
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("refreshFrequency",Context.MODE_PRIVATE).edit();
        editor.putLong("refresh_credits_time",time);
        editor.commit();
    }

    /**
     * 将偏好设置里面保持的邀请信息同步到AppInfo类中
     */
    public static void syncToSettings() {
        // Reads only what was committed before the call, so it must run after saveInviteInfo for
        // new values to reach AppInfo.
        AppInfo.getInstance().setDefaultBrand(RefreshPreferences.getInviteUrl());
        AppInfo.getInstance().setTempPath(RefreshPreferences.getInviteKey());
        AppInfo.getInstance().setCachePath(RefreshPreferences.getQqInviteUrl());
        // The stored Facebook value is split on commas. When it was never saved, setContacts
        // receives an empty list.
        AppInfo.getInstance().setContacts(RefreshPreferences.splitToList(RefreshPreferences.getFacebookInviteUrls()));
    }
}
