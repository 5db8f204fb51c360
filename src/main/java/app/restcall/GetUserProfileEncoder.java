/*
 * Builds the extended user profile request: tag 304 and API name "getUserProfileEx", with the
 * target user id as the only parameter. The request is cast to DTGetUserHdImageCmd, so callers
 * must pass that type. targetUserId is Uri-encoded before it is appended.
 */
package app.restcall;

import android.net.Uri;

import me.elrania.app.im.datatype.DTGetUserHdImageCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class GetUserProfileEncoder extends RestCallEncoder {
    public GetUserProfileEncoder(DTRestCallBase requestCmd) {
        super(requestCmd);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd commRestCallCmd = super.buildCommonCmd();
        commRestCallCmd.setCommandTag(304);
        commRestCallCmd.setApiName("getUserProfileEx");
        DTGetUserHdImageCmd cmd = (DTGetUserHdImageCmd)getRestCallBase();
        StringBuffer param = new StringBuffer();
        param.append("&targetUserId=").append(Uri.encode(cmd.targetUserId));
        commRestCallCmd.setApiParams(param.toString());

        return commRestCallCmd;
    }
}
