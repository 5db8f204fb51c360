/*
 * Shows a hint built from the balance passed in the launch intent and offers one purchasable
 * credit product, plus a link to a screen for earning credit free. On creation it loads the
 * virtual product list, either from the copy cached in BillingManager or by requesting it over
 * protocol 1296, whose reply arrives in onResultReceived. handleProductList then posts message 0
 * or 1 to the handler. The handler closes the waiting dialog and either shows the first product
 * and starts the Google Play billing helper, or hides the purchase area. Tapping the product opens
 * a payment chooser; picking Google Play refreshes an expired purchase quota if needed, checks the
 * quota and creates an in-app order, with a coupon when one is usable.
 */
package me.telos.app.im.module.credit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import app.analytics.AnalyticsLogger;
import app.billing.GooglePlayBillingManager;
import app.billing.ProductDetailsHelper;
import app.dialog2.CustomDialog;
import app.core.AppInfo;
import app.core.ChatEventDispatcher;
import app.core.ResponseCallback;
import app.checkin.CouponManager;
import app.billing2.BillingManager;
import app.billing2.GooglePlayQuota;
import app.billing2.PurchaseQuota;
import app.telos.galderia.GaldeRiaHelper;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringIds;
import app.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.telos.model.PhoneNumberPlan;
import me.elrania.app.im.tp.TpClient;
import me.telos.app.im.config.base.BaseTelosActivity;
import me.syvovik.app.im.datatype.DTCouponType;
import me.syvovik.app.im.datatype.DTGPInAppProduct;
import me.syvovik.app.im.datatype.DTGetVirtualProductListResponse;
import me.elrania.app.im.datatype.DTVirtualProduct;
import me.syvovik.app.im.log.TZLog;

public class GetTelosCreditsActivity extends BaseTelosActivity implements View.OnClickListener, ResponseCallback {
    public TextView hintView;
    public TextView amountView;
    public TextView priceView;
    public RelativeLayout purchaseLayout;
    public RelativeLayout freeLayout;

    /**
     * Filled from the last successful response; only its first entry is ever selected and
     * displayed.
     */
    public ArrayList<DTVirtualProduct> productList;
    /**
     * Handed to billingHelper.initialize in showPurchaseDetails, so product details exist only for
     * these entries.
     */
    public ArrayList<DTGPInAppProduct> gpProductList;
    public DTVirtualProduct selectedProduct;
    /**
     * Taken from the "field_balance" extra, 0 when absent, and used only to format the hint.
     */
    public int balance;

    /**
     * Owned by this activity: it is initialized only after the product list loads and its
     * connection is ended in onDestroy.
     */
    public final GooglePlayBillingManager billingHelper = new GooglePlayBillingManager();
    /**
     * Every message first cancels the waiting dialog shown by loadProductList; 0 means a product
     * was selected and 1 means the list was missing, failed or empty.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            cancelPendingDialog();
            switch (msg.what) {
                case 0:
                    AnalyticsLogger.getInstance().logEvent("get_telos_credits", "get_telos_credits_get_product_list_success");
                    showPurchaseDetails();
                    break;
                case 1:
                    AnalyticsLogger.getInstance().logEvent("get_telos_credits", "get_telos_credits_get_product_list_fail");
                    hidePurchaseLayout();
                    break;
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_get_telos_credits);

        AnalyticsLogger.getInstance().logEvent("get_telos_credits", "get_telos_credits_enter_page");
        // Registered before initViews, because loadProductList may send the 1296 request whose
        // reply comes back through this listener.
        ChatEventDispatcher.getInstance().registerListener(1296, this);

        AppInfo.getInstance().updateStepIndex(1);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        billingHelper.endConnection();
        ChatEventDispatcher.getInstance().unregisterListener(this);
    }

    @Override
    public void onResultReceived(int funcProtocol, Object result) {
        // Replies for other protocols are ignored here.
        if (funcProtocol != 1296) {
            return;
        }

        handleProductList((DTGetVirtualProductListResponse) result);
    }

    @Override
    public void onErrorReceived(int funcProtocol, Object result) {
    }

    public final void tryPurchase(DTVirtualProduct product, DTCouponType coupon) {
        if (product == null) {
            return;
        }

        // The amount is cast to int before the quota check; when canBuy refuses it, a dialog shows
        // the maximum and already purchased quota and no order is made.
        final int amountToPurchase = (int) product.amount;
        if (!GooglePlayQuota.getInstance().canBuy(amountToPurchase)) {
            BillingManager.getInstance().showQuotaNotEnoughDialog(this,
                    GooglePlayQuota.getInstance().getMaxQuota(),
                    GooglePlayQuota.getInstance().getPurchasedAmount());

            AnalyticsLogger.getInstance().logEventWithDetails("google_play_in_app",
                    "gp_inapp_not_enouht_toast", null, 0L);
            return;
        }

        if (product != null) {
            createOrder(product, coupon);
        }
    }

    /**
     * The waiting dialog opened here is closed by the handler on both success and failure,
     * including when the cached list is reused without a network call.
     */
    public final void loadProductList() {
        showWaitingDialog(StringIds.wait);
        // The cache stays null until a reply with error code 0 has been stored by
        // handleProductList.
        if (BillingManager.getInstance().getVirtualProductList() == null) {
            fetchProductList();
        } else {
            handleProductList(BillingManager.getInstance().getVirtualProductList());
        }
    }

