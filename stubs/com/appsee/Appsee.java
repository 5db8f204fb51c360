// Stand-in for the Appsee session-recording SDK: accepts every call and records nothing.
package com.appsee;

import java.util.Map;

public class Appsee {
    public static void start(String apiKey) {
    }

    public static void setDebugToLogcat(boolean debug) {
    }

    public static void setUserId(String userId) {
    }

    public static void addEvent(String eventName, Map<String, Object> properties) {
    }

    public static void pause() {
    }

    public static void resume() {
    }
}
