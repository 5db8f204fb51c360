package app.billing;

/**
 * Holds whether the current user is treated as a European user, evaluated once.
 */
public final class BillingEuConfig {

    public static final BillingEuConfig instance = new BillingEuConfig();
    /**
     * Evaluated when this class loads; nothing here computes it again.
     */
    public static boolean europeanUser = EuUserUtil.instance.isEuropeanUser();

    public final boolean getEuropeanUser() {
        return europeanUser;
    }
}
