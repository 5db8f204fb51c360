/*
 * Holds an int index, and the constructor routes the initial value through setIndex.
 */
package app.data.setting;

public class IndexHolder {

    public int index;

    public IndexHolder(int index) {
        this.setIndex(index);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
