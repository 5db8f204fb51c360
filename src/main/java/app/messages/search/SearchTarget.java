/*
 * Contract for a search target: bind its results and clicks to a list view, then accept query
 * text.
 */
package app.messages.search;

import android.widget.ListView;

public interface SearchTarget {
    public void bindListView(ListView listView);

    public void search(String keyword);
}
