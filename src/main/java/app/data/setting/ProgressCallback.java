/*
 * Base progress listener whose onProgress does nothing unless a subclass overrides it.
 */
package app.data.setting;

public class ProgressCallback {
    public void onProgress(int progress) {}
}
