// Stand-in for the Tapjoy SDK's TJPlacement: requesting content reports "no content" to its listener on the main looper; no content is ever ready.
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void requestContent() {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestFailure(TJPlacement.this, new TJError(0, "No content available"));
            }
        });
    }

    public boolean isContentReady() {
        return false;
    }

    public void showContent() {
    }
}
