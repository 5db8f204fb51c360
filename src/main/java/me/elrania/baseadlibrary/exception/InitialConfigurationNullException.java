/*
 * Signals a null required configuration. getMessage ignores the superclass message and wraps the
 * stored detail in a fixed hint about the ADManager declaration.
 */
package me.elrania.baseadlibrary.exception;

public class InitialConfigurationNullException extends NullPointerException {

    public final String mDetailMessage;

    public InitialConfigurationNullException(final String DetailMessage) {
        super();
        mDetailMessage = DetailMessage;
    }

    @Override
    public String getMessage() {
        return String.format("%s configuration can not be initialized with null , have you declared it in your ADManager?", mDetailMessage);
    }
}
