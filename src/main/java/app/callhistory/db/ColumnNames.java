package app.callhistory.db;

/**
 * Column lists for the plan tables that DatabaseHelper creates, used as the projection of their
 * queries. The readers (PhoneNumberPlan.fromDBCursor, InternationalPlan.fromCursor,
 * Coupon.fromCursor) look each column up by name, so every one they read is listed here.
 */
public final class ColumnNames {

    /**
     * Table private_phone_plan.
     */
    public static final String[] PLAN_COLUMNS = new String[] {
            "plan_id", "product_id", "plan_type", "plan_name", "plan_desc", "phone_number",
            "country_code", "iso_country_code", "target_title", "target_url", "excluded_area",
            "total_minutes", "used_minutes_in", "used_minutes_out", "total_texts", "used_texts_in",
            "used_texts_out", "expiration", "price", "price_type", "period", "period_type",
            "start_time", "end_time", "buf_expire_time", "status", "payment_type",
            "subscription_receipt"
    };

    /**
     * Table international_plan.
     */
    public static final String[] PLAN_SUMMARY_COLUMNS = new String[] {
            "plan_id", "product_id", "plan_type", "plan_name", "iso_countrycode", "total_minutes",
            "used_minutes_in", "used_minutes_out", "total_texts", "used_texts_in", "used_texts_out",
            "price", "currency", "start_time", "end_time", "status", "subscription_receipt"
    };

    /**
     * Table private_phone_coupon.
     */
    public static final String[] PHONE_COLUMNS = new String[] {
            "id", "plan_id", "country_code", "iso_country_code", "phone_type"
    };

    private ColumnNames() {
    }
}
