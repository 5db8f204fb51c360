/*
 * Encodes a fixed remove-ads purchase for the product-buy API, with a hard-coded product ID and
 * type; the wrapped request is never read.
 */
package billing.command;

import app.restcall.RestCallEncoder;

import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class BuyRemoveAdsCmd extends RestCallEncoder {

    public BuyRemoveAdsCmd(DTRestCallBase restCallBase) {

        super(restCallBase);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {

        // The command is created fresh rather than taken from super.buildCommonCmd(), so nothing
        // the base encoder would fill in is carried over.
        DTCommonRestCallCmd dtCommonCmd = new DTCommonRestCallCmd();
        dtCommonCmd.setCommandTag(1301);  //  /billing/product/buy?productId=TL_REMOVE_ADSHOW&type=307
        dtCommonCmd.setApiName("/billing/product/buy");

        String params = "";
        params += "&productId=" + "TL_REMOVE_ADSHOW";
        params += "&type=" + 307;
        dtCommonCmd.setApiParams(params);

        return dtCommonCmd;
    }
    

}
