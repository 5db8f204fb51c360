package me.elrania.app.im.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import e.n.a.b.c.b;
import e.n.a.b.c.d_2;
import e.n.a.b.c.e_2;
import e.n.a.b.c.j_2;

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

public class WXEntryActivity extends Activity implements e_2 {

    public d_2 wxApi = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = j_2.a(this, AppConstants.wechatAppId, true);
        wxApi.e(getIntent(), this);
    }

    @Override
    public void b(e.n.a.b.c.a arg0) {
    }

    @Override
    public void a(b resp) {
        String result = "onResp errorCode=" + resp.a;
        int resId = 0;
        
        switch (resp.a) {
        case 0:
            resId = StringIds.wx_errcode_success;
            
            if (resp.b.startsWith("post_earn_text")) {
                if (InviteUtil.isSecondaryQuotaReached()) {
                    TZLog.d("WX", "weixin post earn 2 credits");
                    AppInfo.getInstance().setLastSyncTime(new Date().getTime());
                    LocalInfoPrefs.saveLastPostWeixinTime();
                    AppInfo.getInstance().setSoundOn(true);
                    LocalInfoPrefs.saveWexinPost();
                    l.c.a.c.c().l(new WeixinPostEvent());
                    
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
        
        if (resp.b.startsWith("post_earn_text")) {
            if (CallQualityFeedbackDialog.shareHelper != null) {
                TZLog.d("WX", "release callquality dialog wxmanager...");
                CallQualityFeedbackDialog.shareHelper.initShareHelper();
                CallQualityFeedbackDialog.shareHelper = null;
            }
        }
        
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
        finish();
    }
}
