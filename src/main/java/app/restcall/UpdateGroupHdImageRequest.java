/*
 * Builds the updateGroupHdImage command (tag 301) from the group id and image fields of a
 * DTUpdateGroupHdImageCmd.
 */
package app.restcall;

import android.net.Uri;

import me.elrania.app.im.datatype.DTUpdateGroupHdImageCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class UpdateGroupHdImageRequest extends RestCallEncoder {
    public UpdateGroupHdImageRequest(DTRestCallBase cmd) {
        super(cmd);
    }


    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd cmd = super.buildCommonCmd();
        cmd.setCommandTag(301);
        cmd.setApiName("updateGroupHdImage");

        DTUpdateGroupHdImageCmd updateGroupHdImageCmd = (DTUpdateGroupHdImageCmd) getRestCallBase();
        // All three values are URI-encoded, groupId included, so '&' or '=' in any of them cannot
        // split the parameter list.
        StringBuffer apiParams = new StringBuffer();
        apiParams.append("&groupId=").append(Uri.encode(updateGroupHdImageCmd.groupId));
        apiParams.append("&bigImage=").append(Uri.encode(updateGroupHdImageCmd.bigImage));
        apiParams.append("&smallImage=").append(Uri.encode(updateGroupHdImageCmd.smallImage));

        cmd.setApiParams(apiParams.toString());
        return cmd;
    }
}
