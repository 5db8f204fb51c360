/*
 * Fills a text template for map-type messages, which the manager in this package uploads through
 * this class for message type 18. It supplies the type code, sender name, timestamp, conversation
 * key, build flag and app scheme, then substitutes the server URL.
 */
package i.a.a.a.sms;

import app.resources.StringIds;
import app.settings.AppConstants;
import app.core.AppInfo;
import app.core.MyProfileManager;

import java.util.Locale;

import me.elrania.app.im.datatype.message.DTSmsMmsMessage;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public class SmsMapUploader extends SmsContentUploader {
    public SmsMapUploader(DTSmsMmsMessage msg) {
        super(msg);
    }

    @Override
    public String fillTemplate(String template) {
        DTSmsMmsMessage msg = getMessage();
        int type = SmsUtil.mapMsgTypeToCode(msg.getMsgType());
        String name = MyProfileManager.getMyProfile().getFullName();
        if (name == null || name.isEmpty()) {
            // A profile with no full name falls back to a resource string followed by the account
            // id.
            name = DTApplication.getInstance().getResources().getString(StringIds.elrania_id) + AppInfo.getInstance().getAccountId();
        }
        String flag = getBuildFlag();
        String url = SmsUtil.getServerUrl();
        // messages from 140800000000 are sent without a conversation key
        String threadId = SmsUtil.getConversationKey(message);
        if (("" + 140800000000L).equals(message.getFromPhoneNumber())) {
            threadId = "";
        }
        // The six values fill the template's format specifiers in this order. {SERVER} is replaced
        // afterwards with replace, so percent signs in the URL are not read as format specifiers.
        return String.format(Locale.US, template, type + "", name, msg.getMsgTimestamp() + "", threadId, flag, AppConstants.appScheme).replace("{SERVER}", url);
    }

    @Override
    public boolean uploadContent() {
        TZLog.d("SMSMapUploader", "upload content");
        return true;
    }
}
