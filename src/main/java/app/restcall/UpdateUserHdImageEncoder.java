/*
 * Builds the HD image update request: tag 302 and API name "updateUserHdImage". It sends the user
 * id, the big image and the small image from a DTUpdateUserHdImageCmd.
 */
package app.restcall;

import android.net.Uri;

import me.elrania.app.im.datatype.DTUpdateUserHdImageCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class UpdateUserHdImageEncoder extends RestCallEncoder {
    public UpdateUserHdImageEncoder(DTRestCallBase requestCmd) {
        super(requestCmd);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd commRestCallCmd = super.buildCommonCmd();
        commRestCallCmd.setCommandTag(302);
        commRestCallCmd.setApiName("updateUserHdImage");
        DTUpdateUserHdImageCmd cmd = (DTUpdateUserHdImageCmd)getRestCallBase();
        StringBuffer param = new StringBuffer();
        // All three values are Uri-encoded, so an "&" or "=" inside them cannot split the
        // parameter string into extra pairs.
        param.append("&userId=").append(Uri.encode(cmd.userId));
        param.append("&bigImage=").append(Uri.encode(cmd.bigImage));
        param.append("&smallImage=").append(Uri.encode(cmd.smallImage));

        commRestCallCmd.setApiParams(param.toString());

        return commRestCallCmd;
    }
}
