/*
 * Persists the counters and timestamps of the CallQualityFeedbackMgr singleton in the
 * SharedPreferences file "callqualityfeedback", one key per field. loadState copies stored values
 * into the singleton through its setters, saveState copies them back through its getters, and
 * clearState empties the file.
 */
package app.call.feedback;

import android.content.Context;
import android.content.SharedPreferences;

import me.elrania.app.im.manager.DTApplication;

public class CallQualityFeedbackStore {

    /**
     * Missing keys load as 0, so a fresh install starts with zero counts and timestamps at the
     * epoch. Each key string must match the one in saveState character for character, or a value
     * is written and never read back.
     */
    public static void loadState() {

        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences pref = DTApplication.getInstance().getSharedPreferences("callqualityfeedback", 0);

        CallQualityFeedbackMgr.getInstance().setPhoneCallCount(pref.getInt("_phoneCallCount", 0));
        CallQualityFeedbackMgr.getInstance().setFeedbackDisabled(pref.getInt(" _feedbackDisabled", 0));
        CallQualityFeedbackMgr.getInstance().setLastShowTime(pref.getLong("_lastShowTime", 0));

        CallQualityFeedbackMgr.getInstance().setLastFreecallFeedbackTime(pref.getLong("lastFreecallFeedbackTime", 0));
        CallQualityFeedbackMgr.getInstance().setLastPstncallFeedbackTime(pref.getLong("lastPstncallFeedbackTime", 0));
        CallQualityFeedbackMgr.getInstance().setFreecallFeedbackCountToday(pref.getInt("freecallHasFeedbackCountToday", 0));
        CallQualityFeedbackMgr.getInstance().setPstnFeedbackCountToday(pref.getInt("pstnCalllHasFeedbackCountToday", 0));

        CallQualityFeedbackMgr.getInstance().setWeakWifiShowCountToday(pref.getInt("weakWifiBeforCallShowedCountToday", 0));
        CallQualityFeedbackMgr.getInstance().setLastWeakWifiShowTime(pref.getLong("lastWeakWifiBeforCallShowTime", 0));

        CallQualityFeedbackMgr.getInstance().setBadPretestDialogShowCountToday(pref.getInt("bad_pretest_dialog_showcount_today", 0));
        CallQualityFeedbackMgr.getInstance().setLastBadPretestDialogShowTime(pref.getLong("last_bad_pretest_dialog_show_time", 0));


    }

    /**
     * Puts all fields through one editor; commit writes synchronously, so the caller blocks until
     * the file is written.
     */
    public static void saveState(Context context) {
        SharedPreferences pref = context.getSharedPreferences("callqualityfeedback", 0);

        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("_phoneCallCount", CallQualityFeedbackMgr.getInstance().getPhoneCallCount());
        editor.putInt(" _feedbackDisabled", CallQualityFeedbackMgr.getInstance().getFeedbackDisabled());
        editor.putLong("_lastShowTime", CallQualityFeedbackMgr.getInstance().getLastShowTime());

        editor.putLong("lastFreecallFeedbackTime", CallQualityFeedbackMgr.getInstance().getLastFreecallFeedbackTime());
        editor.putLong("lastPstncallFeedbackTime", CallQualityFeedbackMgr.getInstance().getLastPstncallFeedbackTime());
        editor.putInt("freecallHasFeedbackCountToday", CallQualityFeedbackMgr.getInstance().getFreecallFeedbackCountToday());
        editor.putInt("pstnCalllHasFeedbackCountToday", CallQualityFeedbackMgr.getInstance().getPstnFeedbackCountToday());

        editor.putLong("lastWeakWifiBeforCallShowTime", CallQualityFeedbackMgr.getInstance().getLastWeakWifiShowTime());
        editor.putInt("weakWifiBeforCallShowedCountToday", CallQualityFeedbackMgr.getInstance().getWeakWifiShowCountToday());

        editor.putLong("last_bad_pretest_dialog_show_time",CallQualityFeedbackMgr.getInstance().getLastBadPretestDialogShowTime());
        editor.putInt("bad_pretest_dialog_showcount_today", CallQualityFeedbackMgr.getInstance().getBadPretestDialogShowCountToday());

        editor.commit();
    }

    /**
     * Only the stored file is emptied; the in-memory singleton keeps its values, and the next
     * saveState writes them all back.
     */
    public static void clearState() {
        SharedPreferences pref = DTApplication.getInstance().getSharedPreferences("callqualityfeedback", 0);

        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }

}
