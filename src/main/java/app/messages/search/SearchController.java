/*
 * Creates a search implementation from the mode and passes list binding and queries to it. Mode 4
 * searches conversations, 5 favorites and 6 messages scoped by keyword. keyword is read only when
 * the target is created, so setKeyword must come before setMode(6). attachListView and setMode
 * work in either order, since each binds whenever both the target and the list exist.
 */
package app.messages.search;

import android.app.Activity;
import android.widget.ListView;

public class SearchController {

    public Activity activity;
    public ListView listView;
    public int mode;
    public SearchTarget target;
    public String keyword;

    public SearchController(Activity act) {
        activity = act;
    }

    public final void createTarget() {
        switch (mode) {
            case 4:
                target = new ConversationSearch(activity);
                break;
            case 5:
                target = new FavoriteSearch(activity);
                break;
            case 6:
                target = new MessageSearch(activity, keyword);
                break;
            // Any other mode leaves the previous target in place.
            default:
                break;
        }
    }

    public void setKeyword(String q) {
        keyword = q;
    }

    public void attachListView(ListView listView) {
        this.listView = listView;
        if (target != null) {
            target.bindListView(listView);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
        createTarget();
        // Rebinding hands the list view to the new target's adapter and click listener.
        if (listView != null && target != null) {
            target.bindListView(listView);
        }
    }


    public void search(String query) {
        if (target != null) {
            target.search(query);
        }
    }

}
