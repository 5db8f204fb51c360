package me.syvovik.app.im.datatype;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A SIP provider a PSTN gateway can place a call through, and the number it calls from.
 */
public class SipProvider implements Serializable {

    private static final long serialVersionUID = 1L;

    public long sipId;
    public String sipServerAddress;
    public String phonePrefix;
    public String continent;
    public String continentRegion;
    public String countryCode;
    public String state;
    public int codec;
    public PstnPhoneNumber phoneNumber;

    @Override
    public String toString() {
        return "SipProvider{" + "sipId=" + sipId + ", sipServerAddress=" + sipServerAddress
                + ", phonePrefix=" + phonePrefix + ", continent=" + continent
                + ", continentRegion=" + continentRegion + ", countryCode=" + countryCode + ", state=" + state
                + ", codec=" + codec + ", phoneNumber=" + phoneNumber + "}";
    }
}
