package me.elrania.app.im.datatype;

import org.json.JSONObject;

/**
 * A VPN app suggested for a country, and the share of users it is shown to.
 */
public class VPNData {
    private String vpnName;
    private String vpnPackage;
    private int showRatio;

    /**
     * Reads "name" and "package"; absent keys give "".
     */
    public void fromJson(JSONObject obj) {
        vpnName = obj.optString("name");
        vpnPackage = obj.optString("package");
    }

    public String getVpnName() {
        return vpnName;
    }

    public String getVpnPackage() {
        return vpnPackage;
    }

    public int getShowRatio() {
        return showRatio;
    }

    public void setShowRatio(int showRatio) {
        this.showRatio = showRatio;
    }
}
