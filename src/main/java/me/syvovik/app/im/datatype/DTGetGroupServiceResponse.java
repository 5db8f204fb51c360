package me.syvovik.app.im.datatype;

import java.util.ArrayList;

/**
 * The group services, one for each group type, and their agents.
 */
public class DTGetGroupServiceResponse extends DTRestCallBase {

    public ArrayList<GroupServiceItem> groupServiceList;

    @Override
    public String toString() {
        return "DTGetGroupServiceResponse{" + "groupServiceList=" + groupServiceList
                + "}" + " " + super.toString();
    }
}
