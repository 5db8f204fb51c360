/*
 * Encodes a subscription plan change. The change-plan request's buy info is sent, URL-encoded, as
 * the single changeSubscriptionRequest parameter.
 */
package billing.command;

import android.net.Uri;

import app.purchase.request.ChangePlanCmd;
import app.restcall.RestCallEncoder;

import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class ChangeSubscriptionCmd extends RestCallEncoder {

    public ChangeSubscriptionCmd(DTRestCallBase restCallBase) {
        super(restCallBase);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd dtCommonCmd = super.buildCommonCmd();
        dtCommonCmd.setCommandTag(902);
        dtCommonCmd.setApiName("/billing/subscription/change");
        ChangePlanCmd changePlanCmd = (ChangePlanCmd) getRestCallBase();
        StringBuilder sb = new StringBuilder();
        // The payload comes from makeBuyInfo() on the ChangePlanCmd. A request of any other type
        // makes the cast above throw ClassCastException.
        sb.append("&changeSubscriptionRequest=").append(Uri.encode(changePlanCmd.makeBuyInfo()));
        dtCommonCmd.setApiParams(sb.toString());
        return dtCommonCmd;
    }
}
