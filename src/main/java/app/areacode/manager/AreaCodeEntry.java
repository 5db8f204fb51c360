/*
 * Holds one city row from an area code query with its state name, upper-case state code and area
 * code. Entries are displayed and ordered by one label string.
 */
package app.areacode.manager;

public class AreaCodeEntry implements Comparable {

    public String stateName;
    public String stateCode;
    public int code;
    public String city;

    public AreaCodeEntry() {
    }

    public AreaCodeEntry(String nation, String stateName, int code, String city, String stateCode) {
        this.stateName = stateName;
        this.code = code;
        this.city = city;
        this.stateCode = stateCode;
    }

    public String getCity() {
        return city;
    }

    public int getCode() {
        return code;
    }

    public String getStateName() {
        return stateName;
    }

    @Override
    public int compareTo(Object entry) {
        if (entry instanceof AreaCodeEntry) {
            AreaCodeEntry me = (AreaCodeEntry) entry;
            return this.toString().compareTo(me.toString());
        }
        return 0;
    }

    public String getStateCode() {
        return this.stateCode;
    }

    /**
     * Example: city Miami, code 305, state Florida gives "Miami (305), Florida"; with code 0 it
     * gives "Miami, Florida".
     */
    public String toString() {
        String prefix = "";
        if (code > 0) {
            // show the area code only when there is one
            prefix = " (" + code + ")";
        }
        return city + prefix + ", " + stateName;
    }
}
