package app.ads;

import app.data.setting.IndexHolder;
import me.elrania.app.im.util.DTTimer;

import org.greenrobot.eventbus.EventBus;

/**
 * Timed ad stub: it never shows anything, its timer only posts an event with its type.
 */
public class TimedAdStub extends ViewAd {

    /**
     * Each tick only posts an IndexHolder carrying this ad's type, so subscribers can move on.
     */
    @Override
    public void onTimer(DTTimer timer) {
        EventBus.getDefault().post(new IndexHolder(getType()));
    }

    @Override
    public boolean isReady(){
        return false;
    }

    @Override
    public boolean isLoaded(){
        return false;
    }
}
