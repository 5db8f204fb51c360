package me.syvovik.app.im.datatype;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A PSTN gateway server offered for a call: its agent user id, zone, load, network and location,
 * and the SIP providers behind it.
 */
public class PGSInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String agentId;
    public int cloudZoneId;
    public int load;
    public boolean isBgpNetwork;
    public String isp;
    public String networkId;
    public String continent;
    public String continentRegion;
    public String countryCode;
    public String state;
    public ArrayList<SipProvider> sipProviderList;

    @Override
    public String toString() {
        return "PGSInfo{" + "agentId=" + agentId + ", cloudZoneId=" + cloudZoneId + ", load=" + load
                + ", isBgpNetwork=" + isBgpNetwork + ", isp=" + isp + ", networkId=" + networkId
                + ", continent=" + continent + ", continentRegion=" + continentRegion
                + ", countryCode=" + countryCode + ", state=" + state + ", sipProviderList=" + sipProviderList
                + "}";
    }
}
