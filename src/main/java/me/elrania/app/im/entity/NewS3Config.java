/*
 * Holds an int switch, read as a boolean by getEnable, and an integer list that starts empty, both
 * with plain setters.
 */
package me.elrania.app.im.entity;

import java.util.ArrayList;
import java.util.List;

public class NewS3Config {
    public int enable = 0;
    public List<Integer> enableAccelerateCountries = new ArrayList<Integer>();

    /**
     * Only 0 is false; any other value, negatives included, is true.
     */
    public boolean getEnable() {
        return (enable == 0) ? false : true;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public List<Integer> getEnableAccelerateCountries() {
        return enableAccelerateCountries;
    }

    public void setEnableAccelerateCountries(List<Integer> enableAccelerateCountries) {
        this.enableAccelerateCountries = enableAccelerateCountries;
    }

}
