/*
 * Wraps the WeChat SDK to share invites, conference notices and the user's number as text or
 * web-page messages. The constructor registers with WeChat at once, so wxApi is set from creation
 * until unregisterApp clears it along with the context. Both send methods check wxApi first and
 * only log when it is null. Web-page messages carry the app name as title and the app icon on
 * white as thumbnail. Each request gets a transaction id made of a type prefix plus the current
 * milliseconds.
 */
package i.a.a.a.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import app.invite.InviteUtil;
import app.galderia.GaldeRiaNumberManager;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.StringIds;
import app.settings.AppConstants;

import me.elrania.app.im.datatype.DTGetInviteLinkCmd;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

public class WxManager {
    /**
     * Nulled by unregisterApp; isTimelineSupported skips its toast when it is null.
     */
    public Context context;
    public IWXAPI wxApi;
    private final static String TAG = "WXManager";

    public WxManager(Context c) {
        this.context = c;
        registerApp();
    }

    public static WxManager create(Context context) {
        return new WxManager(context);
    }

    /**
     * Fills a same-sized bitmap with the color and draws the original on top, so transparent
     * pixels of the icon come out in that color instead of staying clear.
     */
    public static Bitmap createColorBackgroundBitmap(int color, Bitmap originalBitmap) {
        Paint paint = new Paint();
        paint.setColor(color);
        Bitmap bitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), paint);
        canvas.drawBitmap(originalBitmap, 0, 0, paint);
        return bitmap;
    }

    public final String buildTransactionId(String type) {
        if (type == null) {
            // A null type gives the bare millisecond count; otherwise the type is prefixed, for
            // example "webpage" followed by the millisecond count.
            return String.valueOf(System.currentTimeMillis());
        }
        return type + System.currentTimeMillis();
    }

    public boolean isTimelineSupported() {
        if (wxApi == null) {
            TZLog.e(TAG, "isTimelineSupported mApi is null");
            return false;
        }
        // Below this SDK support level the timeline is treated as unavailable, and a long toast
        // (duration 1) is shown if a context is still held.
        if (wxApi.getWXAppSupportAPI() >= 553779201) {
            return true;
        } else {
            if (context != null) {
                Toast.makeText(context, StringIds.wx_timeline_notsupport, 1).show();
            }
        }
        return false;
    }

    public boolean isWeChatInstalled() {
        if (wxApi == null) {
            TZLog.i(TAG, "checkWXAppInstalled mApi is null");
            return false;
        } else if (wxApi.isWXAppInstalled()) {
            return true;
        } else {
            TZLog.e(TAG, "checkWXAppInstalled wx is not installed");
            return false;
        }
    }

    public void inviteWeChatFriends(boolean leaveMessage) {
        inviteWeChatFriendsWithBonus(leaveMessage, 0);
    }

    public void inviteWeChatFriendsWithBonus(boolean leaveMessage, long bonus) {
        // The log labels leaveMessage as hasBonus. leaveMessage and bonus go only to the invite
        // record; the web-page message is always sent with leaveMessage false, so its transaction
        // prefix is "webpage".
        TZLog.i(TAG, "inviteWeChatFriends hasBonus=" + leaveMessage);
        String content = DtUtil.getCNWeChatShareContentWithInviteKey();
        String url = DtUtil.getCNLinkUrlWithInviteKey();
        InviteUtil.sendInviteToInvitee(7, 1, leaveMessage, bonus);
        TpClient.getInstance().getInviteLink(new DTGetInviteLinkCmd());
        sendWebPageMessage(url, content, false, false);
    }

    public void sendConferenceInvite(String groupName, String groupOwner, long conferenceId, String userId, String content) {
        String conferenceContent = DtUtil.getCNConferenceNotifyContentWithInviteKey(groupName, groupOwner, conferenceId, userId, content);
        // Conference notices go out as plain text to scene 0 with the "text" transaction prefix.
        InviteUtil.sendInviteToInvitee(7, 1, false, 0);
        sendTextMessage(conferenceContent, false, false);
    }

    public final void registerApp() {
        // The true flag asks the SDK to check the app signature; the registerApp result is only
        // logged, so a failed registration still leaves wxApi set.
        this.wxApi = WXAPIFactory.createWXAPI(this.context, AppConstants.WECHAT_APP_ID, true);
        TZLog.i(TAG, "register to WX ret= " + this.wxApi.registerApp(AppConstants.WECHAT_APP_ID));
    }

    public void postToGroup(boolean leaveMessage, boolean isRewardEnabled) {
        TZLog.d(TAG, "postToGroup hasBonus=" + leaveMessage);
        // Nothing is recorded or sent unless the timeline check passes, and that check shows the
        // toast when it fails.
        if (isTimelineSupported()) {
            String content = DtUtil.getCNWeChatShareContentWithInviteKey();
            String url = DtUtil.getCNLinkUrlWithInviteKey();
            InviteUtil.sendInvite(8, 1, leaveMessage);
            TpClient.getInstance().getInviteLink(new DTGetInviteLinkCmd());
            // toFriends true selects scene 1, and isRewardEnabled, not leaveMessage, picks the
            // "post_earn_text" transaction prefix.
            sendWebPageMessage(url, content, true, isRewardEnabled);
        }
    }

    public void sendTextMessage(String text, boolean toFriends, boolean leaveMessage) {
        if (wxApi == null) {
            TZLog.e(TAG, "sendTextMessage mApi is null");
            return;
        }
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId(leaveMessage ? "post_earn_text" : "text");
        req.message = msg;
        // Scene 1 is the SDK's timeline target and 0 its chat-session target.
        req.scene = toFriends ? 1 : 0;
        TZLog.d(TAG, "sendTextMessage trandaction=" + req.transaction + " ret=" + this.wxApi.sendReq(req));
    }

    public void sendWebPageMessage(String url, String description, boolean toFriends, boolean leaveMessage) {
        if (wxApi == null) {
            TZLog.e(TAG, "sendWebPageMessage mApi is null");
            return;
        }
        WXWebpageObject localWebpage = new WXWebpageObject();
        localWebpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(localWebpage);
        msg.title = DTApplication.getInstance().getResources().getString(StringIds.share_app_name);
        msg.description = description;
        // The thumbnail is rebuilt from the icon resource on every call.
        msg.setThumbImage(createColorBackgroundBitmap(DTApplication.getInstance().getResources().getColor(ColorRes.white), BitmapFactory.decodeResource(DTApplication.getInstance().getResources(), DrawableRes.icon)));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId(leaveMessage ? "post_earn_text" : "webpage");
        req.message = msg;
        req.scene = toFriends ? 1 : 0;
        TZLog.d(TAG, "sendWebPageMessage trandaction=" + req.transaction + " ret=" + this.wxApi.sendReq(req));
    }

    public void sharePhoneNumber(boolean isRewardEnabled) {
        GaldeRiaItemOfMine usableNum = GaldeRiaNumberManager.getInstance().getUsableNumber();
        String phone = null;
        if (usableNum != null) {
            phone = DtUtil.getFormatedGaldeRiaNumber(usableNum.getPhoneNumber());
        }
        // When no usable number exists, phone stays null and is passed to the format string as
        // null.
        String content = DTApplication.getInstance().getResources().getString(StringIds.share_comments, new Object[]{phone});
        // Shared to scene 0 with the "webpage" prefix, linking to the home URL.
        sendWebPageMessage(AppConstants.HOME_URL, content, false, false);
    }

    public void unregisterApp() {
        if (wxApi != null) {
            this.wxApi.unregisterApp();
            this.wxApi = null;
            // Clearing the context as well means isTimelineSupported can no longer toast; a second
            // call only logs a warning.
            this.context = null;
            return;
        }
        TZLog.w(TAG, "unregisterApp when mApi is null");
    }
}
