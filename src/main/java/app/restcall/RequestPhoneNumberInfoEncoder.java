package app.restcall;

import me.elrania.app.im.datatype.RequestPhoneNumberInfoCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class RequestPhoneNumberInfoEncoder extends RestCallEncoder
{

    public RequestPhoneNumberInfoEncoder(DTRestCallBase base)
    {
        super(base);
    }
    @Override
    public DTCommonRestCallCmd buildCommonCmd()
    {
        DTCommonRestCallCmd commRestCallCmd = super.buildCommonCmd();
        commRestCallCmd.setCommandTag(651);
        commRestCallCmd.setApiName("pstn/queryPhoneNumMultInfo");
        RequestPhoneNumberInfoCmd cmd = (RequestPhoneNumberInfoCmd) this.getRestCallBase();
        
        final StringBuffer params = new StringBuffer();
        params.append("&countryCode=");
        // Country code and phone number go out unencoded; queryType is sent under the name
        // qTypeInfo.
        params.append(cmd.countryCode);
        params.append("&phoneNumber=");
        params.append(cmd.phoneNumber);
        params.append("&qTypeInfo=");
        params.append(cmd.queryType);
           
        commRestCallCmd.setApiParams(params.toString());
        
        // Logs the full query, phone number included.
        TZLog.d("RequestPhoneNumerInfoEncoder", "json commond string :"+params.toString());
        return commRestCallCmd;
    }
}
