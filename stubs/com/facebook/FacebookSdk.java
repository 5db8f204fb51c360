// Stand-in for the Facebook SDK's FacebookSdk: remembers that it was initialized; there is no Facebook service here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile boolean initialized;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        initialized = true;
    }
}
