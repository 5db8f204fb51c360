/*
 * Holds one public int count, starting at 0, with no accessors.
 */
package app.data.setting;

public class Counter {
    public int count;
}
