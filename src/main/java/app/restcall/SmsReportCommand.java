/*
 * Builds the SMS report request with tag 108 and the pstn/smsReport path, sending the
 * getFromClient value and the records.
 */
package app.restcall;

import android.net.Uri;

import me.elrania.app.im.datatype.DTSMSReportCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class SmsReportCommand extends RestCallEncoder {

    public SmsReportCommand(DTRestCallBase restCallBase) {
        super(restCallBase);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd cmdBase = super.buildCommonCmd();

        cmdBase.setCommandTag(108);
        cmdBase.setApiName("pstn/smsReport");
        DTSMSReportCmd smsReportCmd = (DTSMSReportCmd) getRestCallBase();
        // Records are Uri-encoded so that separators inside them stay within one parameter.
        // fromClient is appended without encoding.
        String params = "&fromClient="+smsReportCmd.getFromClient()+"&records="+ Uri.encode(smsReportCmd.getRecords());
        cmdBase.setApiParams(params);
        return cmdBase;
    }

}
