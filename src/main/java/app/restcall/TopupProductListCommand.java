/*
 * Builds the top-up product-list request with tag 501 and the transfer/getProductList path,
 * sending the country code, ISO country code and target number as parameters.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTInteTopupGetProductListCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class TopupProductListCommand extends RestCallEncoder {
    public TopupProductListCommand(DTRestCallBase restCallBase) {
        super(restCallBase);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd topupCmd = super.buildCommonCmd();
        topupCmd.setCommandTag(501);
        topupCmd.setApiName("transfer/getProductList");
        // The rest-call base must be a DTInteTopupGetProductListCmd, or this cast throws.
        DTInteTopupGetProductListCmd listCmd = (DTInteTopupGetProductListCmd) getRestCallBase();
        StringBuffer paramsBuffer = new StringBuffer();
        paramsBuffer.append( "&countryCode=").append(Integer.valueOf(listCmd.countryCode));
        // isoCountryCode and targetNumber are appended without encoding, so they are sent exactly
        // as stored.
        paramsBuffer.append( "&isoCountryCode=").append(listCmd.isoCountryCode);
        paramsBuffer.append( "&targetNumber=").append(listCmd.targetNumber);
        topupCmd.setApiParams(paramsBuffer.toString());
        return topupCmd;
    }
}
