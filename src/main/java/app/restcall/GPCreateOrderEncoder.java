package app.restcall;

import android.net.Uri;

import me.elrania.app.im.datatype.DTGPCreateInAppOrderCmd;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import app.settings.AppConstants;
import app.billing2.BillingManager;

public class GPCreateOrderEncoder extends RestCallEncoder {

    public GPCreateOrderEncoder(DTRestCallBase base) {
        super(base);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd commRestCallCmd = super.buildCommonCmd();
        commRestCallCmd.setCommandTag(3);
        commRestCallCmd.setApiName("billing/gpiab/createOrder");
        
        DTGPCreateInAppOrderCmd cmd = (DTGPCreateInAppOrderCmd)getRestCallBase();
        
        StringBuffer sb = new StringBuffer();
        // domainId is fixed; bid carries this build's package name.
        sb.append("&domainId=");
        sb.append("me.elrania.im");
        sb.append("&bid=");
        sb.append(AppConstants.packageName);
        sb.append("&productId=");
        sb.append(cmd.productId);
        // priceInfo, action and client info are free text and go through Uri.encode; productId and
        // couponId are appended as they are.
        sb.append("&priceInfo="); // need encode
        sb.append(Uri.encode(cmd.priceInfo));
        // Optional parameters are left out entirely when null or empty, not sent blank.
        if (cmd.couponId != null && !cmd.couponId.isEmpty()) {
            sb.append("&couponId=");
            sb.append(cmd.couponId);
        }
        if (cmd.action != null && !cmd.action.isEmpty()) {
            sb.append("&action="); // need encode
            sb.append(Uri.encode(cmd.action));
        }
        sb.append("&appVersion=");
        sb.append(DtUtil.getAppVersionName());
        
        String clientInfo = BillingManager.makeClientInfo();
        if (clientInfo != null && !clientInfo.isEmpty()) {
            sb.append("&c=");
            sb.append(Uri.encode(clientInfo));
        }
        
        // Logs the full query string, price info and client info included.
        TZLog.d("Telos", "Create GP Order params:" + sb.toString());
        commRestCallCmd.setApiParams(sb.toString());
        
        return commRestCallCmd;
    }

}
