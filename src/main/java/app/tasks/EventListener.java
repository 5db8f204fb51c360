/*
 * Callback interface that receives an event key, a server IP and detail text.
 */
package app.tasks;

public interface EventListener {
    void onEvent(String key, String serverIp, String detailInfo);
}
