/*
 * Base toggle listener whose onChanged does nothing unless a subclass overrides it.
 */
package app.data.setting;

public class ToggleCallback {

    public void onChanged(boolean isChecked) {
        // no op
    }
}
