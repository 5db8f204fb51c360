/*
 * Wraps the HistoryCallItem list given to the constructor, and getItems returns that same list
 * reference.
 */
package app.data.setting;

import java.util.ArrayList;

import me.elrania.app.im.history.HistoryCallItem;

public class CallHistoryHolder {
    public ArrayList<HistoryCallItem> items;

    public CallHistoryHolder(ArrayList<HistoryCallItem> items) {
        this.items = items;
    }

    public ArrayList<HistoryCallItem> getItems() {
        return items;
    }
}
