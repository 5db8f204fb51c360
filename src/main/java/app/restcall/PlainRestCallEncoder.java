/*
 * Passes the base command through unchanged except for setting command tag 1. It sets no API name
 * or parameters, so those stay as the superclass built them.
 */
package app.restcall;

import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class PlainRestCallEncoder extends RestCallEncoder {

    public PlainRestCallEncoder(DTRestCallBase requestCmd) {
        super(requestCmd);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd commRestCallCmd = super.buildCommonCmd();

        commRestCallCmd.setCommandTag(1);

        return commRestCallCmd;
    }

}
