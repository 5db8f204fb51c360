/*
 * Builds the billing key info request: tag 504, API name "billing/keyinfo", and a single
 * "&deviceId=" parameter taken from the command. The device id is appended without Uri encoding,
 * unlike the encoded values in the other encoders here.
 */
package app.restcall;

import me.elrania.app.im.datatype.BillingKeyInfoCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class BillingKeyInfoEncoder extends RestCallEncoder {
    public BillingKeyInfoEncoder(DTRestCallBase requestCmd) {
        super(requestCmd);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd commRestCallCmd = super.buildCommonCmd();
        commRestCallCmd.setCommandTag(504);
        BillingKeyInfoCmd cmd = (BillingKeyInfoCmd)getRestCallBase();
        commRestCallCmd.setApiName("billing/keyinfo");
        StringBuffer param = new StringBuffer();
        param.append("&deviceId=").append(cmd.deviceId);
        commRestCallCmd.setApiParams(param.toString());
        return commRestCallCmd;
    }
}
