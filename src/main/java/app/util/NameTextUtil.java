/*
 * Cleans user-entered names. It removes the characters = ; \ and ', and limits the UTF-8 size to
 * 64 bytes without splitting a code point. validateName runs stripSpecialChars and then
 * truncateName. Each step shows a dialog only when the app is in the foreground and an activity is
 * given, and the listener runs when that dialog is closed. normalizeName does the same cleanup
 * without any UI.
 */
package app.util;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.dialog2.CloseClickListener;
import app.dialog2.CustomDialog;
import app.resources.StringIds;
import me.elrania.app.im.manager.DTApplication;

public class NameTextUtil {

    /**
     * Checks whether the passed name contains a "=", ";", "\" or "'"
     * if contains the character, remove it.
     * @param groupName
     * @return
     */
    public static String stripSpecialChars(String groupName, final Activity activity, final CloseClickListener listener, int spanStart, int spanEnd) {
        // groupName must not be null. The characters are removed whether or not the dialog is
        // shown.
        String group_name = groupName.trim();

        if (containsSpecialChars(group_name)) {
            if (!DTApplication.getInstance().isInBackground() && activity != null) {
                DialogUtil.showGroupNameSpecialCharDialog(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onCloseClick();
                        }
                    }
                });
            }

            group_name = removeSpecialChars(group_name, spanStart, spanEnd);
        }
        return group_name;
    }

    /**
     * Removes special characters, then checks whether the name takes more than 64 bytes
     * @param groupName
     * @return if gt 64, return first 64 byte space.
     */
    public static String validateName(String groupName, final Activity activity, final CloseClickListener listener, int spanStart, int spanEnd) {
        String checkLog = "check...text=" + groupName;

        // Stripping runs first so that removed characters do not count toward the 64-byte limit.
        // Both dialogs can appear one after the other.
        String returnStr = stripSpecialChars(groupName, activity, listener, spanStart, spanEnd);
        String specialCharsLog = "IsContainsSpecialCharacters...returnStr=" + returnStr;

        returnStr = truncateName(returnStr, activity, listener);
        String lengthLog = "IsGreatThanNumbyte...returnStr=" + returnStr;

        return returnStr;
    }


    /**
     * truncate name to 64 byte.
     */
    public static String truncateName(String groupName, final Activity activity, final CloseClickListener listener) {
        String group_name = groupName.trim();
        // Trimming happens before the size check. truncateToBytes runs only when the name is over
        // the limit.
        if (exceedsBytes(group_name, 64)) {
            if (!DTApplication.getInstance().isInBackground() && activity != null) {
                String title = activity.getString(StringIds.warning);
                String msg =  activity.getString(StringIds.name_limite_64);
                String button1 = activity.getString(StringIds.close);
                CustomDialog.createWithNoteAndPrimaryButton(activity, title, msg, null, button1, new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onCloseClick();
                        }
                    }

                });
            }
            group_name = truncateToBytes(group_name, 64);
        }
        return group_name;
    }

    public static String joinStrings(String[] values){
        // The values are joined with no separator. A null element is appended as the text "null".
        StringBuffer nvb = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            nvb.append(values[i]);
        }
        return new String(nvb);
    }


    /**
     * extract year from input string.
     * @param input
     * @return
     */
    public static String extractYear(String input) {
        // Returns the first run of four digits, or "" if there is none. "12345" gives "1234", and
        // "v2024.1" gives "2024". The loop always returns on its first match.
        String datepattern = "([0-9]{4})";
        Pattern pattern = Pattern.compile(datepattern);
        Matcher matcher = pattern.matcher(input);
        while (matcher.find()) {
            System.out.println("=====" + matcher.group());
            return matcher.group(1);
        }
        return "";
    }

    public static String removeSpecialChars(String name, int start, int end) {

        // The characters are checked one char at a time. Surrogate pairs pass through unchanged,
        // because their code units never equal these ASCII values.
        if (name == null) {
            return "";
        }
        StringBuffer group_name = new StringBuffer();
        name = name.trim();
        for (int i = 0; i < name.length(); i++) {
            char code = name.charAt(i);
            //remove characters: =,;,\,'
            if (code == 61|| code == 59|| code == 92|| code == 39) {
                continue;
            }
            group_name.append(code);
        }

        return group_name.toString();
    }



    /**
     * Counts UTF-8 bytes one code point at a time and stops at the first code point that would pass the limit.
     * With limit 64, 63 ASCII chars plus "é" (2 bytes) keeps the 63 chars.
     */
    public static String truncateToBytes(String group_name, int limitByte) {
        String truncated = "";
        int count = 0;
        for (int i = 0; i < group_name.length(); i++) {
            String toStr;
            try {
                // codePointAt gives the whole supplementary code point. toChars then returns two
                // chars, and the index skips the low surrogate; an emoji, for example, counts as 4
                // bytes.
                toStr = new String(Character.toChars(group_name.codePointAt(i)));
                i += toStr.length() - 1;
                count += toStr.getBytes("UTF-8").length;
                if (count > limitByte) {
                    // The loop stops at the first code point that would overflow. A shorter
                    // character after it is never added, so the result is always a prefix.
                    break;
                }
                truncated += toStr;
            } catch (Exception e) {
            }
        }
        return truncated;
    }

    public static boolean containsSpecialChars(String name) {
        if (name.contains("=") || name.contains(";") || name.contains("\\")
                ||name.contains("'")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean exceedsBytes(String name, int maxBytes) {
        // Counts bytes the same way truncateToBytes does, so a name judged too long is cut to at
        // most maxBytes. Reaching exactly maxBytes is not over: 64 ASCII characters give false and
        // 65 give true.
        int count = 0;
        String checkStr = null;
        for (int i = 0; i<name.length(); i++) {
            try {
                checkStr = new String(Character.toChars(name.codePointAt(i)));
                i += checkStr.length() - 1;
                count += checkStr.getBytes("UTF-8").length;
                if (count > maxBytes) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * normalize name, if name contains special chars which
     * cannot be sent up to server, the chars will be automatically removed.
     *
     * @param name
     */
    public static String normalizeName(String name) {
        if (name == null || name.length() == 0) {
            return null;
        }
        // The regex alternatives match =, ;, ' and a single backslash, which is written as four in
        // Java source. "a=b;c" splits into ["a","b","c"], which joins to "abc". Unlike
        // stripSpecialChars, nothing is trimmed here.
        String[] chars = name.split("=|;|'|\\\\");
        String normalizedName = joinStrings(chars);
        normalizedName = truncateToBytes(normalizedName, 64);
        return normalizedName;
    }
}
