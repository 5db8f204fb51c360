/*
 * Shows a read-only summary of the card and billing details passed in through the launching
 * intent, so the user can check them before paying. onCreate sets the layout, then
 * readIntentExtras copies every string extra into a field, then initViews writes each field into
 * its TextView. initViews also wires the edit, confirm and back controls to listener objects that
 * each receive this activity. The order matters: initViews reads the fields and looks views up in
 * the layout, so it must run after both setContentView and readIntentExtras.
 */
package me.elrania.app.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.resources.IdRes;
import base.app.im.lib.ui.CreditCardConfirmBackListener;
import base.app.im.lib.ui.CreditCardConfirmEditListener;
import base.app.im.lib.ui.CreditCardConfirmOkListener;

public class PayByCreditCardConfirmActivity extends DTActivity {

    public String cardNumber, cvv, expirationMonth, expirationYear;
    public String cardholderName, postCode, countryName, countryCode,amount, price;
    public String cardHolderAddress, cardHolderCity;
    public Button confirmButton;

    /**
     * An extra missing from the intent leaves its field null, which a TextView shows as empty
     * text. The cardNumber extra must be present, because initViews calls replace on it.
     */
    public final void readIntentExtras() {
        cardNumber = getIntent().getStringExtra("cardNumber");
        cvv = getIntent().getStringExtra("cvv");
        expirationMonth = getIntent().getStringExtra("mm");
        expirationYear = getIntent().getStringExtra("yy");
        cardholderName = getIntent().getStringExtra("cardholderName");
        postCode = getIntent().getStringExtra("postCode");
        countryName = getIntent().getStringExtra("country_name");
        countryCode = getIntent().getStringExtra("country_code");
        amount = getIntent().getStringExtra("amount");
        price = getIntent().getStringExtra("price");
        cardHolderAddress = getIntent().getStringExtra("cardHolderAddress");
        cardHolderCity = getIntent().getStringExtra("cardHolderCity");
    }

    public final void initViews() {
        TextView tv = (TextView)findViewById(IdRes.credit_card_info_confirm_title);
        // The help string is reused as the title, with every colon removed.
        tv.setText(getResources().getString(StringIds.pay_creditcard_help_text).replace(":",""));

        tv = (TextView)findViewById(IdRes.credit_card_info_confirm_card_number);
        // Spaces the user typed are stripped and the digits are regrouped. trim then drops the
        // trailing space that formatCardNumber leaves when the digit count is a multiple of four.
        tv.setText(formatCardNumber(cardNumber.replace(" ", "")).trim());

        tv = (TextView)findViewById(IdRes.credit_card_info_confirm_cvv);
        tv.setText(cvv);

        tv = (TextView)findViewById(IdRes.credit_card_info_confirm_expiration_month);
        tv.setText(expirationMonth);

        tv = (TextView)findViewById(IdRes.credit_card_info_confirm_expiration_year);
        tv.setText(expirationYear);

        tv = (TextView)findViewById(IdRes.credit_card_info_confirm_holder_name);
        tv.setText(cardholderName);

        tv = (TextView)findViewById(IdRes.credit_card_info_confirm_post_code);
        tv.setText(postCode);

        tv = (TextView)findViewById(IdRes.credit_card_info_confirm_country);
        tv.setText(countryName);

        tv = (TextView)findViewById(IdRes.credit_card_confirm_credits_num);
        tv.setText(amount);

        tv = (TextView)findViewById(IdRes.credit_card_confirm_pay_num);
        tv.setText(price);

        tv = (TextView)findViewById(IdRes.credit_card_info_confirm_street);
        tv.setText(cardHolderAddress);

        tv = (TextView)findViewById(IdRes.credit_card_info_confirm_city);
        tv.setText(cardHolderCity);

        Button bt = (Button)findViewById(IdRes.credit_card_info_confirm_edit);
        bt.setOnClickListener(new CreditCardConfirmEditListener(this));
        // The confirm button is kept in a field, unlike the edit and back controls, so it stays
        // reachable after setup.
        confirmButton = (Button)findViewById(IdRes.credit_card_confirm_ok_btn);
        confirmButton.setOnClickListener(new CreditCardConfirmOkListener(this));
        View backButton = findViewById(IdRes.pay_creditcard_confirm_back);
        backButton.setOnClickListener(new CreditCardConfirmBackListener(this));
    }

    // Inserts a space after every group of four digits.
    public final String formatCardNumber(String num) {
        StringBuilder sb = new StringBuilder(num);
        int insertPosition = 0;
        // Only complete groups of four get a space, so one to three leftover digits stay unspaced
        // at the end. Input shorter than four characters comes back unchanged.
        int len = num.length() / 4;

        for (int i = 0; i < len; ++i) {
            // Each insert shifts later characters right, so the next position is four digits plus
            // the inserted space further on. For 16 digits, spaces go in at 4, 9, 14 and 19,
            // giving "1234 5678 1234 5678 " with a trailing space. For 15 digits, only three
            // spaces go in and none trails.
            sb.insert((insertPosition += 4), " ");
            insertPosition++;
        }

        return sb.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_pay_by_credit_card_confirm);

        readIntentExtras();

        initViews();

    }
}
