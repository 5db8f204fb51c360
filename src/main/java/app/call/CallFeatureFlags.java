/*
 * Holds a single static setEnabled switch whose body is empty, so calling it has no effect.
 */
package app.call;

public class CallFeatureFlags {

    public static void setEnabled(boolean enabled) {

    }

}
