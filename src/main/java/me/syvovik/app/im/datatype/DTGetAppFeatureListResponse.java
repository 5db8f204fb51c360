package me.syvovik.app.im.datatype;

import java.util.ArrayList;
import me.elrania.app.im.appfeature.AppFeatureInfo;

/**
 * The app features turned on for the user, and the version of that list.
 */
public class DTGetAppFeatureListResponse extends DTRestCallBase {

    public ArrayList<AppFeatureInfo> appFeatureInfoList;
    public int featureListVersionCode;

    @Override
    public String toString() {
        return "DTGetAppFeatureListResponse{" + "appFeatureInfoList=" + appFeatureInfoList
                + ", featureListVersionCode=" + featureListVersionCode + "}" + " " + super.toString();
    }
}
