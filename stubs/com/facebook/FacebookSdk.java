// Stand-in for the Facebook SDK's FacebookSdk: remembers that it was initialized and the context it was given; there is no Facebook service here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile boolean initialized;
    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        initialized = true;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
