/*
 * Holds one int index with a getter; it stays 0 unless assigned directly.
 */
package app.data.setting;

public class Index {
    public int index;

    public int getIndex() {
        return index;
    }
}
