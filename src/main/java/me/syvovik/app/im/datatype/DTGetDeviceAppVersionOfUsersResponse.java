package me.syvovik.app.im.datatype;

import java.util.ArrayList;
import me.elrania.app.im.appfeature.UserDeviceAppInfo;

/**
 * The app versions on the devices of the users asked about.
 */
public class DTGetDeviceAppVersionOfUsersResponse extends DTRestCallBase {

    public ArrayList<UserDeviceAppInfo> userDeviceAppInfoList;

    @Override
    public String toString() {
        return "DTGetDeviceAppVersionOfUsersResponse{" + "userDeviceAppInfoList=" + userDeviceAppInfoList
                + "}" + " " + super.toString();
    }
}
