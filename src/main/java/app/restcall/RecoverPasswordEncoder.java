/*
 * Builds the password recovery request: tag 202 and API name "recoverPassword", with the
 * Uri-encoded JSON, the type and the noCode flag as parameters. It can also replace the user id on
 * the base command.
 */
package app.restcall;

import android.net.Uri;

import me.elrania.app.im.datatype.DTRecoverPasswordCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class RecoverPasswordEncoder extends RestCallEncoder {

    /**
     * Public and non-final; it serves as the log tag in buildCommonCmd.
     */
    public static String TAG="RecoverPasswordEncoder";
    
    public RecoverPasswordEncoder(DTRestCallBase requestCmd) {
        super(requestCmd);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd commRestCallCmd = super.buildCommonCmd();

        commRestCallCmd.setCommandTag(202);
        commRestCallCmd.setApiName("recoverPassword");
        

        DTRecoverPasswordCmd cmd = (DTRecoverPasswordCmd)getRestCallBase();
        
        StringBuffer param = new StringBuffer();
        // Only json is Uri-encoded. type and noCode are appended in their plain string forms.
        param.append("&json=").append(Uri.encode(cmd.json)).append("&type=").append(cmd.type).append("&noCode=").append(cmd.noCode);
        TZLog.i(TAG,"commRestCallCmd noCode: ... "+ cmd.noCode);
        commRestCallCmd.setApiParams(param.toString());
        // A user id of 0 leaves the base command's user id as the superclass set it. Any other
        // value replaces it.
        if(cmd.userId!=0){
        	commRestCallCmd.setUserId(cmd.userId);
        }
        
        return commRestCallCmd;
    }

}
