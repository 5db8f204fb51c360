/*
 * Builds the request that reminds conference attendees: tag 606 and API name
 * "conferenceCall/remindAttendees". The conference id, remind type and caller country code are
 * always sent.
 */
package app.restcall;

import android.net.Uri;

import me.elrania.app.im.datatype.DTConferenceCallRemindCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class ConferenceRemindEncoder extends RestCallEncoder {
    public ConferenceRemindEncoder(DTRestCallBase requestCmd) {
        super(requestCmd);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd commRestCallCmd = super.buildCommonCmd();
        commRestCallCmd.setCommandTag(606);
        commRestCallCmd.setApiName("conferenceCall/remindAttendees");
        DTConferenceCallRemindCmd cmd = (DTConferenceCallRemindCmd)getRestCallBase();
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("&conferenceId=").append(cmd.conferenceId);
        queryBuilder.append("&remindType=").append(cmd.remindType);
        queryBuilder.append("&fromCountryCode=").append(cmd.fromCountryCode);
        // Only remind type 0 carries an explicit, Uri-encoded attendee list; any other type leaves
        // the attendees parameter out. For example, remindType 1 yields just the three leading
        // parameters.
        if (cmd.remindType == 0) {
            queryBuilder.append("&attendees=").append(Uri.encode(cmd.attendees));
        }
        commRestCallCmd.setApiParams(queryBuilder.toString());
        return commRestCallCmd;
    }
}
