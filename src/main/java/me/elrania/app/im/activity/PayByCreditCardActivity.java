package me.elrania.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.core.AppInfo;
import app.resources.IdRes;
import app.resources.StringIds;
import app.util.CardNumberValidator;
import app.util.CountryCodes;

import me.elrania.app.im.braintree.IBraintree;
import me.elrania.app.im.braintree.ICollectListener;
import me.elrania.app.im.datatype.DTVirtualProduct;
import me.syvovik.app.im.datatype.DTBrainTreePurchaseResponse;
import me.syvovik.app.im.log.TZLog;

import shared.core.app.im.billing.card.BrainTreeProvider;
import shared.core.app.im.manager.BrainTreePurchaser;

/**
 * The card form of a card payment: what is bought and its price at the top, then card number,
 * CVV, expiry, holder, billing address and the issuing country. Next checks the form and opens the
 * confirm screen with the typed values. While the form is open the payment provider collects the
 * device data of the session (deviceData); a screen that pays extends this one and sends the
 * purchase from its confirm screen.
 */
public class PayByCreditCardActivity extends DTActivity
        implements View.OnClickListener, BrainTreePurchaser.BrainTreePurchaseListener, ICollectListener {
    private static final String TAG = "PayByCreditCardActivity";
    private static final int REQUEST_COUNTRY = 1;

    /**
     * Device data of the payment session, sent with the purchase.
     */
    public static String deviceData;

    public enum DeviceCollectorState {
        INIT, RUNNING, FINISHED, FAILED
    }

    public TextView productNameView;
    public TextView priceView;
    public EditText cardNumberInput;
    public EditText cvvInput;
    public EditText expireMonthInput;
    public EditText expireYearInput;
    public EditText cardholderNameInput;
    public EditText postCodeInput;
    public EditText streetInput;
    public EditText cityInput;
    public TextView countryView;
    public Button nextButton;

    public DTVirtualProduct virtualProduct;
    public String action;
    public int couponId;
    public IBraintree braintree;
    public DeviceCollectorState collectorState = DeviceCollectorState.INIT;
    /**
     * Set when a purchase has to wait for the device data collection to end.
     */
    public boolean needSubmitPurchase;

    /**
     * The key the card details last paid with are kept under, per user.
     */
    public static String getCardPrefKey() {
        return "card_info_" + AppInfo.getInstance().getUserId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readProductExtras();
        setContentView(buildFormView());
        showProduct();
        startDeviceCollector();
    }

    private void readProductExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle != null) {
            virtualProduct = (DTVirtualProduct) bundle.getSerializable("product");
        }
        action = intent.getStringExtra("action");
        couponId = intent.getIntExtra("coupon", 0);
    }

    private View buildFormView() {
        ScrollView scroll = new ScrollView(this);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(form);

        View back = label(form, StringIds.pay_creditcard_page_title);
        back.setId(IdRes.edit_card_back);
        back.setOnClickListener(this);

        label(form, StringIds.pay_creditcard_product_name);
        productNameView = new TextView(this);
        form.addView(productNameView);
        label(form, StringIds.pay_creditcard_order_price);
        priceView = new TextView(this);
        form.addView(priceView);

        label(form, StringIds.pay_creditcard_card_number);
        cardNumberInput = input(form, IdRes.edit_card_card_number, InputType.TYPE_CLASS_NUMBER);
        label(form, StringIds.pay_creditcard_cvv);
        cvvInput = input(form, IdRes.edit_card_card_cvv, InputType.TYPE_CLASS_NUMBER);
        label(form, StringIds.pay_creditcard_valid_thru);
        expireMonthInput = input(form, IdRes.edit_card_card_month, InputType.TYPE_CLASS_NUMBER);
        expireYearInput = input(form, IdRes.edit_card_card_year, InputType.TYPE_CLASS_NUMBER);
        label(form, StringIds.pay_creditcard_cardholder_name);
        cardholderNameInput = input(form, IdRes.edit_card_holder_name, InputType.TYPE_CLASS_TEXT);
        label(form, StringIds.pay_creditcard_your_billing_address);
        streetInput = input(form, IdRes.edit_card_billing_address, InputType.TYPE_CLASS_TEXT);
        label(form, StringIds.pay_creditcard_city);
        cityInput = input(form, 0, InputType.TYPE_CLASS_TEXT);
        label(form, StringIds.pay_creditcard_post_code);
        postCodeInput = input(form, IdRes.edit_card_post_code, InputType.TYPE_CLASS_TEXT);
        label(form, StringIds.pay_creditcard_country);
        countryView = new TextView(this);
        countryView.setId(IdRes.edit_card_country_name);
        countryView.setOnClickListener(this);
        form.addView(countryView);

        nextButton = new Button(this);
        nextButton.setId(IdRes.edit_card_done);
        nextButton.setText(StringIds.pay_creditcard);
        nextButton.setOnClickListener(this);
        form.addView(nextButton);
        return scroll;
    }

    private TextView label(LinearLayout form, int textRes) {
        TextView view = new TextView(this);
        view.setText(textRes);
        form.addView(view);
        return view;
    }

    private EditText input(LinearLayout form, int id, int inputType) {
        EditText edit = new EditText(this);
        if (id != 0) {
            edit.setId(id);
        }
        edit.setInputType(inputType);
        edit.setSingleLine(true);
        form.addView(edit);
        return edit;
    }

    private void showProduct() {
        if (virtualProduct == null) {
            return;
        }
        productNameView.setText(virtualProduct.amount + " " + getString(StringIds.credits));
        priceView.setText(virtualProduct.price + " " + (virtualProduct.currency == null ? "" : virtualProduct.currency));
    }

    /**
     * Collection runs once per screen, and only when a payment provider is present.
     */
    public final void startDeviceCollector() {
        braintree = BrainTreeProvider.getInstance().getBraintree();
        if (braintree == null || collectorState != DeviceCollectorState.INIT) {
            return;
        }
        collectorState = DeviceCollectorState.RUNNING;
        braintree.startCollect();
        deviceData = braintree.getSessionId();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.edit_card_back) {
            finish();
        } else if (id == IdRes.edit_card_done) {
            openConfirmActivity();
        } else if (id == IdRes.edit_card_country_name) {
            SelectCountryActivity.startCountryNameOnly(this, countryView.getText().toString(), REQUEST_COUNTRY, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COUNTRY && data != null) {
            String country = data.getStringExtra("CountryName");
            countryView.setText(country);
            countryView.setTag(CountryCodes.getIsoForName(country));
        }
    }

    /**
     * Fields are checked in form order; the first one missing or wrong is named in a toast.
     */
    public boolean checkValidInput() {
        if (isEmpty(cardNumberInput) || !CardNumberValidator.isValid(cardNumberInput.getText().toString())) {
            return fail(StringIds.pay_creditcard_invalid);
        }
        if (isEmpty(cvvInput)) {
            return fail(StringIds.pay_creditcard_cvv);
        }
        int month = toInt(expireMonthInput);
        if (month < 1 || month > 12) {
            return fail(StringIds.pay_creditcard_month_invalid);
        }
        if (expireYearInput.getText().toString().trim().length() < 2) {
            return fail(StringIds.pay_creditcard_year_invalid);
        }
        if (isEmpty(cardholderNameInput)) {
            return fail(StringIds.pay_creditcard_cardholder_name);
        }
        if (isEmpty(postCodeInput)) {
            return fail(StringIds.pay_creditcard_post_code);
        }
        return true;
    }

    private boolean fail(int textRes) {
        Toast.makeText(this, textRes, Toast.LENGTH_LONG).show();
        return false;
    }

    private static boolean isEmpty(TextView view) {
        return TextUtils.isEmpty(view.getText().toString().trim());
    }

    private static int toInt(TextView view) {
        try {
            return Integer.parseInt(view.getText().toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Opens the confirm screen with the typed card details, what is bought and its price.
     */
    public void openConfirmActivity() {
        if (!checkValidInput()) {
            return;
        }
        Intent intent = new Intent(this, PayByCreditCardConfirmActivity.class);
        intent.putExtra("cardNumber", cardNumberInput.getText().toString());
        intent.putExtra("cvv", cvvInput.getText().toString());
        intent.putExtra("mm", expireMonthInput.getText().toString());
        intent.putExtra("yy", expireYearInput.getText().toString());
        intent.putExtra("cardholderName", cardholderNameInput.getText().toString());
        intent.putExtra("postCode", postCodeInput.getText().toString());
        intent.putExtra("country_name", countryView.getText().toString());
        intent.putExtra("country_code", (String) countryView.getTag());
        intent.putExtra("cardHolderAddress", streetInput.getText().toString());
        intent.putExtra("cardHolderCity", cityInput.getText().toString());
        intent.putExtra("amount", productNameView.getText().toString());
        intent.putExtra("price", priceView.getText().toString());
        startActivity(intent);
    }

    @Override
    public void onBrainTreeResponse(DTBrainTreePurchaseResponse response) {
        TZLog.i(TAG, "onBrainTreeResponse " + response);
        cancelPendingDialog();
    }

    @Override
    public void onCollectorStart() {
        TZLog.i(TAG, "onCollectorStart");
    }

    @Override
    public void onCollectorSuccess() {
        collectorState = DeviceCollectorState.FINISHED;
    }

    @Override
    public void onCollectorError(Exception exception) {
        TZLog.i(TAG, "onCollectorError " + (exception == null ? null : exception.getMessage()));
        collectorState = DeviceCollectorState.FAILED;
    }
}
