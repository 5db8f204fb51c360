/*
 * Holds one PendingItem in the public record field, with a getter and setter.
 */
package app.data.setting;

import i.a.a.a.linkpreview.PendingItem;

public class RecordHolder {

    public PendingItem record;

    public PendingItem getRecord() {
        return record;
    }

    public void setRecord(PendingItem record) {
        this.record = record;
    }
}
