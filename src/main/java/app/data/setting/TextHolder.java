/*
 * Holds a String text set at construction and read through getText.
 */
package app.data.setting;

public class TextHolder {

    public String text;

    public TextHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
