package me.syvovik.app.im.datatype;

import java.util.ArrayList;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The group services, one for each group type, and their agents.
 */
public class DTGetGroupServiceResponse extends DTRestCallBase {

    public ArrayList<GroupServiceItem> groupServiceList;

    /**
     * Reads the "GrpServices" section: each key is a group service type, its value the list of
     * agent user ids serving that type.
     */
    public void fromJson(JSONObject json) {
        ArrayList<GroupServiceItem> list = new ArrayList<GroupServiceItem>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            int serviceType;
            try {
                serviceType = Integer.parseInt(key);
            } catch (NumberFormatException e) {
                continue;
            }
            JSONArray agents = json.optJSONArray(key);
            if (agents == null) {
                GroupServiceItem item = new GroupServiceItem();
                item.groupServiceType = serviceType;
                item.agentId = json.optLong(key);
                list.add(item);
                continue;
            }
            for (int i = 0; i < agents.length(); i++) {
                GroupServiceItem item = new GroupServiceItem();
                item.groupServiceType = serviceType;
                item.agentId = agents.optLong(i);
                list.add(item);
            }
        }
        groupServiceList = list;
    }

    @Override
    public String toString() {
        return "DTGetGroupServiceResponse{" + "groupServiceList=" + groupServiceList
                + "}" + " " + super.toString();
    }
}
