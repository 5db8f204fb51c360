/*
 * Fills an SMS landing-page template for a voice message with the message type code, sender name,
 * timestamp, first content URL, build flag and app scheme. It then puts in the server address. The
 * thumbnail step does no upload and reports success.
 */
package i.a.a.a.sms;

import app.core.AppInfo;
import app.core.MyProfileManager;
import app.resources.StringIds;
import app.settings.AppConstants;

import java.util.Locale;

import me.elrania.app.im.datatype.message.DTSmsMmsMessage;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public class SmsVoiceUploader extends SmsContentUploader {

    public SmsVoiceUploader(DTSmsMmsMessage msg) {
        super(msg);
    }

    @Override
    public String fillTemplate(String template) {
        int msgType = SmsUtil.mapMsgTypeToCode(getMessage().getMsgType());

        String fullName = MyProfileManager.getMyProfile().getFullName();
        // A null or empty profile name falls back to a resource label followed by the account id.
        if (fullName == null || fullName.isEmpty()) {
            fullName = DTApplication.getInstance().getResources().getString(StringIds.elrania_id) + AppInfo.getInstance().getAccountId();
        }
        String contentUrl = SmsUtil.getFirstContentUrl(message);
        String newVersionBuild = getBuildFlag();
        String scheme = AppConstants.appScheme;
        String serverUrl = SmsUtil.getServerUrl();

        SmsUtil.getConversationKey(message);

        // the result of this check is not used
        "140800000000".equals(message.getFromPhoneNumber());

        // Arguments fill the template's placeholders in order; a template with more than eight
        // placeholders throws MissingFormatArgumentException, while extra arguments are ignored.
        String indexPage = String.format(Locale.US, template,
                    "" + msgType,
                    fullName,
                    "" + getMessage().getMsgTimestamp(),
                    contentUrl,
                    "",
                    "",
                    newVersionBuild,
                    scheme);
        // {SERVER} is replaced after formatting, as literal text, at every place it occurs.
        indexPage = indexPage.replace("{SERVER}", serverUrl);

        return indexPage;
    }

    @Override
    public boolean uploadThumbnail() {
        TZLog.d("SMSVoiceUploader", "upload thumbnail");
        // Returns true without uploading anything, so callers see the thumbnail step as done.
        return true;
    }
}
