package app.restcall;

import me.elrania.app.im.datatype.DTChangeFreeSMSModeCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

import app.settings.AppConstants;

public class ChangeFreeSMSModeEncoder extends RestCallEncoder {

    public ChangeFreeSMSModeEncoder(DTRestCallBase base) {
        super(base);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd commRestCallCmd = super.buildCommonCmd();
        commRestCallCmd.setCommandTag(101);
        commRestCallCmd.setApiName("pstn/sms/switchMode");
        DTChangeFreeSMSModeCmd cmd = (DTChangeFreeSMSModeCmd) getRestCallBase();
        // targetMode is the only caller-supplied value; appType matches FreeSMSModeEncoder's so
        // both calls name the same app type.
        String params = "&targetMode=" + cmd.targetMode + "&appType=" + AppConstants.modeNone;
        commRestCallCmd.setApiParams(params);
        return commRestCallCmd;
    }

}
