/*
 * Builds the info-bus request (tag 105) from the app, store, country and version values in a
 * wrapped DTGetGwebInfoBusCmd. It adds coordinates when a last location is known and logs the
 * final parameter string.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTGetGwebInfoBusCmd;
import me.elrania.app.im.util.LocationHelper;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class GwebInfoBusCmd extends RestCallEncoder {

    public GwebInfoBusCmd(DTRestCallBase cmdDelegate) {
        super(cmdDelegate);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd commonCmd = super.buildCommonCmd();
        commonCmd.setApiName("gwebsvr/infoBus");
        commonCmd.setCommandTag(105);
        DTGetGwebInfoBusCmd cmd = (DTGetGwebInfoBusCmd)this.getRestCallBase();

        StringBuilder sb = new StringBuilder();
        // Values are appended unencoded, e.g. appId 3 and storeId 1 start the string with
        // "&appId=3&storeID=1".
        sb.append("&appId=").append(cmd.appId);
        sb.append("&storeID=").append(cmd.storeId);
        sb.append("&countryCode=").append(cmd.countryCode);
        sb.append("&clientVersion=").append(cmd.clientVersion);
        // Coordinates are optional: with no last location, the lng and lat pairs are left out
        // entirely. The helper is queried again for each coordinate it reads.
        if(LocationHelper.getInstance().getLastLocation() != null){
            sb.append("&lng=").append(LocationHelper.getInstance().getLastLocation().getLongitude());
            sb.append("&lat=").append(LocationHelper.getInstance().getLastLocation().getLatitude());
        }

        commonCmd.setApiParams(sb.toString());
        TZLog.d("GetGwebInfoBusEncoder", "api params: " + sb.toString());
        return commonCmd;
    }
}
