/*
 * Receives results from the WeChat SDK. onCreate builds an IWXAPI with the configured app id and
 * passes it the launching intent, and the SDK then calls onResp on this activity. onResp maps the
 * error code to a string resource. On success, when the transaction starts with "post_earn_text"
 * and InviteUtil.isSecondaryQuotaReached() is true, it saves the post time and flags, posts a
 * WeixinPostEvent and sends a share command through TpClient. It then releases
 * CallQualityFeedbackDialog's share helper, shows a toast and finishes.
 */
package me.elrania.app.im.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import app.invite.InviteUtil;
import app.core.AppInfo;
import app.util.LocalInfoPrefs;
import app.resources.StringIds;
import app.callhistory.db.CallHistoryDb;
import app.data.setting.WeixinPostEvent;
import app.settings.AppConstants;
import app.dialog2.CallQualityFeedbackDialog;

import java.util.Date;

import me.elrania.app.im.datatype.DTShareElraniaToSocialCmd;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public IWXAPI wxApi = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, AppConstants.wechatAppId, true);
        // The SDK reads the intent and calls onReq or onResp on this handler, so wxApi must be
        // created first.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        String result = "onResp errorCode=" + resp.errCode;
        int resId = 0;
        
        // The codes follow the SDK's BaseResp values: 0 is success, -2 is user cancel and -4 is
        // auth denied. Any other code falls to the unknown message.
        switch (resp.errCode) {
        case 0:
            resId = StringIds.wx_errcode_success;
            
            if (resp.transaction.startsWith("post_earn_text")) {
                if (InviteUtil.isSecondaryQuotaReached()) {
                    TZLog.d("WX", "weixin post earn 2 credits");
                    AppInfo.getInstance().setLastSyncTime(new Date().getTime());
                    LocalInfoPrefs.saveLastPostWeixinTime();
                    AppInfo.getInstance().setSoundOn(true);
                    LocalInfoPrefs.saveWexinPost();
                    org.greenrobot.eventbus.EventBus.getDefault().post(new WeixinPostEvent());
                    
                    // The command carries today's date string from CallHistoryDb, so it is tied to
                    // the day of the post.
                    DTShareElraniaToSocialCmd cmd = new DTShareElraniaToSocialCmd(
                            3,
                            "", CallHistoryDb.getTodayDateString());
                    TpClient.getInstance().shareElraniaToSocial(cmd);
                }
            }
            break;
        case -2:
            resId = StringIds.wx_errcode_cancel;
            break;
        case -4:
            resId = StringIds.wx_errcode_deny;
            break;
        default:
            resId = StringIds.wx_errcode_unknown;
            break;
        }
        
        // This check runs for every error code, not only success, so a cancelled or denied share
        // also releases the helper.
        if (resp.transaction.startsWith("post_earn_text")) {
            if (CallQualityFeedbackDialog.shareHelper != null) {
                TZLog.d("WX", "release callquality dialog wxmanager...");
                CallQualityFeedbackDialog.shareHelper.unregisterApp();
                // Clearing the static field keeps a later response from unregistering the same
                // helper a second time.
                CallQualityFeedbackDialog.shareHelper = null;
            }
        }
        
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
        // The activity only takes this callback, so it closes as soon as the toast is queued.
        finish();
    }
}
