/*
 * Two converters over Play Billing ProductDetails. One returns the first subscription offer's
 * pricing phases and never returns null; the other turns a one-time product into a JSON string.
 */
package app.billing;

import com.android.billingclient.api.ProductDetails;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

public final class ProductDetailsHelper {
    // Pricing phases of the first subscription offer, or an empty list when there are none
    public static final List<ProductDetails.PricingPhase> getPricingPhases(
            ProductDetails productDetails) {
        // A null offer list, a null first offer and null phases all fall back to the empty list.
        // An offer list that is present but empty is not checked, and get(0) on it throws
        // IndexOutOfBoundsException.
        List<ProductDetails.PricingPhase> pricingPhases = (productDetails.getSubscriptionOfferDetails() == null || productDetails.getSubscriptionOfferDetails().get(0) == null || productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases() == null) ? null : productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList();
        if (pricingPhases == null) {
            // Kotlin's emptyList is read-only, so callers must not add to the result.
            pricingPhases = kotlin.collections.CollectionsKt.emptyList();
        }

        return pricingPhases;
    }

    // JSON description of a one-time product; empty when it has no one-time offer
    public static final String toJson2(
            ProductDetails productDetails) {
        if (productDetails.getOneTimePurchaseOfferDetails() == null)
            return "";

        JsonObject originalJson = new JsonObject();
        originalJson.addProperty("productId", productDetails.getProductId());
        originalJson.addProperty("title", productDetails.getTitle());
        originalJson.addProperty("type", productDetails.getProductType());
        originalJson.addProperty("name", productDetails.getName());
        originalJson.addProperty("description", productDetails.getDescription());
        originalJson.addProperty("price", productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
        // The amount is in micro-units, so a price of 1.99 appears as 1990000 next to the
        // formatted price text.
        originalJson.addProperty("price_amount_micros", productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
        originalJson.addProperty("price_currency_code", productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
        return new Gson().toJson(originalJson);
    }
}
