package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * Small helpers used all over the screens: the soft keyboard, dp sizes, the device kind, the
 * folders of conversation media and of the log, and a few text and number conversions.
 */
public class KeyboardUtil {
    private static final String TAG = "KeyboardUtil";

    /** Days an archived log file is kept before clearOldLogs removes it. */
    private static final long OLD_LOG_AGE_MS = 7L * 24 * 60 * 60 * 1000;

    /** A view the app has put straight into the window manager; DTActivity removes it on destroy. */
    public static View floatingView;

    // ---- soft keyboard ----

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void hideKeyboard(Context context) {
        if (context instanceof Activity) {
            hideKeyboard((Activity) context);
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null && activity.getWindow() != null) {
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(activity, view);
    }

    public static void hideKeyboard(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        InputMethodManager manager = imm(activity);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view != null) {
            showKeyboard(activity, view);
            return;
        }
        InputMethodManager manager = imm(activity);
        if (manager != null) {
            manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /** Gives view the focus and opens the keyboard for it. */
    public static void showKeyboard(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager manager = imm(activity);
        if (manager != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void closeKeyboard(Activity activity) {
        hideKeyboard(activity);
    }

    public static void closeSoftKeyboard(Activity activity) {
        hideKeyboard(activity);
    }

    public static void dismissKeyboard(Activity activity) {
        hideKeyboard(activity);
    }

    public static void hideActivityKeyboard(Activity activity) {
        hideKeyboard(activity);
    }

    public static void hideActivitySoftInput(Activity activity) {
        hideKeyboard(activity);
    }

    public static void hideKeyboardNow(Activity activity) {
        hideKeyboard(activity);
    }

    public static void hideSoftInput(Activity activity) {
        hideKeyboard(activity);
    }

    public static void hideSoftKeyboard(Activity activity) {
        hideKeyboard(activity);
    }

    /** Drops the keyboard of a screen that is going away. */
    public static void releaseKeyboard(Activity activity) {
        hideKeyboard(activity);
    }

    public static void hideSoftInput(Activity activity, EditText editText) {
        hideKeyboard(activity, editText);
    }

    public static void hideSoftKeyboard(Activity activity, EditText editText) {
        hideKeyboard(activity, editText);
    }

    public static void hideSoftInputForView(Activity activity, EditText editText) {
        hideKeyboard(activity, editText);
    }

    public static void hideKeyboardFor(Activity activity, EditText editText) {
        hideKeyboard(activity, editText);
    }

    public static void focusAndShowKeyboard(Activity activity, EditText editText) {
        showKeyboard(activity, editText);
    }

    public static void focusSearchKeyboard(Activity activity, EditText editText) {
        showKeyboard(activity, editText);
    }

    public static void openKeyboard(Activity activity, EditText editText) {
        showKeyboard(activity, editText);
    }

    public static void openSearchKeyboard(Activity activity, EditText editText) {
        showKeyboard(activity, editText);
    }

    public static void showKeyboardForView(Activity activity, EditText editText) {
        showKeyboard(activity, editText);
    }

    public static void showKeyboardOnClick(Activity activity, EditText editText) {
        showKeyboard(activity, editText);
    }

    public static void showSoftKeyboard(Activity activity, EditText editText) {
        showKeyboard(activity, editText);
    }

    public static void showSoftInput(Activity activity, EditText editText) {
        showKeyboard(activity, editText);
    }

    public static void showSoftInput(Activity activity) {
        showKeyboard(activity);
    }

    public static void openSoftKeyboard(Activity activity) {
        showKeyboard(activity);
    }

    public static void showActivitySoftInput(Activity activity) {
        showKeyboard(activity);
    }

    public static void showInputMethod(Activity activity) {
        showKeyboard(activity);
    }

    /** Opens the keyboard again for the view that has the focus, e.g. after its text was cleared. */
    public static void refreshSoftInput(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null) {
            showKeyboard(activity, activity.getCurrentFocus());
        }
    }

    // ---- sizes and device ----

    public static int dipToPx(Context context, float dip) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int dipToPixels(Context context, float dip) {
        return dipToPx(context, dip);
    }

    public static int dpToPx(Context context, float dip) {
        return dipToPx(context, dip);
    }

    public static int dp2px(Context context, int dip) {
        return dipToPx(context, dip);
    }

    /** The height of the status bar, which the activities use as their top and bottom inset. */
    public static int getInsetHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    private static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** "Pad" on a large screen, "Phone" otherwise. */
    public static String getDeviceType(Activity activity) {
        return isLargeScreen(activity) ? "Pad" : "Phone";
    }

    /** The contact list follows the device kind: "Phone" or "Pad". */
    public static String getContactListMode(Activity activity) {
        return getDeviceType(activity);
    }

    public static boolean isPad() {
        return isLargeScreen(DTApplication.getInstance());
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersion() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo() {
        Context context = DTApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            TZLog.e(TAG, "package info: " + e);
            return null;
        }
    }

    // ---- text ----

    /** Colours the leading "[...]" draft label of a conversation's last line red. */
    public static void applyDraftStyle(String text, SpannableString spannable) {
        if (text == null || spannable == null) {
            return;
        }
        int end = text.indexOf(']');
        if (text.startsWith("[") && end > 0 && end < spannable.length()) {
            spannable.setSpan(new ForegroundColorSpan(Color.RED), 0, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public static void applyHighlight(String text, SpannableString spannable) {
        applyDraftStyle(text, spannable);
    }

    /** Underlines a "claim" link text. */
    public static void applyTextStyle(TextView textView) {
        if (textView != null) {
            textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            textView.getPaint().setAntiAlias(true);
        }
    }

    public static void setupTextView(TextView textView) {
        applyTextStyle(textView);
    }

    /** Escapes the balance text so it can be placed inside HTML. */
    public static String formatBalanceText(String balance) {
        return balance == null ? "" : TextUtils.htmlEncode(balance);
    }

    /** An amount of credits as the dialogs show it, grouped by the locale. */
    public static String getDisplayText(Activity activity, int amount) {
        return NumberFormat.getIntegerInstance(Locale.getDefault()).format(amount);
    }

    /** Cuts text to maxLength characters, ending in "..." when it was longer. */
    public static String ellipsize(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength) + "...";
    }

    /** The symbol of an ISO 4217 currency code, or the code itself when it is unknown. */
    public static String getCurrencySymbol(String currencyCode) {
        if (currencyCode == null) {
            return "";
        }
        try {
            return Currency.getInstance(currencyCode.trim().toUpperCase(Locale.US)).getSymbol(Locale.getDefault());
        } catch (IllegalArgumentException e) {
            return currencyCode;
        }
    }

    public static String formatFileSize(long size) {
        return FileUtil.formatFileSize(size);
    }

    public static boolean isNumber(String text) {
        return text != null && !text.isEmpty() && text.matches("\\d+");
    }

    public static boolean isNumeric(String text) {
        return isNumber(text);
    }

    /** Digits, optionally after a "+", with spaces, dashes, dots and brackets allowed between. */
    public static boolean isPhoneNumberInput(String text) {
        if (text == null) {
            return false;
        }
        String trimmed = text.trim();
        return !trimmed.isEmpty() && trimmed.matches("\\+?[\\d\\s\\-().]+") && trimmed.matches(".*\\d.*");
    }

    /** A phone number of 3 to 20 digits once spaces, dashes, brackets and a leading "+" are removed. */
    public static boolean isValidPhoneNumber(String phoneNumber) {
        if (!isPhoneNumberInput(phoneNumber)) {
            return false;
        }
        int digits = phoneNumber.replaceAll("\\D", "").length();
        return digits >= 3 && digits <= 20;
    }

    public static long toLong(String text) {
        return parseLongValue(text);
    }

    public static long parseUserId(String userId) {
        return parseLongValue(userId);
    }

    /** The number in text, or 0 when text is null or not a number. */
    public static long parseLongValue(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void showToast(int resId) {
        Toast.makeText(DTApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }

    // ---- links ----

    public static void openUrl(Activity activity, String url) {
        if (activity == null || url == null || url.isEmpty()) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            TZLog.e(TAG, "no app opens " + url);
        }
    }

    /**
     * Opens a help page in the app's web view with its title, from any context (a new task when
     * the context is not an activity).
     */
    public static void openUrl(String url, String title, Context context) {
        if (context == null || url == null || url.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, me.elrania.app.im.activity.WebViewActivity.class);
        intent.putExtra("title_text", title);
        intent.putExtra("URL", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            TZLog.e(TAG, "no web view for " + url);
        }
    }

    /** Opens the link a help page handed back, if it handed one back. */
    public static void handleResultUrl(Activity activity, String url) {
        openUrl(activity, url);
    }

    // ---- files ----

    /** The folder of one conversation's media files (see FileUtil.getConversationDir). */
    public static String getConversationDir(String conversationUserId) {
        return FileUtil.getConversationDir(conversationUserId);
    }

    public static String getConversationPath(String conversationUserId) {
        return getConversationDir(conversationUserId);
    }

    public static String getConversationFolder(String conversationUserId) {
        return getConversationDir(conversationUserId);
    }

    public static String getUserPathPrefix(String conversationUserId) {
        return getConversationDir(conversationUserId);
    }

    public static String getChatMediaDir(String conversationUserId) {
        return getConversationDir(conversationUserId);
    }

    public static String getDownloadDir(String conversationUserId) {
        return getConversationDir(conversationUserId);
    }

    public static String getUserMediaDir(String conversationUserId) {
        return getConversationDir(conversationUserId);
    }

    /** The file name a message's big clip is stored under: its own name, or one made from the clip id. */
    public static String getBigClipFilePath(DtSharingContentMessage message) {
        String name = message.getBigClipName();
        return name != null && !name.isEmpty() ? name : "big_" + message.getBigClipId();
    }

    /** The file name a message's small clip (thumbnail) is stored under. */
    public static String getSmallClipFilePath(DtSharingContentMessage message) {
        String name = message.getSmallClipName();
        return name != null && !name.isEmpty() ? name : "small_" + message.getSmallClipId();
    }

    /** The size of the file at path, 0 when there is none. */
    public static long getFileSize(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }

    public static void copyFile(File src, File dst) {
        FileUtil.copyFile(src, dst);
    }

    /** The app's own files folder. */
    public static String y() {
        return DTApplication.getInstance().getFilesDir().getAbsolutePath();
    }

    /** Writes content to the file at path, replacing what it held. */
    public static void R(String content, String path) {
        if (path == null) {
            return;
        }
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(path, false), StandardCharsets.UTF_8)) {
            writer.write(content == null ? "" : content);
        } catch (IOException e) {
            TZLog.e(TAG, "write " + path + " failed: " + e);
        }
    }

    /** The whole text of file, or null when it cannot be read. */
    public static String s(File file) {
        return file == null ? null : FileUtil.readFileToString(file);
    }

    public static byte[] readUriBytes(Uri uri) {
        if (uri == null) {
            return null;
        }
        try (InputStream in = DTApplication.getInstance().getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException | SecurityException e) {
            TZLog.e(TAG, "read " + uri + " failed: " + e);
            return null;
        }
    }

    public static byte[] readImageBytes(Uri uri) {
        return readUriBytes(uri);
    }

    public static byte[] toBytes(Uri uri) {
        return readUriBytes(uri);
    }

    // ---- log files (before they are zipped and mailed) ----

    /** Removes the last mailed bundle (log.zip) and log archives older than a week. */
    public static void clearOldLogs() {
        String dir = TZLog.getLogDirPath();
        if (dir == null || dir.isEmpty()) {
            return;
        }
        new File(dir + "log.zip").delete();
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        long oldest = System.currentTimeMillis() - OLD_LOG_AGE_MS;
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".zip") && file.lastModified() < oldest) {
                file.delete();
            }
        }
    }

    /** Makes sure the log folder exists. */
    public static void ensureLogDir() {
        String dir = TZLog.getLogDirPath();
        if (dir != null && !dir.isEmpty()) {
            new File(dir).mkdirs();
        }
    }

    public static void clearTempFiles() {
        clearOldLogs();
    }

    public static void ensureLogDirectory() {
        ensureLogDir();
    }

    public static void prepareLogDir() {
        clearOldLogs();
    }

    public static void prepareLogFiles() {
        ensureLogDir();
    }

    public static void q() {
        clearOldLogs();
    }

    public static void p() {
        ensureLogDir();
    }
}
