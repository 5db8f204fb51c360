/*
 * Draws a five-segment network signal indicator inside a layout found under the given root view.
 * The segments are bound once in order, and setSignalLevel colours the first level segments, using
 * a separate colour pair on small screens.
 */
package app.history.ui;

import android.view.View;
import android.widget.LinearLayout;

import app.resources.R;

import java.util.ArrayList;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;

public class NetworkSignalBar {

    public LinearLayout signalBar;
    public ArrayList<View> signalBars;

    public NetworkSignalBar(View rootView) {
        bindViews(rootView);
    }
    /**
     * The list order fixes which bar each level lights: index 0 is network_signal_1 and index 4 is
     * network_signal_5.
     */
    public final void  bindViews(View rootView) {
        signalBar = (LinearLayout) rootView.findViewById(R.id.network_signal_bar);

        signalBars = new ArrayList<>();
        View bar = signalBar.findViewById(R.id.network_signal_1);
        signalBars.add(bar);
        bar = signalBar.findViewById(R.id.network_signal_2);
        signalBars.add(bar);
        bar = signalBar.findViewById(R.id.network_signal_3);
        signalBars.add(bar);
        bar = signalBar.findViewById(R.id.network_signal_4);
        signalBars.add(bar);
        bar = signalBar.findViewById(R.id.network_signal_5);
        signalBars.add(bar);
    }

    // 0-5
    public void setSignalLevel(int level) {
        if (level > signalBars.size()) {
            return;
        }
        int color = 0;
        int bgColor = 0;
        if (DtUtil.isSmallScreen()) {
            color = R.color.network_signal_bar_color_4small;
            bgColor = R.color.network_signal_bar_color_background_4small;
        } else {
            color = R.color.network_signal_bar_color;
            bgColor = R.color.network_signal_bar_color_background;
        }
        for (int i = 0; i < signalBars.size(); i++) {
            View bar = signalBars.get(i);
            bar.setBackgroundColor(DTApplication.getInstance().getResources().getColor(bgColor));
        }
        for (int i = 0; i < level; i++) {
            View bar = signalBars.get(i);
            bar.setBackgroundColor(DTApplication.getInstance().getResources().getColor(color));
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden bar takes up no layout space.
     */
    public void setSignalBarVisible(boolean visible) {
        if (visible) {
            signalBar.setVisibility(View.VISIBLE);
        } else {
            signalBar.setVisibility(View.GONE);
        }
    }
}
