/*
 * Builds the balance query command with tag 104 and the billing/user/getBalance API; it sends no
 * parameters.
 */
package app.restcall;

import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class GetBalanceRequest extends RestCallEncoder {
    public GetBalanceRequest(DTRestCallBase cmd) {
        super(cmd);
    }


    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd cmd = super.buildCommonCmd();
        cmd.setCommandTag(104);
        cmd.setApiName("billing/user/getBalance");
        cmd.setApiParams("");
        return cmd;
    }
}
