/*
 * Holds one public long offset, starting at 0, with no accessors.
 */
package app.data.setting;

public class Offset {
    public long offset;
}
