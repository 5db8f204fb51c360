/*
 * Pairs a String text with a boolean flag; they start as null and false until their setters run.
 */
package app.data.setting;

public class TextFlagHolder {
    public String text;
    public boolean flag;

    public String getText() {
        return text;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
