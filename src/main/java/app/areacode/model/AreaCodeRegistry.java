/*
 * Static store of all area code groups and the selected one.
 */
package app.areacode.model;

import java.util.ArrayList;

public class AreaCodeRegistry {
    public static ArrayList<AreaCodeGroup> entries = new ArrayList<>();
    public static AreaCodeGroup current;
}
