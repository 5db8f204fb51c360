package me.syvovik.app.im.datatype;

/**
 * Whether and how the app should be upgraded, and where from.
 */
public class DTGetAppUpgradeInfoResponse extends DTRestCallBase {

    public int actionType;
    public String downloadUrl;
    public String webUrl;

    @Override
    public String toString() {
        return "DTGetAppUpgradeInfoResponse{" + "actionType=" + actionType + ", downloadUrl=" + downloadUrl
                + ", webUrl=" + webUrl + "}" + " " + super.toString();
    }
}
