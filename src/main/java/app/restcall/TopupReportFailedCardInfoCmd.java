/*
 * Builds the report for a failed top-up card (tag 507) from the seven fields of a wrapped
 * DTInteTopupReportFailedCardInfoCmd, sent as one parameter string.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTInteTopupReportFailedCardInfoCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class TopupReportFailedCardInfoCmd extends RestCallEncoder {

    public TopupReportFailedCardInfoCmd(DTRestCallBase cmdDelegate) {
        super(cmdDelegate);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd commonCmd = super.buildCommonCmd();
        commonCmd.setCommandTag(507);
        commonCmd.setApiName("transfer/reportRechargeFailCardInfo");
        DTInteTopupReportFailedCardInfoCmd cmd = (DTInteTopupReportFailedCardInfoCmd)this.getRestCallBase();
        StringBuffer sb = new StringBuffer();
        // Fields are appended in a fixed order with no encoding, so each value, cardInfo included,
        // goes out exactly as held, e.g. osType 1 and appType 2 start "&osType=1&appType=2".
        sb.append("&osType=").append(cmd.osType);
        sb.append("&appType=").append(cmd.appType);
        sb.append("&appVersion=").append(cmd.appVersion);
        sb.append("&transactionId=").append(cmd.transactionId);
        sb.append("&time=").append(cmd.time);
        sb.append("&errorCode=").append(cmd.errorCode);
        sb.append("&cardInfo=").append(cmd.cardInfo);
        commonCmd.setApiParams(sb.toString());
        return commonCmd;
    }
}
