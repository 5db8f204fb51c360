package app.call;

/**
 * A place calls go to, named by the leading digits that select its rate (a country code such as
 * "44"). RateManager looks a rate up from these digits as it does from a whole number.
 */
public class CallDestination {
    public String code;

    public CallDestination(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
