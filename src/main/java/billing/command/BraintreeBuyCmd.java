/*
 * Encodes a purchase request for the Braintree buy API. It starts from the base encoder's common
 * command, sets the command tag and API path, and sends the request's buy info as one URL-encoded
 * parameter.
 */
package billing.command;

import android.net.Uri;

import app.purchase.request.PurchaseInternationalPlanCmd;
import app.restcall.RestCallEncoder;

import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class BraintreeBuyCmd extends RestCallEncoder {
    
    public BraintreeBuyCmd(DTRestCallBase cmd) {
        super(cmd);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd dtCommonCmd = super.buildCommonCmd();
        dtCommonCmd.setCommandTag(1204);
        dtCommonCmd.setApiName("/billing/braintree/buy");
        // The cast throws ClassCastException if the wrapped request is not a
        // PurchaseInternationalPlanCmd.
        PurchaseInternationalPlanCmd cmd = (PurchaseInternationalPlanCmd) getRestCallBase();
        StringBuilder sb = new StringBuilder();
        // Uri.encode escapes the buy info, so an '&' or '=' inside it cannot split it into extra
        // query parameters.
        sb.append("&buyInfo=").append(Uri.encode(cmd.makeBuyInfo()));
        dtCommonCmd.setApiParams(sb.toString());
        return dtCommonCmd;
    }
}
