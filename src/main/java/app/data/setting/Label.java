/*
 * Holds one text string, set at construction and read through getText.
 */
package app.data.setting;

public class Label {

    public String text;

    public Label(String text) {

        this.text = text;
    }

    public String getText() {
        return text;
    }
}
