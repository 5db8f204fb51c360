package me.syvovik.app.im.datatype.message;

/**
 * Tells the SMS gateway that a property of this client changed: its category and tag.
 */
public class DtClientPropertyChangedNotifyMessage extends DTMessage {

    private static final long serialVersionUID = 1L;

    private int category;
    private int tag;

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "DtClientPropertyChangedNotifyMessage{" + "category=" + category + ", tag=" + tag
                + "}" + " " + super.toString();
    }
}
