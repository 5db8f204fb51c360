/*
 * Turns the string extras of a push intent into a PushInfo for its PushMessageHandler base, marked
 * with push type 4. A missing intent or msgType yields null. Otherwise the title, display name,
 * content and metadata pass through unchanged, the flags and numbers are parsed from text, and an
 * analytics event records the type, the background state and the account.
 */
package app.pushy;

import android.content.Context;
import android.content.Intent;

import app.analytics.AnalyticsLogger;
import app.core.AppInfo;

import java.util.Arrays;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.push.parse.PushInfo;
import me.elrania.app.im.push.parse.PushMessageHandler;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;

public class PushyPushHandler extends PushMessageHandler {

    public PushyPushHandler(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public PushInfo initPushData() {
        TZLog.i("PushyHandlePushMessage", "initPushData");
        if (intent == null) {
            TZLog.d("PushyHandlePushMessage", "initPushData...intent == null");
            return null;
        }
        PushInfo info = new PushInfo();
        info.setPushType(4);

        String msgTypeStr = intent.getStringExtra("msgType");
        TZLog.i("PushyHandlePushMessage", "msgType: " + msgTypeStr);

        if (msgTypeStr == null || msgTypeStr.isEmpty()) {
            TZLog.i("PushyHandlePushMessage", "initPushData info:" + intent.toString());
            return null;
        }
        // msgType must be a decimal integer; Integer.valueOf throws NumberFormatException for any
        // other text, and this method does not catch it.
        int msgType = Integer.valueOf(msgTypeStr);
        String displayName = intent.getStringExtra("displayName");
        String metaData = intent.getStringExtra("metaData");
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String la = intent.getStringExtra("la");
        String sc = intent.getStringExtra("sc");

        String soundStr = intent.getStringExtra("noSound");
        boolean noSound = false;
        // noSound is true only for "1" in any case; a missing extra or any other value leaves
        // sound on.
        if (soundStr != null) {
            noSound = soundStr.equalsIgnoreCase("1") ? true : false;
        }

        TZLog.i("PushyHandlePushMessage", "handle pushy push message type = " + msgType);

        DTApplication myApp = DTApplication.getInstance();
        boolean inBackground = myApp.isInBackground();
        String accountId = AppInfo.getInstance().getAccountId();
        // The detail joins the type, the background flag and the account id with spaces, so type 5
        // received in the background gives "5 true " followed by the account id.
        AnalyticsLogger.getInstance().logEventWithDetails("push", "pushy_message_received",
                msgType + " " + inBackground + " " + accountId, 0);
        TZLog.d("PushyHandlePushMessage",
                "handle pushy push message type = " + msgType + " displayName = " + displayName
                        + " title = " + title + " content = " + content + " meta = " + metaData
                        + " la = " + la + "sc = " + sc);
        String[] localArgs = null;
        // la is read as a JSON array of arguments, so ["a","b"] gives {"a","b"} and [1] gives
        // {"1"}. Text that isn't a JSON array leaves localArgs null.
        if (la != null) {
            try {
                JSONArray array = new JSONArray(la);
                localArgs = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    localArgs[i] = array.getString(i);
                }
            } catch (Exception e) {

            }
        }

        if (localArgs != null) {
            TZLog.d("PushyHandlePushMessage", "localArgs = " + Arrays.toString(localArgs));
        }
        info.setNotificationType(msgType);
        info.setTitle(title);
        info.setDisplayName(displayName);
        info.setContent(content);
        info.setMetaData(metaData);
        info.setLocalArgs(localArgs);
        info.setNoSound(noSound);
        // The scheme type defaults to -1 and stays there when sc is missing or isn't an integer;
        // "2" gives 2.
        int scType = -1;
        if (sc != null) {
            try {
                scType = Integer.valueOf(sc);
            } catch (Exception e) {

            }
        }
        info.setSchemeType(scType);
        return info;
    }


}
