/*
 * Builds the conference-call list REST call under tag 600. Its only query parameter is isOwner
 * from the wrapped DTConferenceCallListCmd.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTConferenceCallListCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class ConferenceListRequest extends RestCallEncoder{

	public ConferenceListRequest(DTRestCallBase restCallReqeust) {
		super(restCallReqeust);
	}

	@Override
	public DTCommonRestCallCmd buildCommonCmd() {		
		DTCommonRestCallCmd cmd = super.buildCommonCmd();
		cmd.setCommandTag(600);
		cmd.setApiName("conferenceCall/conferenceList");
		DTConferenceCallListCmd callListCmd = (DTConferenceCallListCmd)this.getRestCallBase();
		StringBuffer params = new StringBuffer();
		// isOwner is appended in its default string form, without URL encoding.
		params.append("&isOwner=").append(callListCmd.isOwner);
		cmd.setApiParams(params.toString());
		return cmd;
	}
	
}
