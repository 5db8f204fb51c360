package app.galderia;

import app.core.AppConfig;
import app.core.AppInfo;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import me.elrania.app.im.datatype.DTApplyPortoutNumberCmd;
import me.elrania.app.im.datatype.DTApplyPortoutNumberResponse;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

/**
 * Porting a private number out to another carrier. The server hands back the account number and
 * PIN the other carrier asks for; the screen that submitted the request gets the answer through
 * the EventBus.
 */
public class PortoutManager {
    private static final String TAG = "PortoutManager";

    public static final class Holder {
        public static final PortoutManager INSTANCE = new PortoutManager();
    }

    public static PortoutManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Porting out is offered only while the server configuration enables it.
     */
    public boolean canApplyPortout() {
        return AppConfig.getInstance().isPortoutEnabled();
    }

    /**
     * Sends the subscriber name and zip code the new carrier needs for the number.
     */
    public void submitPortout(GaldeRiaItemOfMine item, String subscriberName, String zipCode) {
        if (item == null) {
            return;
        }
        DTApplyPortoutNumberCmd cmd = new DTApplyPortoutNumberCmd();
        cmd.deviceId = TpClient.getInstance().getDeviceId();
        cmd.countryCode = item.countryCode;
        cmd.areaCode = item.areaCode;
        cmd.phoneNumber = item.phoneNumber;
        cmd.providerId = item.providerId;
        cmd.packageServiceId = item.packageServiceId;
        cmd.clientversion = AppInfo.getInstance().getAppVersion();
        JSONObject info = new JSONObject();
        try {
            info.put("subscriberName", subscriberName);
            info.put("zipCode", zipCode);
        } catch (JSONException e) {
            TZLog.e(TAG, "submitPortout json error " + e.getMessage());
        }
        cmd.portoutInfo = info.toString();
        TZLog.i(TAG, "submitPortout number " + item.phoneNumber);
        TpClient.getInstance().applyPortoutNumber(cmd);
    }

    public void onSubmitResponse(DTApplyPortoutNumberResponse response) {
        TZLog.i(TAG, "onSubmitResponse errCode = " + (response == null ? -1 : response.getErrCode()));
        if (response != null) {
            EventBus.getDefault().post(response);
        }
    }
}
