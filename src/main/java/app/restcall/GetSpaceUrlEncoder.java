/*
 * Builds the space URL request on top of the base command, with tag 702 and API name
 * "gwebsvr/getSpaceUrl". It adds no parameters of its own, so the parameter string is always set
 * to an empty string.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTGetSpaceUrlCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class GetSpaceUrlEncoder extends RestCallEncoder {
    public GetSpaceUrlEncoder(DTRestCallBase requestCmd) {
        super(requestCmd);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd commRestCallCmd = super.buildCommonCmd();
        commRestCallCmd.setCommandTag(702);
        commRestCallCmd.setApiName("gwebsvr/getSpaceUrl");
        // The request must still be a DTGetSpaceUrlCmd, or this cast throws ClassCastException.
        DTGetSpaceUrlCmd cmd = (DTGetSpaceUrlCmd)getRestCallBase();
        StringBuilder param = new StringBuilder();
        commRestCallCmd.setApiParams(param.toString());
        return commRestCallCmd;
    }
}
