/*
 * Holds one int count, starting at 0, with getter and setter.
 */
package app.data.setting;

public class Count {
    public int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
