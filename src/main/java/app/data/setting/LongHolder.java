/*
 * Holds a long value set by the constructor and read through getValue.
 */
package app.data.setting;

public class LongHolder {

    public long value;

    public LongHolder(long value) {

        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
