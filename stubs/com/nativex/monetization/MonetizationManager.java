// Stand-in for the NativeX SDK's MonetizationManager: no offer service is reachable here, so session creation fails on the main looper.
package com.nativex.monetization;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nativex.monetization.listeners.SessionListener;

public class MonetizationManager {
    public static void createSession(Context context, String appId, String publisherUserId, final SessionListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.createSessionCompleted(false, false, null);
            }
        });
    }
}
