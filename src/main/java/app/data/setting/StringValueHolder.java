/*
 * Holds a String value, null until set, with a getter and setter.
 */
package app.data.setting;

public class StringValueHolder {

    public String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
