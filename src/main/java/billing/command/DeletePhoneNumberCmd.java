/*
 * Encodes a request to delete a phone number. The number and its call plan ID are read from the
 * wrapped CallPlanRequest and sent as two plain parameters.
 */
package billing.command;

import app.purchase.request.CallPlanRequest;
import app.restcall.RestCallEncoder;

import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class DeletePhoneNumberCmd extends RestCallEncoder {

    public DeletePhoneNumberCmd(DTRestCallBase restCallBase) {
        super(restCallBase);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd dtCommonCmd = super.buildCommonCmd();
        dtCommonCmd.setCommandTag(1101);
        dtCommonCmd.setApiName("/pstn/share/deletePhoneNumber");
        CallPlanRequest cmd = (CallPlanRequest) getRestCallBase();

        StringBuilder sb = new StringBuilder();
        // These values are appended without Uri.encode, in the form the getters return them. A
        // null String would appear as the text "null".
        sb.append("&phoneNumber=").append(cmd.getPhoneNumber());
        sb.append("&callPlanId=").append(cmd.getCallPlanId());
        dtCommonCmd.setApiParams(sb.toString());
        TZLog.d("Telos", "DeleteNumber Params: " + sb.toString());
        return dtCommonCmd;
    }
}
