/*
 * Pairs a long time with an int count, both set in the constructor.
 */
package app.data.setting;

public class CountedTimeHolder {

    public long time;
    public int count;

    public CountedTimeHolder(long time, int count) {
        this.time = time;
        this.count = count;
    }
}
