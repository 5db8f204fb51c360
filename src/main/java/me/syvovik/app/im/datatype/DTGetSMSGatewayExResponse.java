package me.syvovik.app.im.datatype;

import java.util.ArrayList;
import me.elrania.app.im.datatype.SMSGatewayItem;

/**
 * The SMS gateways to send from a private number (or country) with.
 */
public class DTGetSMSGatewayExResponse extends DTRestCallBase {

    public String galdeRiaNumber;
    public String fromISOCC;
    public ArrayList<SMSGatewayItem> gatewayList;

    @Override
    public String toString() {
        return "DTGetSMSGatewayExResponse{" + "galdeRiaNumber=" + galdeRiaNumber
                + ", fromISOCC=" + fromISOCC + ", gatewayList=" + gatewayList + "}" + " " + super.toString();
    }
}
