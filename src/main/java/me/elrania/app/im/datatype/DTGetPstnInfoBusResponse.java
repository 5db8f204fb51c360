package me.elrania.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTGetGroupServiceResponse;

import org.json.JSONArray;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetPstnInfoBusResponse extends DTRestCallBase {
    public DTFreeSMSInfoResponse freeSMSInfoResponse;
    public DTGetGroupServiceResponse getGroupServiceResponse;
    /** ISO country codes where the new BICS route is supported */
    public ArrayList<String> supportBicsCountryList;
    public int userSettingVersionId;

    /**
     * Reads the SupportNewBicsCC array of country codes into supportBicsCountryList.
     */
    public void fromJson(JSONArray supportNewBicsCCArray) {
        supportBicsCountryList = new ArrayList<String>();
        for (int i = 0; i < supportNewBicsCCArray.length(); i++) {
            String cc = supportNewBicsCCArray.optString(i);
            if (cc != null && !cc.isEmpty()) {
                supportBicsCountryList.add(cc);
            }
        }
    }
}
