/*
 * Holds two strings given in first, second order at construction, with a getter for each.
 */
package app.data.setting;

public class NamePair {
    public String first;
    public String second;

    public NamePair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
