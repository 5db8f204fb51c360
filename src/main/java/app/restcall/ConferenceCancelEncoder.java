package app.restcall;

import me.elrania.app.im.datatype.DTConferenceCallCancelCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class ConferenceCancelEncoder extends RestCallEncoder {
	public ConferenceCancelEncoder(DTRestCallBase restCallBase) {
		super(restCallBase);
	}

	@Override
	public DTCommonRestCallCmd buildCommonCmd() {
		// The tag 603 set below must match case 603 in RestCallDecoderFactory. getRestCallBase
		// must be a DTConferenceCallCancelCmd or the cast throws.
		DTCommonRestCallCmd cmd = super.buildCommonCmd();
		cmd.setCommandTag(603);
		cmd.setApiName("conferenceCall/cancelConference");
		
		DTConferenceCallCancelCmd cancelCmd = (DTConferenceCallCancelCmd) getRestCallBase();
		// Parameters start with "&" and values are appended without URL encoding.
		String apiParam = "&conferenceId=" + cancelCmd.conferenceId + "&fromCountryCode=" + cancelCmd.fromCountryCode;
		cmd.setApiParams(apiParam);
		
	    return cmd;
	}
}
