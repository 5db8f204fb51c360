/*
 * Builds the conference-detail request as command tag 601 on top of the base command, passing the
 * conference id from the wrapped DTConferenceCallDetailCmd as a parameter.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTConferenceCallDetailCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class ConferenceDetailCmd extends RestCallEncoder{

    public ConferenceDetailCmd(DTRestCallBase cmdDelegate) {
        super(cmdDelegate);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd commonCmd = super.buildCommonCmd();
        commonCmd.setCommandTag(601);
        commonCmd.setApiName("conferenceCall/conferenceDetail");
        DTConferenceCallDetailCmd cmd=(DTConferenceCallDetailCmd)this.getRestCallBase();
        // The id is appended unencoded, e.g. id 42 gives "&conferenceId=42".
        commonCmd.setApiParams("&conferenceId="+cmd.conferenceId);
        return commonCmd;
    }
}
