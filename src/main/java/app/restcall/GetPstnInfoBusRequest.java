/*
 * Builds the PSTN info bus command: tag 107, the pstn/infoBus API, and parameters from
 * DTGetPstnInfoBusCmd plus an app type constant.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTGetPstnInfoBusCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import app.settings.AppConstants;

public class GetPstnInfoBusRequest extends RestCallEncoder {
    public GetPstnInfoBusRequest(DTRestCallBase cmd) {
        super(cmd);
    }


    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd cmd = super.buildCommonCmd();
        cmd.setApiName("pstn/infoBus");
        cmd.setCommandTag(107);
        DTGetPstnInfoBusCmd pstnInfoBusCmd = (DTGetPstnInfoBusCmd) getRestCallBase();

        StringBuilder params = new StringBuilder();
        params.append("&networkId=").append(pstnInfoBusCmd.networkId);
        params.append("&clientversion=").append(pstnInfoBusCmd.clientVersion);
        // appType comes from AppConstants.modeNone, not from the command.
        params.append("&appType=").append(AppConstants.modeNone);
        cmd.setApiParams(params.toString());

        // The full parameter string is written to the debug log.
        TZLog.d("GetPstnInfoBusEncoder", "api params: "+params.toString());
        return cmd;
    }
}
