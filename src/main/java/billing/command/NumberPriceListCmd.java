/*
 * Encodes a request for the number price list, which carries no parameters of its own.
 */
package billing.command;

import app.restcall.RestCallEncoder;

import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class NumberPriceListCmd extends RestCallEncoder {
    public NumberPriceListCmd(DTRestCallBase cmd) {
        super(cmd);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd dtCommonCmd = super.buildCommonCmd();
        dtCommonCmd.setApiName("/pstn/getNumberPriceList");
        dtCommonCmd.setCommandTag(1104);
        // An empty string is set, so only the tag and API name go out, and the wrapped request is
        // never read.
        String params = "";
        dtCommonCmd.setApiParams(params);
        return dtCommonCmd;
    }
}
