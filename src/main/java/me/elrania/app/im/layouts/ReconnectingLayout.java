/*
 * Shows the connection state above a message list in one of two ways. If the parent has a title
 * view, its text changes. Otherwise a "connecting" or "disconnected" child, inflated only when
 * first needed, is swapped into a hint container. The constructor looks up both views once through
 * findViews, and each setState call then picks which path to take. The disconnected child carries
 * a retry button, and its touch handler here does one of three things based on login and
 * reachability: opens a dialog, reconnects through DTApplication, or reports that there is no
 * network.
 */
package me.elrania.app.im.layouts;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AppInfo;
import app.core.LoginManager2;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.DebugLogger;
import app.util.DialogUtil;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;

public class ReconnectingLayout implements View.OnTouchListener {
    private final static String TAG = "ReconnectingLayout";

    public enum ReconnectingLayoutState {
        DISCONNECTED, CONNECTING, CONNECTED
    }

    public View mParentView = null;
    public LinearLayout hintLayout;
    public TextView titleView;
    public View disconnectedView;
    public View connectingView;
    public Button retryButton;

    public ReconnectingLayout(View parentView) {
        this.mParentView = parentView;
        findViews();
    }

    public void hide() {
        if (hintLayout != null) {
            hintLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The hint container is passed only for layout parameters (attachToRoot is false), so setState
     * still has to add the view itself.
     */
    public final void inflateConnectingView() {
        LayoutInflater layoutInflater = LayoutInflater.from(hintLayout.getContext());
        connectingView = layoutInflater.inflate(LayoutRes2.connecting_layout, hintLayout, false);
    }

    public final void inflateDisconnectedView() {
        LayoutInflater layoutInflater = LayoutInflater.from(hintLayout.getContext());
        disconnectedView = layoutInflater.inflate(LayoutRes2.disconnected_layout, hintLayout, false);
        // Only the disconnected view has a retry button; registering this object as its touch
        // listener sends presses to onTouch.
        retryButton = (Button) disconnectedView.findViewById(IdRes.btn_retry);
        retryButton.setOnTouchListener(this);
    }

    public final void findViews() {
        // Returning early leaves both titleView and hintLayout null, so later setState calls fail
        // inside its catch block and are only logged.
        hintLayout = (LinearLayout) mParentView.findViewById(IdRes.disconnected_hint);
        if (hintLayout == null) {
            TZLog.e(TAG, "mParentView has no disconnectedHintlayout");
            return;
        }
        // The container starts hidden; only setState with DISCONNECTED or CONNECTING, and only
        // when there is no title view, makes it visible.
        hintLayout.setVisibility(View.GONE);
        titleView = (TextView) mParentView.findViewById(IdRes.messages_first_list_title);
    }

    public void setState(ReconnectingLayoutState state) {
        try {
            // When the parent has a title view, every state only changes that text and returns, so
            // the hint container stays hidden for the life of this object.
            if (state == ReconnectingLayoutState.DISCONNECTED) {
                if (titleView != null) {
                    titleView.setText(StringIds.messages_connect_disconnect);
                    return;
                }

                // Inflated once and then reused on later DISCONNECTED calls.
                if (disconnectedView == null) {
                    inflateDisconnectedView();
                }
                // Clearing first keeps at most one child in the container and detaches the view
                // added before; adding a view that still has a parent would throw.
                hintLayout.removeAllViews();
                hintLayout.addView(disconnectedView);
                hintLayout.setVisibility(View.VISIBLE);
            } else if (state == ReconnectingLayoutState.CONNECTING) {
                if (titleView != null) {
                    titleView.setText(StringIds.messages_connect_connecting);
                    return;
                }
                if (connectingView == null) {
                    inflateConnectingView();
                }
                hintLayout.removeAllViews();
                hintLayout.addView(connectingView);
                hintLayout.setVisibility(View.VISIBLE);
            } else if (state == ReconnectingLayoutState.CONNECTED) {
                if (titleView != null) {
                    titleView.setText(StringIds.title_top_messages);
                    return;
                }
                // Hides the container but keeps its child, which the next DISCONNECTED or
                // CONNECTING call removes.
                hintLayout.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
            DebugLogger.logObject("should not exception ", null);
            TZLog.e(TAG, "setState " + state + " failed: " + Log.getStackTraceString(e));
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only the finger lifting triggers an action; returning true for every event consumes the
        // whole gesture, so no click listener on the button fires.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:

                if (v.getId() == IdRes.btn_retry) {
                    String.format("Click retry button");
                    // A logged-in user gets the dialog from LoginManager2; otherwise a reachable
                    // network triggers an immediate reconnect, and an unreachable one shows a
                    // dialog on the current activity.
                    if (AppInfo.getInstance().getLoggedIn()) {
                        LoginManager2.showOptionalUpdateDialog();
                    } else {
                        if (NetworkMonitor.Companion.getInstance().isReachable()) {
                            DTApplication.reconnectNow();
                        } else {
                            DialogUtil.showNoDataDialog(DTApplication.getInstance().getCurrentActivity());
                        }
                    }

                }
                break;
        }

        return true;
    }
}
