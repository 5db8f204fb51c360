/*
 * Builds the promotion country list request as tag 508 with no extra parameters, so only what the
 * base command sets is sent.
 */
package app.restcall;

import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class GetPromotionCountryListCmd extends RestCallEncoder {

    public GetPromotionCountryListCmd(DTRestCallBase cmdDelegate) {
        super(cmdDelegate);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd commonCmd = super.buildCommonCmd();
        commonCmd.setCommandTag(508);
        commonCmd.setApiName("transfer/getPromotionCountryList");
        return commonCmd;
    }
}
