package me.syvovik.app.im.datatype;

import java.util.ArrayList;
import me.elrania.app.im.datatype.SMSGatewayItem;

/**
 * The SMS gateways to send with.
 */
public class DTGetSMSGatewayResponse extends DTRestCallBase {

    public ArrayList<SMSGatewayItem> smsGatewayItemList;

    @Override
    public String toString() {
        return "DTGetSMSGatewayResponse{" + "smsGatewayItemList=" + smsGatewayItemList
                + "}" + " " + super.toString();
    }
}
