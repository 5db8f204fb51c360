/*
 * Shows a list of credit packages, one row per DTVirtualProduct, with the credit count, a price
 * and an optional bonus line. The price comes from billing ProductDetails looked up by product id
 * when a one-time offer exists. Otherwise it falls back to the product's own currency and price.
 * Callers supply products, billing details and coupon bonuses through the setters, which copy them
 * into the adapter's own collections. getView reads those collections on every bind, and none of
 * the setters calls notifyDataSetChanged, so the caller must refresh the list after changing them.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.ProductDetails;

import app.checkin.CouponBonus;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.DebugLogger;
import app.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.syvovik.app.im.datatype.DTCouponType;
import me.elrania.app.im.datatype.DTVirtualProduct;
import me.syvovik.app.im.log.TZLog;

public class CreditsProductAdapter extends BaseAdapter {

    public static String TAG = "GetCreditsProductListAdapter";

    /**
     * Owned by the adapter: setProducts copies into it, so later changes to the caller's list do
     * not show here.
     */
    public ArrayList<DTVirtualProduct> products = new ArrayList<DTVirtualProduct>();
    public Activity activity;
    public DTCouponType coupon;
    /**
     * May hold several entries for one product id; getView checks every entry against each row.
     */
    public List<CouponBonus> creditBonuses = new ArrayList<>();
    /**
     * Keyed by product id; filled only through setProductDetails and read through
     * getProductDetails.
     */
    public Map<String, ProductDetails> productDetailsById = new HashMap<>();

    /**
     * Caches the row's child views and is stored as the row view's tag, so recycled rows skip the
     * findViewById lookups.
     */
    public static class CreditsItemHolder {
        public TextView subjectView;
        public RelativeLayout itemLayout;
        public TextView priceView;
        public TextView freeView;
        public LinearLayout bonusLayout;
    }

    /**
     * A null list makes addAll throw inside setProducts; the exception is caught and logged, which
     * leaves the adapter empty.
     */
    public CreditsProductAdapter(Activity activity, ArrayList<DTVirtualProduct> products) {
        this.activity = activity;
        setProducts(products);
    }

    //-----------------Base Functional Methods Start-----------------
    @Override
    public int getCount() {
        return this.products.size();
    }

    @Override
    public DTVirtualProduct getItem(int item) {
        return this.products.get(item);
    }

    @Override
    public long getItemId(int id) {
        // The position doubles as the id; products carry no stable numeric id here.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CreditsItemHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(LayoutRes2.activity_get_credits_item, null);
            holder = new CreditsItemHolder();
            holder.itemLayout = (RelativeLayout) convertView.findViewById(IdRes.get_credits_item_layout);
            holder.subjectView = (TextView) convertView.findViewById(IdRes.get_credits_item_subject_text);
            holder.bonusLayout = (LinearLayout) convertView.findViewById(IdRes.get_credits_item_bonus_layout);
            holder.freeView = (TextView) convertView.findViewById(IdRes.get_credits_item_free_text);
            holder.priceView = (TextView) convertView.findViewById(IdRes.get_credits_item_price_text);
            convertView.setTag(holder);
        } else {
            holder = (CreditsItemHolder) convertView.getTag();
        }
        DTVirtualProduct product = getItem(position);
        // Keeps the leading run of digits from the subject, e.g. "500 Credits" gives "500". A
        // subject that starts with a non-digit gives an empty first piece, so the count shows
        // blank.
        String credits = product.subject.split("\\D")[0];
        String creditsUp = activity.getResources().getString(StringIds.more_get_credits_credits_up);
        holder.subjectView.setText(credits + " " + creditsUp);
        ProductDetails inAppProductDetail = getProductDetails(product.getProductId());
        // The billing price is used only when details exist for this id and they carry a one-time
        // purchase offer.
        if (inAppProductDetail != null && inAppProductDetail.getOneTimePurchaseOfferDetails() != null) {
            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = inAppProductDetail.getOneTimePurchaseOfferDetails();
            StringBuilder msg = new StringBuilder();
            msg.append("inAppProductDetail:").append(inAppProductDetail);
            TZLog.d(TAG, msg.toString());
            holder.priceView.setText(oneTimePurchaseOfferDetails.getFormattedPrice());
        } else {
            // Fallback price built from the product's currency symbol and raw price.
            String currencySymbol = KeyboardUtil.getCurrencySymbol(product.currency);
            holder.priceView.setText(currencySymbol + product.price);
        }

        // Both bonus views are hidden first because a recycled row may still show the previous
        // product's bonus.
        holder.bonusLayout.setVisibility(View.GONE);
        holder.freeView.setVisibility(View.GONE);
        if (creditBonuses != null && creditBonuses.size() > 0) {
            for (CouponBonus bonus: creditBonuses) {
                // When several bonuses match the same product with a positive value, each one
                // overwrites the text, so the last match is shown.
                if (product.getProductId().equals(bonus.getProductId())) {
                    int bonusCredit = bonus.getBonus();
                    // A bonus of zero or less leaves the bonus views hidden.
                    if (bonusCredit > 0) {
                        holder.bonusLayout.setVisibility(View.VISIBLE);
                        holder.freeView.setVisibility(View.VISIBLE);
                        String creditsUpLabel = activity.getString(StringIds.more_get_credits_credits_up);
                        holder.freeView.setText(String.format("%s %s", bonusCredit, creditsUpLabel));
                    }
                }
            }
        } else {
            TZLog.d(TAG, "no credit bonus");
        }

        return convertView;
    }
    //-----------------Base Functional Methods End-----------------

    public void onItemSelected(int AdapterCurrentSelect) {
    }


    public DTCouponType getCoupon() {
        return coupon;
    }

    public void setCoupon(DTCouponType coupon) {
        this.coupon = coupon;
    }

    /**
     * Replaces the bonus list with a copy; null simply empties it.
     */
    public void setCreditBonuses(List<CouponBonus> creditBonuses) {
        if (creditBonuses != null) {
            this.creditBonuses.clear();
            this.creditBonuses.addAll(creditBonuses);
        } else {
            this.creditBonuses.clear();
        }
    }

    public void setProducts(ArrayList<DTVirtualProduct> products) {
        try {
            this.products.clear();
            this.products.addAll(products);
        } catch (Exception e) {
            DebugLogger.logFlag("should not exception here why exceptoin = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e), false);
        }
    }

    /**
     * Clears first so details from an earlier load do not linger; null or empty input leaves every
     * row on the fallback price.
     */
    public void setProductDetails(Map<String, ProductDetails> productDetails) {
        productDetailsById.clear();
        if (productDetails != null && productDetails.size() > 0) {
            productDetailsById.putAll(productDetails);
        }
    }

    /**
     * Returns null for an unknown id, which getView treats as "no billing price".
     */
    public ProductDetails getProductDetails(String productId) {
        return productDetailsById.get(productId);
    }
}
