/*
 * Declares an empty class with no fields or methods.
 */
package app.billing3;

public class BillingPlaceholder {
}
