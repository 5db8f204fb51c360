/*
 * Builds the unblock request on top of the base command: tag 305 and API name "DeleteRelation". It
 * sends the friend user id and the version flag taken from a DTBlockUserCmd.
 */
package app.restcall;

import android.net.Uri;

import me.elrania.app.im.datatype.DTBlockUserCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

/*
 * 
 * 封堵和解封的json字符串封装
 * 
 * */
public class UnblockUserEncoder extends RestCallEncoder {
    public UnblockUserEncoder(DTRestCallBase requestCmd) {
        super(requestCmd);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd commRestCallCmd = super.buildCommonCmd();
        commRestCallCmd.setCommandTag(305);
        commRestCallCmd.setApiName("DeleteRelation");
        DTBlockUserCmd cmd = (DTBlockUserCmd)getRestCallBase();
        StringBuffer param = new StringBuffer();
        param.append("&friendUserId=").append(cmd.friendUserId);
        param.append("&newVersionFlg=").append(cmd.newVersionFlg);
        // Only flag value 2 adds the command's Uri-encoded unblock JSON. With any other flag, for
        // example 1, the request carries just friendUserId and newVersionFlg.
        if (cmd.newVersionFlg == 2) {
            param.append("&json=").append(Uri.encode(cmd.toJsonUnBlockInfo()));
        }
        commRestCallCmd.setApiParams(param.toString());
        return commRestCallCmd;
    }
}
