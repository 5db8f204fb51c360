/*
 * Handles an incoming web message. Its metadata JSON picks a type through
 * WebNotificationMessageFactory, and the resulting message parses itself. It is then either shown
 * as a register-error dialog on the current activity or posted to EventBus inside a ResultHolder,
 * and canShowWebNotification chooses between the two from account state and a saved time.
 */
package i.a.a.a.webmessage;

import app.core.AppInfo;
import app.util.DialogUtil;
import app.util.CallPrefs;
import app.data.setting.ResultHolder;

import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.activity.LinkSecondPhoneActivity;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.DtWebMessage;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

/**
 * filename: WebNotificationMessageManager
 */

public class WebNotificationMessageManager {

    public static void handleMessage(DtWebMessage message)
    {
        TZLog.i("WebNotificationMessageManager", "handleWebNotificationMessage msgId = "+message.msgId+" content = "+
                message.msgContent+" metaData = "+message.msgMeta);

        // Without metadata there is no type to route on, so the message is dropped. Metadata that
        // is not JSON or lacks an integer "type" throws and is only logged.
        if(message.msgMeta==null)
        {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(message.msgMeta);
            WebNotificationMessage webMessage = WebNotificationMessageFactory.create(jsonObject.getInt("type"), message);
            if(webMessage!=null)
            {
                webMessage.parse();
                if(canShowWebNotification())
                {
                    DTActivity activity = DTApplication.getInstance().getDtActivity();
                    if (activity == null) {
                        return;
                    }

                    DialogUtil.showRegisterErrorDialog(activity, webMessage);
                }
                else
                {
                    // When the dialog may not be shown, the parsed message goes to subscribers of
                    // ResultHolder on the default EventBus. If showing is allowed but there is no
                    // current activity, the message is dropped without posting.
                    ResultHolder holder = new ResultHolder();
                    holder.setResult(webMessage);
                    org.greenrobot.eventbus.EventBus.getDefault().post(holder);
                }
            }
        } catch (Exception e) {
            TZLog.e("WebNotificationMessageManager", "handleMessage exception = "+ org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
        }
    }

    public static boolean canShowWebNotification()
    {
        String voipPhone = AppInfo.getInstance().getVoipNumber();
        boolean flag = AppInfo.getInstance().getRewardFlag();
        String email = AppInfo.getInstance().getNickName();
        long rewardCallUnixTime = CallPrefs.getTime();

        // A saved time of 0 ends the check early with false.
        if (rewardCallUnixTime == 0) {
            return false;
        }

        // All conditions must hold: the reward flag is set, there is no VoIP number, the saved
        // time is less than 24*60*60*1000 = 86,400,000 ms (24 hours) before now, the nickname is
        // non-empty, and the current activity is not a LinkSecondPhoneActivity. For example, a
        // time saved 25 hours ago gives false.
        if( flag  && (voipPhone==null || "".equals(voipPhone)) && (System.currentTimeMillis() - rewardCallUnixTime < 24*60*60*1000) && (email!=null && !"".equals(email)) && !(DTApplication.getInstance().getDtActivity() instanceof LinkSecondPhoneActivity) ) {
            return true;
        }

        return false;
    }
}
