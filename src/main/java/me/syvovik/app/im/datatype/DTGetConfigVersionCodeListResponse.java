package me.syvovik.app.im.datatype;

/**
 * The versions of the configuration lists on the server.
 */
public class DTGetConfigVersionCodeListResponse extends DTRestCallBase {

    public int configVerCode;
    public int deviceConfigVerCode;
    public int adVerCode;
    public int adAppIdVerCode;
    public int autoLaunchOfferListVerCode;

    @Override
    public String toString() {
        return "DTGetConfigVersionCodeListResponse{" + "configVerCode=" + configVerCode
                + ", deviceConfigVerCode=" + deviceConfigVerCode + ", adVerCode=" + adVerCode
                + ", adAppIdVerCode=" + adAppIdVerCode
                + ", autoLaunchOfferListVerCode=" + autoLaunchOfferListVerCode + "}" + " " + super.toString();
    }
}
