/*
 * Reports one feature flag that is hard-wired off, since isEnabled always returns false.
 */
package app.feature;

public class DefaultFeatureFlags {
  public static boolean isEnabled() {
    return false;
  }
}
