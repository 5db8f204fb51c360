/*
 * Builds the command (tag 652) for pstn/getRateLevelFitAreas, sending the client user id and the
 * rate level id from a MultiRatesGetRateLevelAreaCmd.
 */
package app.restcall;

import me.elrania.app.im.datatype.MultiRatesGetRateLevelAreaCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class GetRateLevelAreasRequest extends RestCallEncoder {
    public GetRateLevelAreasRequest(DTRestCallBase cmd) {
        super(cmd);
    }


    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd cmd = super.buildCommonCmd();
        cmd.setCommandTag(652);
        cmd.setApiName("pstn/getRateLevelFitAreas");
        MultiRatesGetRateLevelAreaCmd rateCmd = (MultiRatesGetRateLevelAreaCmd) getRestCallBase();

        // Values are appended without encoding; for example, ids 12 and 3 give
        // "&clientUserId=12&rateLevelId=3".
        StringBuffer sb = new StringBuffer();
        sb.append("&clientUserId=").append(rateCmd.clientUserId);
        sb.append("&rateLevelId=").append(rateCmd.rateLevelId);
        cmd.setApiParams(sb.toString());

        return cmd;
    }
}
