/*
 * Process-wide flag object reached through a nested holder; the public, mutable enabled field
 * starts true, and isEnabled reads it without synchronization.
 */
package app.feature2;

public class FeatureFlag {
    public boolean enabled = true;

    public static FeatureFlag getInstance() {
        return FeatureFlagHolder.getInstance();
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public static final class FeatureFlagHolder {
        public static final FeatureFlag INSTANCE = new FeatureFlag();

        public static FeatureFlag getInstance() {
            return INSTANCE;
        }
    }
}
