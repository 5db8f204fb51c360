/*
 * Holds two strings, first and second, each readable through a getter.
 */
package app.data.setting;

public class TextPair {
    public String first;
    public String second;

    /**
     * The parameter order is second then first, so new TextPair("a", "b") gives getFirst() "b" and
     * getSecond() "a".
     */
    public TextPair(String second, String first) {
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
