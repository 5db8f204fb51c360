/*
 * Holds two strings given in first, second order at construction, each with a getter.
 */
package app.data.setting;

public class StringPair {
    public String first;
    public String second;

    /**
     * Both values are stored as given, with no null or empty checks.
     */
    public StringPair(String first, String second) {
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
