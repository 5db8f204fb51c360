package app.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import java.io.File;
import java.util.Locale;

/**
 * Folder and file helpers for media, voice messages, voicemail and link previews, with a few
 * text helpers (sizes, balances, city names, numbers) and keyboard helpers that several screens
 * reach through this class.
 */
public class FilePathUtil {

    private static String ensureDir(String dir) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return dir;
    }

    public static String getConversationDir(String conversationUserId) {
        return FileUtil.getConversationDir(conversationUserId);
    }

    public static String getConversationFolder(String conversationUserId) {
        return FileUtil.getConversationDir(conversationUserId);
    }

    public static String getConversationPath(String conversationUserId) {
        return FileUtil.getConversationDir(conversationUserId);
    }

    /** The folder of a chat's (or walkie-talkie channel's) recorded voice files. */
    public static String getFileDir(String chatId) {
        return FileUtil.getConversationDir(chatId);
    }

    /** The folder of the voicemails of one number (as encoded by the caller). */
    public static String getVoicemailDir(String encodedNumber) {
        return ensureDir(AppStorage.voicemailPath + encodedNumber + "/");
    }

    /** The folder of the icons downloaded for link previews. */
    public static String getLinkPreviewIconDir() {
        return ensureDir(AppStorage.rootPath + "linkpreview/");
    }

    /** The last part of a path or URL, without query. */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        String clean = path;
        int query = clean.indexOf('?');
        if (query >= 0) {
            clean = clean.substring(0, query);
        }
        int slash = clean.lastIndexOf('/');
        return slash >= 0 ? clean.substring(slash + 1) : clean;
    }

    public static long getFileSize(String path) {
        return KeyboardUtil.getFileSize(path);
    }

    public static String formatFileSize(long size) {
        return FileUtil.formatFileSize(size);
    }

    public static String formatSize(long size) {
        return FileUtil.formatSize(size);
    }

    public static String getCurrencySymbol(String currencyCode) {
        return KeyboardUtil.getCurrencySymbol(currencyCode);
    }

    /** A balance as shown in dialogs: the number without trailing zeros after the point. */
    public static String formatBalance(String balance) {
        if (balance == null) {
            return "";
        }
        String text = balance.trim();
        if (text.contains(".")) {
            text = text.replaceAll("0+$", "").replaceAll("\\.$", "");
        }
        return text;
    }

    /** A US city name in title case, e.g. "NEW YORK" becomes "New York". */
    public static String formatCity(String city) {
        if (city == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String word : city.trim().toLowerCase(Locale.US).split("\\s+")) {
            if (word.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }

    public static String getDeviceType(Activity activity) {
        return KeyboardUtil.getDeviceType(activity);
    }

    /** A whole phone number: digits only, 7 to 15 of them. */
    public static boolean isValidNumber(String number) {
        return !TextUtils.isEmpty(number) && number.matches("\\d{7,15}");
    }

    public static boolean isValidPhoneNumber(String number) {
        return isValidNumber(number);
    }

    public static void hideSoftKeyboard(Context context) {
        KeyboardUtil.hideKeyboard(context);
    }

    public static void showSoftKeyboard(Activity activity, EditText editText) {
        KeyboardUtil.showKeyboard(activity, editText);
    }
}
