package app.badge;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import app.util.AppIconBadger;

/**
 * Sets the app icon's number on Xiaomi (MIUI) launchers, which listen for their own broadcast.
 */
public class XiaomiAppBadger extends AppIconBadger {
    private final Context context;

    public XiaomiAppBadger(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected List<String> getCompatiblePackages() {
        return Arrays.asList("com.miui.miuilite", "com.miui.home", "com.miui.miuihome", "com.miui.miuihome2",
                "com.miui.mihome", "com.miui.mihome2");
    }

    @Override
    protected void setCount(int badgeCount) {
        String launchClass = getLaunchClassName();
        if (launchClass == null) {
            return;
        }
        try {
            Intent intent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
            intent.putExtra("android.intent.extra.update_application_component_name", getPackageName() + "/" + launchClass);
            intent.putExtra("android.intent.extra.update_application_message_text", badgeCount == 0 ? "" : String.valueOf(badgeCount));
            context.sendBroadcast(intent);
        } catch (Throwable ignored) {
            // the badge is best effort
        }
    }
}
