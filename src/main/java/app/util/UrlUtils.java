package app.util;

import android.util.Patterns;

import java.util.regex.Matcher;

import me.elrania.app.im.util.DtUtil;

/**
 * Finds web addresses in chat text and prepares them for the link preview.
 */
public class UrlUtils {

    public static boolean containsUrl(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        return Patterns.WEB_URL.matcher(text).find();
    }

    /** The first web address in text, or "" when there is none. */
    public static String extractUrl(String text) {
        if (text == null) {
            return "";
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        return matcher.find() ? matcher.group() : "";
    }

    /** True when the whole of url, trimmed, is a web address. */
    public static boolean isValidUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            return false;
        }
        return Patterns.WEB_URL.matcher(url.trim()).matches();
    }

    /** url with "http://" put in front unless it already names its scheme. */
    public static String addHttpPrefix(String url) {
        if (url == null) {
            return null;
        }
        String lower = url.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return url;
        }
        return "http://" + url;
    }

    /** The key a preview is stored under: the MD5 of the text. */
    public static String getMd5(String text) {
        return DtUtil.getMd5(text);
    }
}
