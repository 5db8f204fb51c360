/*
 * Pairs a single String name with an ArrayList of names, both in public fields.
 */
package app.data.setting;

import java.util.ArrayList;

public class StringListHolder {
    public String name;
    public ArrayList<String> names;
}
