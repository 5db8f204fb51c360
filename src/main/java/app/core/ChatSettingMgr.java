package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import app.conversation.Conversation;
import app.resources.Dimens;
import app.util.AppStorage;
import app.util.LocalInfoPrefs;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

/**
 * Chat appearance: the three text sizes a chat can use, and the list of chat backgrounds offered
 * by the background pickers. A background entry is the local path of a downloaded image, or, while
 * the image is not on the device yet, the key of the remote image marked by keySeparator. The
 * list is kept in the "ChatSettings" preferences by saveSettings.
 */
public class ChatSettingMgr {
    private static final String TAG = "ChatSettingMgr";
    private static final String PREFS = "ChatSettings";
    private static final String KEY_BACKGROUND = "background_";

    /** Marks a background entry that holds a remote key instead of a local path. */
    public static final String keySeparator = "#";
    /** The prefix of an entry that still names the default (remote) image. */
    public static final String defaultSeparator = keySeparator;

    /** The number of backgrounds offered beside "no background". */
    public static final int BACKGROUND_COUNT = 15;

    public static float textSizeNormal = DTApplication.getInstance().getResources().getDimension(Dimens.Chat_TextView_Normal);
    public static float textSizeMiddle = DTApplication.getInstance().getResources().getDimension(Dimens.Chat_TextView_Middle);
    public static float textSizeLarge = DTApplication.getInstance().getResources().getDimension(Dimens.Chat_TextView_Large);

    /** Where the default backgrounds are fetched from, as "<url><n>.jpg" with n from 1. */
    public static String defaultUrl = "http://chatbg.example/background/";

    public String[] backgrounds = new String[BACKGROUND_COUNT];

    private static class Holder {
        private static final ChatSettingMgr INSTANCE = new ChatSettingMgr();
    }

    public static ChatSettingMgr getInstance() {
        return Holder.INSTANCE;
    }

    private ChatSettingMgr() {
        loadSettings();
    }

    private SharedPreferences prefs() {
        return DTApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public final void loadSettings() {
        SharedPreferences prefs = prefs();
        for (int i = 0; i < BACKGROUND_COUNT; i++) {
            backgrounds[i] = prefs.getString(KEY_BACKGROUND + i, keySeparator + (i + 1));
        }
    }

    /** Writes the background list to the preferences. */
    public void saveSettings() {
        SharedPreferences.Editor editor = prefs().edit();
        for (int i = 0; i < BACKGROUND_COUNT; i++) {
            editor.putString(KEY_BACKGROUND + i, backgrounds[i]);
        }
        editor.apply();
    }

    /**
     * The entry of background index, "" for -1 (no background) or an index out of range.
     */
    public String getBackground(int index) {
        if (index < 0 || index >= BACKGROUND_COUNT) {
            return "";
        }
        return backgrounds[index];
    }

    /** Records the local path of a downloaded background; saveSettings keeps it. */
    public void putBackground(int index, String path) {
        if (index < 0 || index >= BACKGROUND_COUNT) {
            TZLog.e(TAG, "putBackground index out of range " + index);
            return;
        }
        backgrounds[index] = path;
    }

    /** The local file a background image named name is stored under. */
    public String getBackgroundPath(String name) {
        String dir = AppStorage.rootPath + "background/";
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return dir + name + ".jpg";
    }

    public String getDefaultUrl() {
        return defaultUrl;
    }

    /**
     * Makes the settings of conversation (background index and path, text size) the settings of
     * every chat: they become the global chat settings and are saved.
     */
    public void applyChatSettings(Conversation conversation, Activity activity) {
        if (conversation == null) {
            return;
        }
        AppInfo.getInstance().setState(conversation.getReservedInt1());
        AppInfo.getInstance().setUsername(conversation.getReservedText());
        if (conversation.getReservedFloat() > 0) {
            AppInfo.getInstance().setGain(conversation.getReservedFloat());
        }
        AppInfo.getInstance().saveSystemPrefTime();
        LocalInfoPrefs.saveLocalPropertiesToPrefs(activity != null ? activity : DTApplication.getInstance());
    }
}
