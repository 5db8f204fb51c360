package app.restcall;

import me.elrania.app.im.datatype.DTInteTopupCheckCountryCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class InteTopupCheckCountryEncoder extends RestCallEncoder {

    public InteTopupCheckCountryEncoder(DTRestCallBase base) {
        super(base);
    }
    
    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd commRestCallCmd = super.buildCommonCmd();
        commRestCallCmd.setCommandTag(500);
        commRestCallCmd.setApiName("transfer/checkCountry");
        DTInteTopupCheckCountryCmd cmd = (DTInteTopupCheckCountryCmd) getRestCallBase();
        StringBuffer requestBody = new StringBuffer();
        requestBody.append("&isoCountryCode=");
        // isoCountryCode is the only parameter and is appended without encoding; a null field is
        // sent as the text "null".
        requestBody.append(cmd.isoCountryCode);
        commRestCallCmd.setApiParams(requestBody.toString());
        return commRestCallCmd;
    }
    
}
