/*
 * Holds a boolean flag set at construction and read through getFlag.
 */
package app.data.setting;

public class FlagHolder {

    public boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
