package me.elrania.app.im.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import app.resources.IdRes;
import app.ui.guide.view.refresh.OnRefreshListener;

/**
 * A list that loads more rows when the user scrolls past its last row ("pull up"). The list itself
 * is getRefreshableView(); below its last row sits a loading footer (id refresh_loading_bottom)
 * that shows while more rows load. The owner loads in onRefresh and calls onRefreshComplete when
 * done. With pull-up disabled (everything is loaded) the footer stays hidden and nothing fires.
 */
public class PullToRefreshListView extends LinearLayout implements AbsListView.OnScrollListener {

    public ListView listView;
    public LinearLayout loadingFooter;
    public OnRefreshListener refreshListener;
    public boolean pullUpEnable = true;
    public boolean refreshing = false;
    public int refreshingHeight = 0;
    public boolean reachedEnd = false;

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        setOrientation(VERTICAL);
        listView = new ListView(context);
        listView.setOnScrollListener(this);

        loadingFooter = new LinearLayout(context);
        loadingFooter.setId(IdRes.refresh_loading_bottom);
        loadingFooter.setGravity(android.view.Gravity.CENTER);
        ProgressBar progress = new ProgressBar(context);
        loadingFooter.addView(progress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        loadingFooter.setVisibility(GONE);
        listView.addFooterView(loadingFooter, null, false);

        addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ListView getRefreshableView() {
        return listView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Disabling also ends a load that is showing.
     */
    public void setPullUpEnable(boolean enable) {
        this.pullUpEnable = enable;
        if (!enable) {
            onRefreshComplete();
        }
    }

    /**
     * The least height the loading footer takes while it shows. The history sets it on every
     * layout pass, so the footer is asked for a new layout only when the height changes.
     */
    public void setRefreshingHeight(int height) {
        if (height == refreshingHeight) {
            return;
        }
        this.refreshingHeight = height;
        loadingFooter.setMinimumHeight(height);
    }

    public void onRefreshComplete() {
        refreshing = false;
        loadingFooter.setVisibility(GONE);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public final void startRefresh() {
        if (refreshing || !pullUpEnable || refreshListener == null) {
            return;
        }
        refreshing = true;
        loadingFooter.setVisibility(VISIBLE);
        refreshListener.onRefresh();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && reachedEnd) {
            startRefresh();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer counts as a row, so the end is reached when the last data row is in view.
        // The scroll state only changes while the user moves the list, so a short list that shows
        // every row loads more once the user tries to scroll it.
        reachedEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
    }
}
