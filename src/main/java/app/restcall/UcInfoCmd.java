/*
 * Builds the ucInfo request (tag 9) that sends the client info from a DTAntiClientInfoCmd together
 * with the current user's number.
 */
package app.restcall;

import android.net.Uri;

import me.elrania.app.im.datatype.DTAntiClientInfoCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

import app.core.AppInfo;

public class UcInfoCmd extends RestCallEncoder {

    /**
     * Holds the typed view of the delegate. The constructor's cast throws ClassCastException for
     * any other DTRestCallBase.
     */
    public DTAntiClientInfoCmd clientInfoCmd;

    public UcInfoCmd(DTRestCallBase cmdDelegate) {
        super(cmdDelegate);
        clientInfoCmd = (DTAntiClientInfoCmd) cmdDelegate;
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd commonCmd = super.buildCommonCmd();
        commonCmd.setCommandTag(9);

        // The user is sent twice: as a long on the command here, and as text in the userId
        // parameter below.
        commonCmd.setUserId(AppInfo.getInstance().getUserNumberLong());

        commonCmd.setApiName("ucInfo");

        String version = "0.0.1";
        StringBuffer sb = new StringBuffer();
        sb.append("&userId=").append(AppInfo.getInstance().getUserNumber());
        sb.append("&version=").append(version);
        // Only the client info is percent-encoded; the version is fixed text.
        sb.append("&info=").append(Uri.encode(clientInfoCmd.getClientInfo()));

        commonCmd.setApiParams(sb.toString());
        return commonCmd;
    }

}
