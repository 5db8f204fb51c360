package app.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

/**
 * Opens the app's own page for the update dialogs: the store app when one handles market links,
 * the store's web page otherwise. Runs from the application context, so it needs no activity.
 */
public class UrlOpener {
    private static final String TAG = "UrlOpener";

    public static void openWebPage() {
        Context context = DTApplication.getInstance();
        String pkg = context.getPackageName();
        if (!openUrl(context, "market://details?id=" + pkg)) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + pkg);
        }
    }

    /**
     * Returns false when no app handles the link.
     */
    public static boolean openUrl(Context context, String url) {
        if (context == null || url == null || url.isEmpty()) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            TZLog.w(TAG, "openUrl no activity for " + url);
            return false;
        }
    }
}
