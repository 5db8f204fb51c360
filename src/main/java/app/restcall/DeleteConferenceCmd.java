/*
 * Builds the delete-conference request as command tag 604, taking the conference id and the
 * caller's country code from the wrapped DTConferenceCallDeleteCmd.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTConferenceCallDeleteCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class DeleteConferenceCmd extends RestCallEncoder{


    public DeleteConferenceCmd(DTRestCallBase cmdDelegate) {
        super(cmdDelegate);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd commonCmd = super.buildCommonCmd();
        commonCmd.setCommandTag(604);
        commonCmd.setApiName("conferenceCall/deleteConference");
        DTConferenceCallDeleteCmd cmd=(DTConferenceCallDeleteCmd)this.getRestCallBase();
        StringBuffer sb=new StringBuffer();
        // Both values are appended unencoded in this order, e.g. id 7 and code 1 give
        // "&conferenceId=7&fromCountryCode=1".
        sb.append("&conferenceId=").append(cmd.conferenceId);
        sb.append("&fromCountryCode=").append(cmd.fromCountryCode);
        commonCmd.setApiParams(sb.toString());
        return commonCmd;
    }
}
