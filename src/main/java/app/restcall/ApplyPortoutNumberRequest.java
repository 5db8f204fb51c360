/*
 * Builds the command for applying a port-out number. Starting from the base command, it sets tag
 * 700 and the pstn/share/applyPortoutNumber API. It then writes the DTApplyPortoutNumberCmd fields
 * into one parameter string.
 */
package app.restcall;

import android.net.Uri;

import me.elrania.app.im.datatype.DTApplyPortoutNumberCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class ApplyPortoutNumberRequest extends RestCallEncoder {
    public ApplyPortoutNumberRequest(DTRestCallBase cmd) {
        super(cmd);
    }


    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd cmd = super.buildCommonCmd();
        cmd.setCommandTag(700);
        cmd.setApiName("pstn/share/applyPortoutNumber");

        // The constructor must have been given a DTApplyPortoutNumberCmd; any other type throws
        // ClassCastException here.
        DTApplyPortoutNumberCmd applyPortoutNumberCmd = (DTApplyPortoutNumberCmd)getRestCallBase();

        // Every pair starts with '&', giving a string like "&deviceId=...&countryCode=...". Only
        // portoutInfo is URI-encoded. A null field is appended as the text "null".
        StringBuffer apiParams = new StringBuffer();
        apiParams.append("&deviceId=");
        apiParams.append(applyPortoutNumberCmd.deviceId);
        apiParams.append("&countryCode=");
        apiParams.append(applyPortoutNumberCmd.countryCode);
        apiParams.append("&areaCode=");
        apiParams.append(applyPortoutNumberCmd.areaCode);
        apiParams.append("&phoneNumber=");
        apiParams.append(applyPortoutNumberCmd.phoneNumber);
        apiParams.append("&providerId=");
        apiParams.append(applyPortoutNumberCmd.providerId);
        apiParams.append("&packageServiceId=");
        apiParams.append(applyPortoutNumberCmd.packageServiceId);
        apiParams.append("&clientversion=");
        apiParams.append(applyPortoutNumberCmd.clientversion);
        apiParams.append("&portoutInfo=");
        // Uri.encode escapes characters such as '&' and '=', so the value cannot split the
        // parameter list.
        apiParams.append(Uri.encode(applyPortoutNumberCmd.portoutInfo));
        // the params carry port-out account data, so only their length is logged
        TZLog.d("ApplyPortoutNumberEncoder", "apiParams length:" + apiParams.length());
        cmd.setApiParams(apiParams.toString());
        return cmd;
    }
}
