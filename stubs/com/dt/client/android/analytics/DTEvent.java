// Stand-in for the DT client analytics SDK's DTEvent: accepts events and records nothing.
package com.dt.client.android.analytics;

import java.util.Map;

public class DTEvent {
    public static void event(String categoryId, String actionId, String labelId) {
    }

    public static void event(String categoryId, String actionId, String labelId, long value, Map<String, String> vars) {
    }
}
