/*
 * Mutable boolean holder, so a map entry's flag changes in place.
 */
package ads.manager.data;

public class Toggle {
    public boolean enabled;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
