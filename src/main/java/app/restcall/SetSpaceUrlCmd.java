/*
 * Builds the set-space-URL request (tag 701) from the root URL held in a wrapped DTSetSpaceUrlCmd.
 */
package app.restcall;

import android.net.Uri;

import me.elrania.app.im.datatype.DTSetSpaceUrlCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class SetSpaceUrlCmd extends RestCallEncoder {

    public SetSpaceUrlCmd(DTRestCallBase cmdDelegate) {
        super(cmdDelegate);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd commonCmd = super.buildCommonCmd();
        commonCmd.setCommandTag(701);
        commonCmd.setApiName("gwebsvr/setSpaceUrl");

        DTSetSpaceUrlCmd cmd =(DTSetSpaceUrlCmd)this.getRestCallBase();
        StringBuffer sb = new StringBuffer();
        sb.append("&spaceUrl=").append(Uri.encode(cmd.rootUrl));
        commonCmd.setApiParams(sb.toString());
        return commonCmd;
    }
}
