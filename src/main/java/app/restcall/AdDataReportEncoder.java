package app.restcall;

import me.elrania.app.im.datatype.DTUploadAdDataCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

import android.net.Uri;

public class AdDataReportEncoder extends RestCallEncoder
{
    /**
     * The same object as the constructor's base, cast once so buildCommonCmd can read jsonObject.
     */
    public DTUploadAdDataCmd uploadAdData;
    
    public AdDataReportEncoder(DTRestCallBase base)
    {
        super(base);
        uploadAdData = (DTUploadAdDataCmd)base;
    }
    
    @Override
    public DTCommonRestCallCmd buildCommonCmd()
    {
        DTCommonRestCallCmd commRestCallCmd = super.buildCommonCmd();
        commRestCallCmd.setCommandTag(7);
        
        commRestCallCmd.setApiName("glb/banner/report");

        StringBuffer sb = new StringBuffer();
        // jsonObject is appended through its string form, URL-encoded; a null field becomes
        // the text "null".
        sb.append("&json=").append(Uri.encode(String.valueOf(uploadAdData.jsonObject)));
        
        commRestCallCmd.setApiParams(sb.toString());
        
        return commRestCallCmd;
    }
}
