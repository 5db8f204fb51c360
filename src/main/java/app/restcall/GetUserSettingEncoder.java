package app.restcall;

import me.elrania.app.im.datatype.GetUserSettingCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class GetUserSettingEncoder extends RestCallEncoder
{
    public GetUserSettingEncoder(DTRestCallBase base)
    {
        super(base);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd()
    {
        DTCommonRestCallCmd commRestCallCmd = super.buildCommonCmd();
        commRestCallCmd.setCommandTag(654);
        commRestCallCmd.setApiName("pstn/getUserSetting");

        GetUserSettingCmd cmd = (GetUserSettingCmd)getRestCallBase();
        StringBuffer sb = new StringBuffer();
        sb.append("&clientUserId=");
        // Sends only clientUserId, read from the cmd's clinetUserId field and appended without
        // encoding.
        sb.append(cmd.clinetUserId);
        commRestCallCmd.setApiParams(sb.toString());
        return commRestCallCmd;
    }
}
