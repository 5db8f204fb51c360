/*
 * Pairs a boolean flag with a long time; both keep the Java defaults, false and 0, until set.
 */
package app.data.setting;

public class FlagTimeHolder {
    public boolean flag;
    public long time;

    public long getTime() {
        return time;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
