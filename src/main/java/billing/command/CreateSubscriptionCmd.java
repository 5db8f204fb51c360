/*
 * Encodes the creation of a Braintree subscription. It takes the common command from the base
 * encoder, sets tag and API name, and sends the request's buy info URL-encoded as
 * createSubscriptionRequest.
 */
package billing.command;

import android.net.Uri;

import app.purchase.request.CreateSubBuyCmd;
import app.restcall.RestCallEncoder;

import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class CreateSubscriptionCmd extends RestCallEncoder {
    
    public CreateSubscriptionCmd(DTRestCallBase cmd) {
        super(cmd);
    }
    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd dtCommonCmd = super.buildCommonCmd();
        dtCommonCmd.setCommandTag(1201);
        dtCommonCmd.setApiName("billing/subscription/create");
        
        CreateSubBuyCmd cmd = (CreateSubBuyCmd) getRestCallBase();
        StringBuilder sb = new StringBuilder();
        sb.append("&createSubscriptionRequest=").append(Uri.encode(cmd.makeBuyInfo()));
        // The debug log shows the string after encoding, which is exactly what setApiParams
        // receives on the next line.
        TZLog.d("Telos", "Create Subscription(Braintree) Params: " + sb.toString());
        dtCommonCmd.setApiParams(sb.toString());
        return dtCommonCmd;
    }
}
