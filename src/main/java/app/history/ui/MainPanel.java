/*
 * Common contract for main-screen tabs: visibility, refresh, back and touch.
 */
package app.history.ui;

import android.view.View;

public interface MainPanel extends View.OnTouchListener {
    void setPanelVisibility(int visibility);

    void refresh();

    boolean onBackPressed();
}
