/*
 * Builds the buy command (tag 103, billing/product/buy) from the product id and type in a
 * DTPurchaseAdvancedPlanProductCmd.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTPurchaseAdvancedPlanProductCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class PurchaseAdvancedPlanProductRequest extends RestCallEncoder {
    public PurchaseAdvancedPlanProductRequest(DTRestCallBase cmd) {
        super(cmd);
    }


    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd cmd = super.buildCommonCmd();
        cmd.setCommandTag(103);
        cmd.setApiName("billing/product/buy");
        DTPurchaseAdvancedPlanProductCmd pCmd = (DTPurchaseAdvancedPlanProductCmd) getRestCallBase();
        // Values are concatenated without encoding; for example, id 5 and type 2 give
        // "&productId=5&type=2".
        cmd.setApiParams("&productId=" + pCmd.productId + "&type=" + pCmd.productType);
        return cmd;
    }
}