    public final void handleProductList(DTGetVirtualProductListResponse response) {
        // A missing reply is treated the same as a failed one, which hides the purchase area.
        if (response == null) {
            handler.sendEmptyMessage(1);
            return;
        }

        if (response.getErrCode() == 0) {
            // Only successful replies are cached, so after a failure the next visit asks the
            // server again.
            BillingManager.getInstance().setVirtualProductList(response);

            if (!TextUtils.isEmpty(response.braintreeInfo)) {
                BillingManager.getInstance().setBraintreeAccountInfo(response.braintreeInfo);
            }

            productList = response.selfProductList;
            gpProductList = response.gpInAppProductList;
            // Success alone is not enough: a reply with code 0 but an empty selfProductList still
            // posts 1 and hides the purchase area.
            final boolean hasProduct = productList != null && productList.size() > 0;
            if (hasProduct) {
                selectedProduct = productList.get(0);
                handler.sendEmptyMessage(0);
                return;
            }
        }

        handler.sendEmptyMessage(1);
    }

    public final void hidePurchaseLayout() {
        if (purchaseLayout != null) {
            purchaseLayout.setVisibility(View.GONE);
        }
    }

    public final void initViews() {
        initTitleBar();
        setTitleResource(StringIds.credit_get_telos_credits, null);
        hintView = (TextView) findViewById(IdRes.activity_get_credits_hint);
        purchaseLayout = (RelativeLayout) findViewById(IdRes.activity_get_credits_purchase_layout);
        freeLayout = (RelativeLayout) findViewById(IdRes.activity_get_credits_free_layout);
        purchaseLayout.setOnClickListener(this);
        freeLayout.setOnClickListener(this);

        amountView = (TextView) findViewById(IdRes.activity_get_credits_purchase_amount);
        priceView = (TextView) findViewById(IdRes.activity_get_credits_purchase_price);

        balance = getIntent().getIntExtra("field_balance", 0);
        hintView.setText(Html.fromHtml(getString(StringIds.credit_need_to_buy, balance)));

        // Called last because the handler writes to purchaseLayout, amountView and priceView,
        // which must already be bound.
        loadProductList();
    }

    /**
     * Returns without any message when the network is down, the billing service is not connected,
     * or product details for this product have not been loaded by the billing helper.
     */
    public final void createOrder(DTVirtualProduct product, DTCouponType coupon) {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            return;
        }

        if (!GooglePlayBillingManager.isServiceConnected()) {
            return;
        }
        if (product == null) {
            return;
        }
        ProductDetails productDetails = billingHelper.findProductDetails(product.getProductId());
        if (productDetails == null) {
            return;
        }

