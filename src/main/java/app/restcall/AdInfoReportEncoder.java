/*
 * Builds the ad info report request on top of the base command from the superclass: sets tag 650
 * and API name "adInfoReport", then fills the parameter string with OS type, device type, app
 * type, country code, app version, VPN state and the command's JSON payload. Every pair begins
 * with "&", so the finished string starts with "&". The request passed to the constructor must be
 * of the report command type cast below, or the cast throws ClassCastException.
 */
package app.restcall;

import android.net.Uri;

import app.settings.AppConstants;
import app.util.KeyboardUtil;
import me.elrania.app.im.datatype.ReportDataOfKiipCmd;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class AdInfoReportEncoder extends RestCallEncoder {
    public AdInfoReportEncoder(DTRestCallBase requestCmd) {
        super(requestCmd);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd commRestCallCmd = super.buildCommonCmd();

        commRestCallCmd.setCommandTag(650);

        commRestCallCmd.setApiName("adInfoReport");
        ReportDataOfKiipCmd rcCmd = (ReportDataOfKiipCmd) getRestCallBase();

        StringBuffer param = new StringBuffer();

        String strDeviceType;
        // Tablets report "android_pad"; every other device reports "android_phone".
        if (KeyboardUtil.isPad()) {
            strDeviceType = "android_pad";
        } else {
            strDeviceType = "android_phone";
        }

        param.append("&osType=").append(2);
        param.append("&deviceType=").append(strDeviceType);
        param.append("&appType=").append(AppConstants.modeOne);
        param.append("&countryCode=").append(DTSystemContext.getCountryCode());
        param.append("&appVersion=").append(DtUtil.getAppVersionName());
        // VPN state is sent as 1 when a VPN connection is found through the network interfaces,
        // otherwise as 0.
        boolean vpnConnectStatus = DtUtil.checkVPNConnectionByNetworkInterface();
        int hasVpnStatus = vpnConnectStatus ? 1 : 0;
        param.append("&useVpn=").append(hasVpnStatus);
        // The log line shows the raw payload; the request itself carries the Uri-encoded form
        // appended on the next line.
        TZLog.i("ReportDataOfKiipEncoder", "json commond string :" + param.toString() + "&json=" + rcCmd.json);
        param.append("&json=").append(Uri.encode(rcCmd.json));

        commRestCallCmd.setApiParams(param.toString());
        return commRestCallCmd;
    }
}
