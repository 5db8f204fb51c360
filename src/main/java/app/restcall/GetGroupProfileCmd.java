/*
 * Builds the group-profile request (tag 303, API getGroupProfileEx) from the group id held in a
 * wrapped DTGetGroupHdImageCmd.
 */
package app.restcall;

import android.net.Uri;

import me.elrania.app.im.datatype.DTGetGroupHdImageCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class GetGroupProfileCmd extends RestCallEncoder {

    public GetGroupProfileCmd(DTRestCallBase cmdDelegate) {
        super(cmdDelegate);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd commonCmd = super.buildCommonCmd();
        commonCmd.setCommandTag(303);
        commonCmd.setApiName("getGroupProfileEx");
        DTGetGroupHdImageCmd cmd = (DTGetGroupHdImageCmd)this.getRestCallBase();
        StringBuffer sb = new StringBuffer();
        // Uri.encode percent-escapes reserved characters, so an id containing & or = cannot split
        // into extra parameters, e.g. "a&b" becomes "a%26b".
        String groupId = Uri.encode(cmd.groupId);
        sb.append("&groupId=").append(groupId);
        commonCmd.setApiParams(sb.toString());
        return commonCmd;
    }
}