        // The product is recorded as the last paid product before the order is created.
        BillingManager.getInstance().setLastPayProduct(product);
        AnalyticsLogger.getInstance().logEventWithDetails("google_play_in_app", "gp_inapp_create_order", null, 0L);
        String payload = ProductDetailsHelper.toJson2(productDetails);
        // A coupon id is passed only when the coupon can be used; an unusable coupon still lets
        // the order go ahead without it and shows an out-of-date toast.
        if (coupon != null && coupon.canUse()) {
            int couponId = coupon.getCouponId();
            billingHelper.createInAppOrder(product, payload, String.valueOf(couponId), null);
        } else {
            billingHelper.createInAppOrder(product, payload, null, null);
            if (coupon != null) {
                Toast.makeText(this, DTApplication.getInstance().getString(StringIds.purchase_product_coupon_out_of_date), Toast.LENGTH_LONG).show();
            }
        }
    }

    public final void fetchProductList() {
        TpClient.getInstance().getVirtualProductList(1);
    }

    public final void showPaymentChooser(DTVirtualProduct product) {
        if (product == null) {
            return;
        }

        ArrayList<String> paymentList = new ArrayList<>();
        // Google Play is offered only when its details for this product were loaded; otherwise the
        // chooser opens with no options.
        ProductDetails productDetails = billingHelper.findProductDetails(product.getProductId());
        if (productDetails != null) {
            paymentList.add(getString(StringIds.telos_pay_google_play));
        }

        final String[] paymentOptions = paymentList.toArray(new String[paymentList.size()]);
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getString(StringIds.pay_choose_payment_title));
        builder.setItems(paymentOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String payment = paymentOptions[which];
                if (TextUtils.isEmpty(payment)) {
                    return;
                }

                // The choice is identified by comparing the tapped label with the same string
                // resource used to build the list.
                if (payment.equals(DTApplication.getInstance().getString(StringIds.telos_pay_google_play))) {
                    AnalyticsLogger.getInstance().logEvent("get_telos_credits", "get_telos_credits_google_play_choose");
                    startGooglePlayPurchase();
                }
            }
        });

        builder.showDialog();
    }

    public final void showPurchaseDetails() {
        // selectedProduct is never null here, because only message 0 calls this and
        // handleProductList posts 0 just after setting it.
        purchaseLayout.setVisibility(View.VISIBLE);
        amountView.setText(selectedProduct.amount + " " + getString(StringIds.credits));
        priceView.setText(getString(StringIds.choose_plan_dollar) + selectedProduct.price);

        // Billing starts only now, once the in-app product list from the server is known.
        billingHelper.initialize(this, BillingClient.ProductType.INAPP, gpProductList, billingListener);
    }

    public final void startGooglePlayPurchase() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            return;
        }

        AnalyticsLogger.getInstance().logEventWithDetails("google_play_in_app",
                "gp_inapp_click_gp", null, 0L);
        if (GooglePlayQuota.getInstance().isQuotaExpired()) {
            // The listener is set before the refresh so that it receives the result; on success it
            // retries the purchase, and it clears itself afterwards so a later refresh does not
            // trigger a purchase again.
            GooglePlayQuota.getInstance().setListener(new PurchaseQuota.QuotaCallback() {
                @Override
                public void onResult(boolean isSuccessful) {
                    TZLog.d("Telos", "onGetQuota isSuccessful = " + isSuccessful);
                    cancelPendingDialog();
                    if (isSuccessful) {
                        tryPurchase(selectedProduct, CouponManager.getInstance().findBasicCoupon());
                    }

                    GooglePlayQuota.getInstance().setListener(null);
                }
            });
            // This dialog is closed by the quota callback whether or not the refresh succeeds.
            showWaitingDialog(StringIds.wait);
            GooglePlayQuota.getInstance().refreshQuotaIfExpired();
        } else {
            tryPurchase(selectedProduct, CouponManager.getInstance().findBasicCoupon());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == purchaseLayout) {
            AnalyticsLogger.getInstance().logEvent("get_telos_credits", "get_telos_credits_click_product");
            showPaymentChooser(selectedProduct);

        } else if (v == freeLayout) {
            AnalyticsLogger.getInstance().logEvent("get_telos_credits", "get_telos_credits_goto_earn_free");
            GaldeRiaHelper.openSecretaryWatch(this, -1, null);

        }
    }

    /**
     * Does nothing when no activity is given; the balance passed here becomes the hint's
     * "field_balance" extra.
     */
    public static void launch(Activity activity, PhoneNumberPlan currentPlan, int balance) {
        if (activity != null) {
            Intent intent = new Intent(activity, GetTelosCreditsActivity.class);
            intent.putExtra("field_plan", currentPlan);
            intent.putExtra("field_balance", balance);
            activity.startActivity(intent);
        }
    }

    public final GooglePlayBillingManager.PurchaseCallback billingListener = new GooglePlayBillingManager.PurchaseCallback() {
        @Override
        public void onDeliverSuccess() {
        }

        @Override
        public void onDeliverFailed(int billingResponse, int responseCode, String message) {
        }

        @Override
        public void onSetupSuccess() {
        }

        @Override
        public void onPurchasesQueried(@Nullable List<Purchase> purchases) {
        }

        @Override
        public void onProductsLoaded(String productType, @Nullable Map<String, ProductDetails> productDetailsMap) {
        }

        @Override
        public void onPurchaseFailed(int billingResponse, String message, boolean isExpectFail) {
        }

        @Override
        public void onPurchaseUpdated(Purchase purchase) {
        }

        @Override
        public void onPurchaseAcknowledged(Purchase purchase) {
        }
    };
}
