/*
 * Thrown when a required setup argument is null. The constructor passes no message to the
 * superclass, so getMessage builds the whole text from the stored detail.
 */
package me.elrania.baseadlibrary.exception;

public class InitialConfigurationIllegalArgumentException extends IllegalArgumentException {

    public final String mDetailMessage;

    public InitialConfigurationIllegalArgumentException(final String DetailMessage) {
        super();
        mDetailMessage = DetailMessage;
    }

    @Override
    public String getMessage() {
        return String.format("%s Argument can not be initialized with null , have you declared it in your ADManager?",mDetailMessage);
    }
}
