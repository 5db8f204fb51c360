// Stand-in for the Vungle SDK's VungleException; the stand-in SDK reports NO_SERVE (no ad to serve).
package com.vungle.warren.error;

public class VungleException extends Exception {
    public static final int NO_SERVE = 1;

    private final int exceptionCode;

    public VungleException(int exceptionCode) {
        super(exceptionCode == NO_SERVE ? "No advertisements are available" : "Vungle error " + exceptionCode);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
