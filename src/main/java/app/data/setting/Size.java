/*
 * Holds one int size, set by the constructor and read through getSize.
 */
package app.data.setting;

public class Size {
    public int size;

    public Size(int size) {

        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
