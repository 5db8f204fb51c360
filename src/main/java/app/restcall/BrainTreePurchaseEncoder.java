/*
 * Builds the purchase request on top of the base command: sets tag 503 and the billing buy API
 * name, then sends three parameters. These are the Uri-encoded buy info built by the command, an
 * optional action and the asynTopup flag.
 */
package app.restcall;

import android.net.Uri;

import me.elrania.app.im.datatype.DTBrainTreePurchaseCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class BrainTreePurchaseEncoder extends RestCallEncoder {
    public BrainTreePurchaseEncoder(DTRestCallBase requestCmd) {
        super(requestCmd);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd commRestCallCmd = super.buildCommonCmd();
        commRestCallCmd.setCommandTag(503);
        commRestCallCmd.setApiName("billing/braintree/buy");
        DTBrainTreePurchaseCmd cmd = (DTBrainTreePurchaseCmd)getRestCallBase();
        StringBuffer param = new StringBuffer();
        param.append("&buyInfo=").append(Uri.encode(cmd.makeBuyInfo()));
        // action is sent only when it is non-null and non-empty. Otherwise the parameter is left
        // out entirely instead of being sent blank.
        if (cmd.action != null && !cmd.action.isEmpty()) {
            param.append("&action=").append(Uri.encode(cmd.action));
        }
        // asynTopup is appended without encoding and is always present, even when action is
        // skipped.
        param.append("&asynTopup=").append(cmd.asynTopup);
        commRestCallCmd.setApiParams(param.toString());
        return commRestCallCmd;
    }
}
