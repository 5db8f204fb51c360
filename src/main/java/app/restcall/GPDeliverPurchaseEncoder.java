package app.restcall;

import android.net.Uri;

import me.elrania.app.im.datatype.DTGPDeliverPurchaseCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class GPDeliverPurchaseEncoder extends RestCallEncoder{

    public GPDeliverPurchaseEncoder(DTRestCallBase base) {
        super(base);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd commRestCallCmd = super.buildCommonCmd();
        commRestCallCmd.setCommandTag(6);
        commRestCallCmd.setApiName("billing/gpiab/deliver");
        
        DTGPDeliverPurchaseCmd cmd = (DTGPDeliverPurchaseCmd)getRestCallBase();
        
        StringBuffer sb = new StringBuffer();
        sb.append("&receipt="); // need encode
        // The receipt is the only parameter and goes through Uri.encode, so reserved characters in
        // it survive the query string.
        sb.append( Uri.encode(cmd.receipt));
        
        commRestCallCmd.setApiParams(sb.toString());
        
        return commRestCallCmd;
    }

}
