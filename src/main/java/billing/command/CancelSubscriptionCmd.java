/*
 * Encodes a subscription cancellation. It wraps the cancel info built by the request object as one
 * URL-encoded parameter on the base encoder's common command.
 */
package billing.command;

import android.net.Uri;

import app.restcall.RestCallEncoder;

import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class CancelSubscriptionCmd extends RestCallEncoder {
    
    public CancelSubscriptionCmd(DTRestCallBase restCallBase) {
        super(restCallBase);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd dtCommonCmd = super.buildCommonCmd();
        dtCommonCmd.setCommandTag(1203);
        dtCommonCmd.setApiName("/billing/subscription/cancel");
        // Written with its full package because this encoder has the same simple name,
        // CancelSubscriptionCmd, as the request type it casts to.
        app.purchase.request.CancelSubscriptionCmd cancelSubs = (app.purchase.request.CancelSubscriptionCmd) getRestCallBase();
        StringBuilder sb = new StringBuilder();
        // makeCancelInfo() supplies the whole payload, and Uri.encode keeps its reserved
        // characters from breaking the parameter string.
        sb.append("&cancelSubscriptionRequest=").append(Uri.encode(cancelSubs.makeCancelInfo()));
        dtCommonCmd.setApiParams(sb.toString());
        return dtCommonCmd;
    }
}
