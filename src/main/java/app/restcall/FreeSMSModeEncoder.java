package app.restcall;

import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

import app.settings.AppConstants;

public class FreeSMSModeEncoder extends RestCallEncoder {

    public FreeSMSModeEncoder(DTRestCallBase base) {
        super(base);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd commRestCallCmd = super.buildCommonCmd();
        commRestCallCmd.setCommandTag(100);
        commRestCallCmd.setApiName("pstn/sms/getMode");
        // No per-user value is sent; appType comes from AppConstants.modeNone, the same value
        // ChangeFreeSMSModeEncoder sends.
        commRestCallCmd.setApiParams("&appType=" + AppConstants.modeNone);
        return commRestCallCmd;
    }

}
