package app.ui.guide.view.refresh;

/**
 * Called when the user pulls a refreshable list to load more; the owner loads and then calls
 * onRefreshComplete on the list.
 */
public interface OnRefreshListener {
    void onRefresh();
}
