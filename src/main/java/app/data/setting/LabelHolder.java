/*
 * Holds a String label given to the constructor, with no accessors.
 */
package app.data.setting;

public class LabelHolder {

    public String label;

    public LabelHolder(String label) {
        this.label = label;
    }
}
