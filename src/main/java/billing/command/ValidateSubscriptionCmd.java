/*
 * Encodes a subscription validation check. Three fields of the CheckSubBuyCmd are logged at info
 * level, and its buy info is then sent URL-encoded as validateSubscriptionRequest. The final
 * parameter string is also logged at debug level.
 */
package billing.command;

import android.net.Uri;

import app.purchase.request.CheckSubBuyCmd;
import app.restcall.RestCallEncoder;

import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class ValidateSubscriptionCmd extends RestCallEncoder {

    public ValidateSubscriptionCmd(DTRestCallBase cmd) {
        super(cmd);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd dtCommonCmd = super.buildCommonCmd();
        dtCommonCmd.setCommandTag(1202);
        dtCommonCmd.setApiName("/billing/subscription/validate");

        StringBuilder sb = new StringBuilder();
        CheckSubBuyCmd cmd = (CheckSubBuyCmd) getRestCallBase();
        // This line reads the fields directly from the request, while the payload actually sent is
        // produced separately by makeBuyInfo() below.
        TZLog.i("Telos", "Check Subscription Params phoneNumber=" + cmd.privateNumber + " isoCountryCode=" + cmd.isoCountryCode + " countryCode=" + cmd.countryCode);
        // Uri.encode wraps the whole buy info as one value, so its own separators cannot leak into
        // the query string.
        sb.append("&validateSubscriptionRequest=").append(Uri.encode(cmd.makeBuyInfo()));
        TZLog.d("Telos", "Check Subscription Params: " + sb.toString());
        dtCommonCmd.setApiParams(sb.toString());
        return dtCommonCmd;
    }
}
