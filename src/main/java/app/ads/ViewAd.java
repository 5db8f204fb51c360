/*
 * Wraps an externally supplied View as an ad item that always reports ready and loaded and ignores
 * timer ticks.
 */
package app.ads;

import android.view.View;

import me.elrania.app.im.util.DTTimer;

public class ViewAd extends AdTimerBase{
    public View view;

    @Override
    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public void onTimer(DTTimer timer) {

    }
}
