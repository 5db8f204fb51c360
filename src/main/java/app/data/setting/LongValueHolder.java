/*
 * Holds a long value that stays 0 until setValue is called.
 */
package app.data.setting;

public class LongValueHolder {

    public long value;

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }
}
