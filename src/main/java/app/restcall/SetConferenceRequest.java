/*
 * Builds the command (tag 605, conferenceCall/setConference) that modifies a conference from a
 * DTConferenceCallModifyCmd.
 */
package app.restcall;

import android.net.Uri;

import me.elrania.app.im.datatype.DTConferenceCallModifyCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class SetConferenceRequest extends RestCallEncoder {
    public SetConferenceRequest(DTRestCallBase cmd) {
        super(cmd);
    }


    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd cmd = super.buildCommonCmd();
        cmd.setCommandTag(605);
        cmd.setApiName("conferenceCall/setConference");

        DTConferenceCallModifyCmd modifyCmd = (DTConferenceCallModifyCmd) getRestCallBase();
        // Only theme, outLine and attendees are URI-encoded; ids, times, flags and codes are
        // appended as they are.
        StringBuffer sb = new StringBuffer();
        sb.append("&conferenceId=").append(modifyCmd.conferenceId);
        // The theme parameter takes its value from the field thmem.
        sb.append("&theme=").append(Uri.encode(modifyCmd.thmem));
        sb.append("&outLine=").append(Uri.encode(modifyCmd.outLine));
        sb.append("&planTime=").append(modifyCmd.planTime);
        sb.append("&remind=").append(modifyCmd.remind);
        sb.append("&language=").append(modifyCmd.language);
        sb.append("&attendees=").append(Uri.encode(modifyCmd.attendees));
        sb.append("&platformType=").append(modifyCmd.platformType);
        sb.append("&fromCountryCode=").append(modifyCmd.fromCountryCode);
        cmd.setApiParams(sb.toString());
        return cmd;
    }
}
