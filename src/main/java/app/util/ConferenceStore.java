/*
 * Persists conference data in three private preferences files. The first holds encrypted JSON
 * details keyed by conference ID. The second holds a flag per ID for whether it has been notified.
 * The third is an unread set whose key and value are both the ID. Each write opens its own editor
 * and commits synchronously; saveConferences replaces the whole details file, while putConference
 * updates one entry.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceStore {
    public static Map<String, ?> getAllConferences() {
        SharedPreferences infoSP = DTApplication.getInstance().getSharedPreferences("local_info_conference", Context.MODE_PRIVATE);
        // Values come back as stored, still encrypted; use getConference or DtUtil.decryptText to
        // read one.
        return infoSP.getAll();
    }

    public static String getConference(String conferenceId) {
        SharedPreferences infoSP = DTApplication.getInstance().getSharedPreferences("local_info_conference", Context.MODE_PRIVATE);
        // A missing ID passes an empty string to decryptText.
        return DtUtil.decryptText(infoSP.getString(conferenceId, ""));
    }

    public static boolean isNotified(String conferenceId) {
        // Null or empty IDs count as not notified, and the file is not read.
        if (conferenceId == null || conferenceId.isEmpty()) {
            return false;
        }
        SharedPreferences infoSP = DTApplication.getInstance().getSharedPreferences("local_info_conference_notify", Context.MODE_PRIVATE);
        return infoSP.getBoolean(conferenceId, false);
    }

    public static Map<String, ?> getAllUnread() {
        SharedPreferences infoSP = DTApplication.getInstance().getSharedPreferences("local_info_conference_unread", Context.MODE_PRIVATE);
        // Keys and values are both conference IDs, so the key set is the unread list.
        return infoSP.getAll();
    }

    public static void removeUnread(String conferenceId) {
        SharedPreferences infoSP = DTApplication.getInstance().getSharedPreferences("local_info_conference_unread", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = infoSP.edit();
        editor.remove(conferenceId);
        editor.commit();
    }

    /**
     * Clears details and unread marks; the notified flags in their own file are kept.
     */
    public static void clearAll() {
        SharedPreferences infoSP = DTApplication.getInstance().getSharedPreferences("local_info_conference", Context.MODE_PRIVATE);
        SharedPreferences infoSPUnread = DTApplication.getInstance().getSharedPreferences("local_info_conference_unread", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = infoSP.edit();
        SharedPreferences.Editor editorUnread = infoSPUnread.edit();
        editor.clear();
        editor.commit();
        editorUnread.clear();
        editorUnread.commit();
    }

    public static void putConference(String conferenceId, String conferenceAllInfo) {
        SharedPreferences infoSP = DTApplication.getInstance().getSharedPreferences("local_info_conference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = infoSP.edit();
        editor.putString(conferenceId, DtUtil.encryptText(conferenceAllInfo));
        editor.commit();
    }

    public static void saveConferences(String[] conferneceDetails) {
        SharedPreferences infoSP = DTApplication.getInstance().getSharedPreferences("local_info_conference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = infoSP.edit();
        // An editor applies clear before its puts at commit whatever the call order, so the file
        // ends holding only the entries below; a null or empty array leaves it empty.
        editor.clear();
        if (conferneceDetails != null && conferneceDetails.length > 0 ) {
            for (String conferneceDetail : conferneceDetails) {
                if (conferneceDetail != null && !conferneceDetail.isEmpty()) {
                    try {
                        if (!conferneceDetail.isEmpty()) {
                            JSONObject jsonObj = new JSONObject(conferneceDetail);
                            // Entries that are not JSON or lack conferenceId throw here, are
                            // logged and skipped; a repeated ID keeps the later entry.
                            String conferenceId = jsonObj.getString("conferenceId");
                            // The whole JSON text is stored, encrypted, under its own ID.
                            editor.putString(conferenceId, DtUtil.encryptText(conferneceDetail));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        editor.commit();
    }

    public static void markNotified(String conferenceId) {
        // Null or empty IDs are ignored.
        if (conferenceId != null && !conferenceId.isEmpty()) {
            SharedPreferences infoSP = DTApplication.getInstance().getSharedPreferences("local_info_conference_notify", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = infoSP.edit();
            editor.putBoolean(conferenceId, true);
            editor.commit();
        }
    }

    public static void markUnread(String conferenceId) {
        if (conferenceId != null && !conferenceId.isEmpty()) {
            SharedPreferences infoSP = DTApplication.getInstance().getSharedPreferences("local_info_conference_unread", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = infoSP.edit();
            // Marking an ID twice still leaves one entry.
            editor.putString(conferenceId, conferenceId);
            editor.commit();
        }
    }
}
