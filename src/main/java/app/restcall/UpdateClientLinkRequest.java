/*
 * Builds the updateclientlink command (tag 401) with a single xip parameter.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTUpdateClientLinkCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class UpdateClientLinkRequest extends RestCallEncoder {
    /**
     * Typed copy of the constructor argument. The constructor's cast throws ClassCastException for
     * any other command type.
     */
    public DTUpdateClientLinkCmd cmd;
    public UpdateClientLinkRequest(DTRestCallBase cmd) {
        super(cmd);
        this.cmd = (DTUpdateClientLinkCmd) cmd;
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        // This local cmd shadows the field, so the field is reached through this.cmd.
        DTCommonRestCallCmd cmd = super.buildCommonCmd();
        cmd.setCommandTag(401);
        cmd.setApiName("updateclientlink");

        StringBuffer apiParams = new StringBuffer();
        apiParams.append("&xip=").append(this.cmd.xip);
        cmd.setApiParams(apiParams.toString());

        return cmd;
    }
}
