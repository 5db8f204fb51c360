/*
 * Holds an int count set at construction and read through getCount.
 */
package app.data.setting;

public class CountHolder {

    public int count;

    public CountHolder(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
