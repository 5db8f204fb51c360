/*
 * Builds the request that creates a conference call. It takes the shared command from the encoder
 * base, stamps it with tag 602 and the conferenceCall/createConference path, and packs the fields
 * of the create command into a single parameter string.
 */
package app.restcall;

import android.net.Uri;

import me.elrania.app.im.datatype.DTConferenceCallCreateCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class ConferenceCreateCommand extends RestCallEncoder {
    public ConferenceCreateCommand(DTRestCallBase restCallBase) {
        super(restCallBase);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd cmd = super.buildCommonCmd();
        cmd.setCommandTag(602);
        cmd.setApiName("conferenceCall/createConference");
        // The cast needs the rest-call base passed to the constructor to be a
        // DTConferenceCallCreateCmd; any other type throws ClassCastException here.
        DTConferenceCallCreateCmd createCmd = (DTConferenceCallCreateCmd) getRestCallBase();
        // Each field is appended as "&key=value". Only thmem, outLine and attendees go through
        // Uri.encode, so a space or '&' inside them cannot split the string; the remaining fields
        // are appended as-is.
        StringBuffer paramsBuffer = new StringBuffer();
        paramsBuffer.append( "&theme=").append(Uri.encode(createCmd.thmem));
        paramsBuffer.append( "&outLine=").append(Uri.encode(createCmd.outLine));
        paramsBuffer.append( "&planTime=").append(createCmd.planTime);
        paramsBuffer.append( "&remind=").append(createCmd.remind);
        paramsBuffer.append( "&language=").append(createCmd.language);
        paramsBuffer.append( "&attendees=").append(Uri.encode(createCmd.attendees));
        paramsBuffer.append( "&platformType=").append(createCmd.platformType);
        paramsBuffer.append( "&fromCountryCode=").append(createCmd.fromCountryCode);
        paramsBuffer.append( "&confVersion=").append(createCmd.confVersion);
        cmd.setApiParams(paramsBuffer.toString());
        return cmd;
    }
}
