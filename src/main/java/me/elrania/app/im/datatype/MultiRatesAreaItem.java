package me.elrania.app.im.datatype;

/**
 * A country covered by a call-rate level, with its average rate.
 */
public class MultiRatesAreaItem {
    public int countryCode;
    public String countryName;
    public float avgRate;

    @Override
    public String toString() {
        return "countryCode=" + countryCode + " countryName=" + countryName + " avgRate=" + avgRate;
    }
}
