// Stand-in for the Facebook SDK's AppEventsLogger: accepts events and records nothing.
package com.facebook.appevents;

import android.os.Bundle;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public void logEvent(String eventName, Bundle parameters) {
    }
}
