/*
 * Builds the command (tag 608, conferenceCall/pushToInviter) that sends a conference notification,
 * carrying its payload as a single json parameter.
 */
package app.restcall;

import android.net.Uri;

import me.elrania.app.im.datatype.DTConferenceCallNotifyPushCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class PushConferenceNotifyRequest extends RestCallEncoder {
    public PushConferenceNotifyRequest(DTRestCallBase cmd) {
        super(cmd);
    }


    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd cmd = super.buildCommonCmd();
        cmd.setCommandTag(608);
        cmd.setApiName("conferenceCall/pushToInviter");

        DTConferenceCallNotifyPushCmd pushCmd = (DTConferenceCallNotifyPushCmd) getRestCallBase();
        StringBuffer sb = new StringBuffer();

        // Encoding keeps '&' and '=' inside the JSON from splitting the parameter string.
        sb.append("&json=").append(Uri.encode(pushCmd.json));
        cmd.setApiParams(sb.toString());
        return cmd;
    }
}
