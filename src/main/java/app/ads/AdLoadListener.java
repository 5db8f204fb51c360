/*
 * Callback that receives either a loaded ad item or a failure carrying an integer source code.
 */
package app.ads;

public interface AdLoadListener {
    void onLoaded(AdTimerBase adItem);
    void onFailure(int source);
}
