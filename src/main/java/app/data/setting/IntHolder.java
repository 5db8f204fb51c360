/*
 * Holds an int value that stays 0 until setValue is called.
 */
package app.data.setting;

public class IntHolder {
    public int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
