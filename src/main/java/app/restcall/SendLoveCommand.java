/*
 * Builds the SendLove request with tag 705, sending the whole DTSendLoveCmd as one value under the
 * json parameter.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTSendLoveCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class SendLoveCommand extends RestCallEncoder {
    public SendLoveCommand(DTRestCallBase restCallBase) {
        super(restCallBase);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd setAppInfoCmd = super.buildCommonCmd();
        setAppInfoCmd.setCommandTag(705);
        setAppInfoCmd.setApiName("SendLove");

        DTSendLoveCmd showCard16Cmd = (DTSendLoveCmd) getRestCallBase();
        StringBuffer paramsBuffer = new StringBuffer();
        // The output of toJson is appended as returned, with no Uri.encode at this layer.
        paramsBuffer.append("&json=").append(showCard16Cmd.toJson());

        setAppInfoCmd.setApiParams(paramsBuffer.toString());
        return setAppInfoCmd;
    }
}
