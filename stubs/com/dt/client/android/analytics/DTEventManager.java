// Stand-in for the DT client analytics SDK's DTEventManager: keeps the application context the SDK's own helpers read, sends and records nothing.
package com.dt.client.android.analytics;

import android.content.Context;

public class DTEventManager {
    private static final DTEventManager INSTANCE = new DTEventManager();

    private Context context;

    public static DTEventManager getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public static class Builder {
        public Builder(Context context) {
            if (context != null) {
                INSTANCE.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            }
        }

        public Builder setPushUrl(String url) {
            return this;
        }

        public Builder setSensitiveFields(boolean sensitive) {
            return this;
        }

        public Builder setPushToken(String token) {
            return this;
        }

        public Builder setAppName(String appName) {
            return this;
        }

        public Builder setDebug(boolean debug) {
            return this;
        }

        public Builder setCountryCode(String countryCode) {
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            return this;
        }

        public Builder setUserId(long userId) {
            return this;
        }

        public Builder setPushLimitNum(int num) {
            return this;
        }

        public Builder setPushTime(int minutes) {
            return this;
        }

        public void start() {
        }
    }
}
