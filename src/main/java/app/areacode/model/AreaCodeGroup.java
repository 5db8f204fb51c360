/*
 * Data holder for one named area code group with string rows, label and offers.
 */
package app.areacode.model;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.AutoLaunchOffer;

public class AreaCodeGroup {
    public String code;
    public String name;
    public ArrayList<ArrayList<String>> rows;
    public String label;
    public ArrayList<AutoLaunchOffer> offers;
}
