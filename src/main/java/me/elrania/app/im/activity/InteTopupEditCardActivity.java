/*
 * Collects credit card details to add, edit or confirm a saved top-up card, and hands the result
 * back to the calling screen. onCreate reads the mode and optional card from the intent, binds and
 * fills the fields, builds a list of other saved card numbers, and then wires listeners for that
 * mode. Tapping done runs the duplicate check and then the field checks. On success it posts
 * message 2, whose handler builds a CreditCardInfo from the fields and finishes with RESULT_OK.
 * The country comes from SelectCountryActivity under request code 1: its name is shown as text and
 * its ISO code is kept in the view's tag.
 */
package me.elrania.app.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.billing3.InteTopupManager;
import app.util.KeyboardUtil;
import app.util.CountryCodes;
import app.util.CardNumberValidator;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.resources.IdRes;
import app.dialog2.CustomDialog;

import java.util.ArrayList;
import java.util.regex.Pattern;

import android.text.TextUtils;

import me.elrania.app.im.datatype.CreditCardInfo;
import me.syvovik.app.im.log.TZLog;

public class InteTopupEditCardActivity extends DTActivity implements View.OnClickListener{
    /**
     * Whole-string forms this pattern describes: up to four digits, one or more "dddd-" groups, or
     * repeated "dddd-" groups each followed by up to four digits; for example "1234-56" fits the
     * last form.
     */
    private static final Pattern CREDIT_CARD_NUMBER_PATTERN = Pattern.compile("([0-9]{0,4})|([0-9]{4}-)+|([0-9]{4}-[0-9]{0,4})+");
    public static final String TAG = "InteTopupEditCardActivity";

    private TextView countryNameView;
    private LinearLayout countryLayout;
    private LinearLayout backLayout;
    private LinearLayout doneLayout;
    private LinearLayout deleteNumberLayout;
    private EditText cardNumberEdit;
    private EditText cvvEdit;
    private EditText monthEdit;
    private EditText yearEdit;
    private EditText holderNameEdit;
    private EditText postCodeEdit;
    private EditText billingAddressEdit;
    /**
     * Digits-only numbers of the saved cards, minus the card being edited in EDIT mode;
     * warnIfDuplicateCard checks the typed number against it.
     */
    private ArrayList<String> existingCardNumbers;

    private CreditCardInfo creditCardInfo;
    private DTActivity currentActivity;
    /**
     * Null when the intent or its extra is absent; setupListeners then takes its final branch, the
     * same one EDIT takes.
     */
    private Operate operateType;
    /**
     * The card's number as it was when the screen opened; it is returned as the "backupCardNumber"
     * extra next to the edited card.
     */
    private String originalCardNumber;

    /**
     * ADD and CONFIRM hide the delete option and focus a field; EDIT shows the delete option
     * instead.
     */
    public enum Operate {
        ADD, EDIT, CONFIRM
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_inte_topup_edit_card);
        // Inner listeners and dialogs use this reference; onDestroy clears it.
        currentActivity = this;
        // Extras must be read before bindViews, because populateFields (called from bindViews) and
        // setupListeners both depend on operateType and creditCardInfo.
        readIntentExtras();
        bindViews();
        setupListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        currentActivity = null;
    }

    /**
     * Returns true and shows an info dialog when the typed number is already saved. The check runs
     * in ADD mode, or in EDIT mode only when more than one card is saved; CONFIRM or a null mode
     * never checks.
     */
    private boolean warnIfDuplicateCard() {
        String cardNumber = cardNumberEdit.getText().toString().trim();
        // Removes every non-digit, so "4111 1111 1111 1111" becomes "4111111111111111" and can
        // match the digits-only saved numbers.
        cardNumber = cardNumber.replaceAll("[^\\d]*", "");
        if (operateType == Operate.ADD
                || (operateType == Operate.EDIT
                && InteTopupManager.getInstance().getCreditCards().size() > 1)) {
            if (existingCardNumbers.contains(cardNumber)) {
                String lastCardNumber = InteTopupManager.getInstance().lastDigits(cardNumber, 4);
                CustomDialog.createWithNoteAndPrimaryButton(currentActivity,
                        currentActivity.getString(StringIds.info),
                        currentActivity.getString(StringIds.inte_topup_credit_card_is_exist,
                                "**" + lastCardNumber),
                        null, currentActivity.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // After closing, the cursor goes to the end of the card number so
                                // the user can change it.
                                cardNumberEdit.setSelection(cardNumberEdit.length());
                            }
                        });
                return true;
            }
        }

        return false;
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with a dialog, so the
     * order decides which error appears: card number, CVV, month, year, holder name, post code,
     * country, then the post-code format.
     */
    private boolean validateInput() {
        if (isEditEmpty(cardNumberEdit)) {
            showFieldRequiredError(cardNumberEdit, StringIds.pay_creditcard_card_number);
            return false;
        }

        // The raw text, spaces included, goes to CardNumberValidator.
        String cardNumber = cardNumberEdit.getText().toString();
        boolean isValid = CardNumberValidator.isValid(cardNumber);
        TZLog.i(TAG, "checkValidInput, isValidCardNumber:" + isValid);
        if (!isValid) {
            showFieldInvalidError(cardNumberEdit, StringIds.inte_topup_invalid_card_number_tip);
            return false;
        }

        if (isEditEmpty(cvvEdit)) {
            showFieldRequiredError(cvvEdit, StringIds.pay_creditcard_cvv);
            return false;
        }

        if (isEditEmpty(monthEdit)) {
            showFieldRequiredError(monthEdit, StringIds.pay_creditcard_valid_thru);
            return false;
        }
        String month = monthEdit.getText().toString();
        // Needs exactly two digits from "01" to "12"; a lone "1" fails here even though the month
        // watcher leaves it as typed.
        if (!isValidMonth(month)) {
            String errorMessage = getString(StringIds.pay_creditcard_month_invalid);
            CustomDialog.createWithNoteAndPrimaryButton(this, getResources().getString(StringIds.error),
                    errorMessage, null, getResources().getString(StringIds.close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            return false;
        }

        if (isEditEmpty(yearEdit)) {
            showFieldRequiredError(yearEdit, StringIds.pay_creditcard_valid_thru);
            return false;
        }
        String year = yearEdit.getText().toString().trim();
        // Only the length is checked: "5" fails while "25" or "2025" passes.
        if (year.length() < 2) {
            String errorMessage = getString(StringIds.pay_creditcard_year_invalid);
            CustomDialog.createWithNoteAndPrimaryButton(this, getResources().getString(StringIds.error),
                    errorMessage, null, getResources().getString(StringIds.close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            return false;
        }

        if (isEditEmpty(holderNameEdit)) {
            showFieldRequiredError(holderNameEdit, StringIds.pay_creditcard_cardholder_name);
            return false;
        }
        if (isEditEmpty(postCodeEdit)) {
            showFieldRequiredError(postCodeEdit, StringIds.pay_creditcard_post_code);
            return false;
        }

        if (isTextViewEmpty(countryNameView)) {
            // Passing a null field means closing the dialog moves focus nowhere, because the
            // country is a text view and not an input.
            showFieldRequiredError(null, StringIds.pay_creditcard_card_number);
            return false;
        }

        if (!validatePostCode()) {
            return false;
        }

        return true;
    }

    private void bindViews() {
        cardNumberEdit = (EditText) findViewById(IdRes.edit_card_card_number);
        // Twenty-three characters holds nineteen digits plus the four spaces formatWithSpaces puts
        // between its five groups.
        InputFilter[] filters = {new InputFilter.LengthFilter(23)};
        cardNumberEdit.setFilters(filters);
        cvvEdit = (EditText) findViewById(IdRes.edit_card_card_cvv);
        monthEdit = (EditText) findViewById(IdRes.edit_card_card_month);
        yearEdit = (EditText) findViewById(IdRes.edit_card_card_year);
        billingAddressEdit = (EditText) findViewById(IdRes.edit_card_billing_address);
        holderNameEdit = (EditText) findViewById(IdRes.edit_card_holder_name);
        postCodeEdit = (EditText) findViewById(IdRes.edit_card_post_code);
        countryNameView = (TextView) findViewById(IdRes.edit_card_country_name);
        countryLayout = (LinearLayout) findViewById(IdRes.edit_card_country_layout);
        backLayout = (LinearLayout) findViewById(IdRes.edit_card_back);
        doneLayout = (LinearLayout) findViewById(IdRes.edit_card_done);
        deleteNumberLayout = (LinearLayout) findViewById(IdRes.private_delete_number_layout);

        // Must run after every findViewById above, since it writes into these views.
        populateFields();
    }

    /**
     * Inserts a space after every group of four characters.
     * @param str as input
     */
    private String formatWithSpaces(String str) {
        StringBuilder builder = new StringBuilder(str);
        // Each space goes at i + (i + 1) * 4, which counts the i spaces already added. For
        // "12345678", size is 2: a space goes in at 4, then at 9, giving "1234 5678 ". A length
        // that is a multiple of four leaves a trailing space.
        int size = str.length() / 4;
        for (int i = 0; i < size; i++) {
            builder.insert(i + (i + 1) * 4, " ");
        }
        return builder.toString();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // getSerializableExtra returns null for a missing key, so either field can end up null.
        operateType = (Operate) intent.getSerializableExtra("operateType");
        creditCardInfo = (CreditCardInfo) intent.getSerializableExtra("creditCard");
    }

    private void populateFields() {
        // Only a passed-in card fills the fields; the number is shown in groups of four separated
        // by spaces.
        if (creditCardInfo != null) {
            originalCardNumber = creditCardInfo.getCardNumber();
            String text = InteTopupManager.getInstance().insertSeparatorEvery(
                    creditCardInfo.getCardNumber(), 4, " ");

            cardNumberEdit.setText(text);
            cardNumberEdit.setSelection(cardNumberEdit.length());
            String[] expiration = creditCardInfo.getExpiration();
            // Month and year are set only when the expiration has exactly two parts.
            if (expiration != null && expiration.length == 2) {
                monthEdit.setText(expiration[0]);
                yearEdit.setText(expiration[1]);
            }
            billingAddressEdit.setText(creditCardInfo.getCardholderAddress());
            holderNameEdit.setText(creditCardInfo.getCardholderName());
            postCodeEdit.setText(creditCardInfo.getPostCode());
            countryNameView.setText(CountryCodes.getCountryNameForIso(creditCardInfo.getCountry()));
            // The ISO code goes in the tag because collectCardInfo reads the country from the tag,
            // not from the displayed name.
            countryNameView.setTag(creditCardInfo.getCountry());
        }

        // In EDIT mode the edited card's own number is skipped, so saving it unchanged is not
        // flagged as a duplicate; that comparison needs creditCardInfo to be non-null in EDIT
        // mode.
        existingCardNumbers = new ArrayList<String>();
        ArrayList<CreditCardInfo> cards = InteTopupManager.getInstance().getCreditCards();
        if (cards != null && cards.size() > 0) {
            for (CreditCardInfo card : cards) {
                if (operateType == Operate.EDIT && card.getCardNumber().equals(creditCardInfo.getCardNumber())) {
                    continue;
                }
                existingCardNumbers.add(card.getCardNumber());
            }
        }
    }

    /**
     * Only ASCII letters count: "10001" gives false, "SW1A" gives true, and digits, spaces,
     * hyphens and non-Latin letters all pass.
     */
    private boolean containsLetters(String text) {
        int lenght = text.length();
        for (int i = 0; i < lenght; i++) {
            if (text.charAt(i) >= 'a' && text.charAt(i) <= 'z' || text.charAt(i) >= 'A' && text.charAt(i) <= 'Z') {
                return true;
            }
        }

        return false;
    }

    private boolean isEditEmpty(EditText editText) {
        return editText.getText().toString().trim().length() == 0;
    }

    private boolean isTextViewEmpty(TextView textView) {
        return textView.getText().toString().trim().length() == 0;
    }

    private boolean validatePostCode() {
        // The country name shown is mapped back to an ISO code. An unknown name gives a null or
        // empty code, and the post code is then accepted.
        String country = countryNameView.getText().toString();
        String countryCode = CountryCodes.getIsoForName(country);
        if (countryCode != null && countryCode.length() != 0) {
            // Only CN and US, in any letter case, reject letters in the post code; every other
            // country accepts any text.
            if (countryCode.equalsIgnoreCase("CN") || countryCode.equalsIgnoreCase("US")) {
                if (!isEditEmpty(postCodeEdit)) {
                    String postCode = postCodeEdit.getText().toString();
                    if (containsLetters(postCode)) {
                        showPostCodeError();
                        return false;
                    }
                }
            }
        }

        return true;
    }

    public static boolean isValidMonth(String month) {
        if (month == null) {
            return false;
        }

        // String.matches needs the whole string to match, so "1", "13" and "010" all fail.
        boolean valid = month.matches("0[1-9]|1[0-2]");
        return valid;
    }

    /**
     * Message 2 finishes editing and message 3 shows the soft keyboard. With no Looper given, the
     * handler uses the thread that builds the activity.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 2:
                Intent intent = new Intent();
                // When a card was passed in, that same object is updated with the field values;
                // otherwise collectCardInfo creates a new one.
                intent.putExtra("creditCard", collectCardInfo(creditCardInfo));
                intent.putExtra("backupCardNumber", originalCardNumber);
                setResult(RESULT_OK, intent);
                KeyboardUtil.hideSoftInput(InteTopupEditCardActivity.this);
                finish();
                break;
            case 3:
                KeyboardUtil.showSoftInput(InteTopupEditCardActivity.this);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Copies the trimmed field values into info. The card number is stored as digits only, and the
     * card type is derived from that number. The country falls back to "US" when no tag was ever
     * set, for example on a new card whose country was never picked.
     */
    private CreditCardInfo collectCardInfo(CreditCardInfo info) {
        if (info == null) {
            info = new CreditCardInfo();
        }

        String cardNumber = cardNumberEdit.getText().toString().trim();
        cardNumber = cardNumber.replaceAll("[^\\d]*", "");
        info.setCardNumber(cardNumber);
        info.setCvvCvc(cvvEdit.getText().toString().trim());
        info.setExpiration(new String[]{monthEdit.getText().toString().trim(),
                yearEdit.getText().toString().trim()});
        info.setCardholderName(holderNameEdit.getText().toString().trim());
        info.setPostCode(postCodeEdit.getText().toString().trim());

        int cardType = InteTopupManager.getCardType(cardNumber);
        info.setCardType(cardType);

        // The tag holds the ISO code set by populateFields or onActivityResult.
        info.setCountry(countryNameView.getTag() != null ? (String) countryNameView.getTag()
                : "US");

        return info;
    }

    private void setupListeners() {
        // Focusing a field and then sending message 3 after 400 ms makes the keyboard appear for
        // that field once the screen is shown.
        if (operateType == Operate.ADD) {
            deleteNumberLayout.setVisibility(View.GONE);
            if (cardNumberEdit != null) {
                cardNumberEdit.requestFocus();
                messageHandler.sendEmptyMessageDelayed(3, 400);
            }
        } else if (operateType == Operate.CONFIRM) {
            deleteNumberLayout.setVisibility(View.GONE);
            cvvEdit.requestFocus();
            messageHandler.sendEmptyMessageDelayed(3, 400);
        } else {    // Edit
            deleteNumberLayout.setVisibility(View.VISIBLE);
            deleteNumberLayout.setOnClickListener(this);
        }

        backLayout.setOnClickListener(this);
        doneLayout.setOnClickListener(this);
        countryLayout.setOnClickListener(this);

        cardNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On leaving the field, the number is regrouped: "4111111111111111" becomes "4111
                // 1111 1111 1111", and trim drops the trailing space formatWithSpaces adds. The
                // duplicate check runs only when at least one card is saved.
                if (!hasFocus) {
                    String number = cardNumberEdit.getText().toString().replace(" ", "");
                    cardNumberEdit.setText(formatWithSpaces(number).trim());
                    if (InteTopupManager.getInstance().getCreditCards().size() > 0) {
                        warnIfDuplicateCard();
                    }
                }
            }
        });

        monthEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The single-digit and over-twelve cases below set new text, which calls this
                // watcher again. Every replacement ("05", "0" or "1") is left alone on the next
                // call, so the calls stop.
                String mon = s.toString().trim();
                if (TextUtils.isEmpty(mon)) {
                    return;
                }
                if (mon.length() == 1) {
                    int tmp = Integer.valueOf(mon);
                    // A digit from 2 to 9 cannot begin a two-digit month, so "5" becomes "05"; "0"
                    // and "1" stay, because the user may still type "07" or "12".
                    if (tmp >= 2 && tmp <= 9) {
                        monthEdit.setText("0" + mon);
                    }
                } else {
                    int tmp = Integer.valueOf(mon);
                    // Two digits that are too high are cut back: "00" becomes "0" and "13" becomes
                    // "1", leaving the user to type the second digit again.
                    if (tmp == 0) {
                        monthEdit.setText("0");
                    } else if (tmp > 12) {
                        monthEdit.setText("1");
                    }
                }
                // setText puts the cursor back at the start, so it is moved to the end.
                monthEdit.setSelection(monthEdit.length());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, final int count) {
            }
        });

        // Chains the keyboard's Next action through the fields in form order; the last field is
        // passed a null target.
        linkEditorActions(cardNumberEdit, cvvEdit);
        linkEditorActions(cvvEdit, monthEdit);
        linkEditorActions(monthEdit, yearEdit);
        linkEditorActions(yearEdit, holderNameEdit);
        linkEditorActions(holderNameEdit, postCodeEdit);
        linkEditorActions(postCodeEdit, null);
    }

    private void showFieldRequiredError(final EditText current, int nameResId) {
        String name = getString(nameResId);
        // Drops the last character of the label before inserting it into the "can't be empty"
        // message.
        name = name.substring(0, name.length() - 1);
        showErrorAndFocus(current, getString(StringIds.pay_credit_field_cant_empty, name));
    }

    private void showFieldInvalidError(final EditText current, int nameResId) {
        showErrorAndFocus(current, getString(nameResId));
    }

    /**
     * Shows an error dialog. When a field is given, closing it focuses that field, moves the
     * cursor to the end and shows the keyboard 400 ms later; with null it only closes.
     */
    private void showErrorAndFocus(final EditText current, String text) {
        CustomDialog.createWithNoteAndPrimaryButton(this, getResources().getString(StringIds.error),
                text, null, getResources().getString(StringIds.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (current != null) {
                            current.requestFocus();
                            current.setSelection(current.length());
                            messageHandler.sendEmptyMessageDelayed(3, 400);
                        }
                    }
                });
    }

    private void showPostCodeError() {
        String postcodeMessage = getString(StringIds.pay_postcode_message);
        CustomDialog.createWithNoteAndPrimaryButton(this, getResources().getString(StringIds.error),
                postcodeMessage, null, getResources().getString(StringIds.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    private void linkEditorActions(final EditText current, final EditText next) {
        current.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any other action returns false, so the system handles it as usual.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // The post-code field has no next field, so Next hides the keyboard and opens
                    // the country picker instead of focusing null.
                    if (current.getId() == IdRes.edit_card_post_code) {
                        KeyboardUtil.hideSoftInput(currentActivity);
                        countryLayout.performClick();
                        return true;
                    }

                    next.requestFocus();
                    next.setSelection(next.length());
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the country as it was.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Request code 1 matches the picker started in onClick; with RESULT_OK, data is expected
        // to hold "CountryName".
        if (requestCode == 1) {
            String country = data.getStringExtra("CountryName");
            String countryCode = CountryCodes.getIsoForName(country);

            countryNameView.setText(country);
            countryNameView.setTag(countryCode);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.edit_card_country_layout) {
            // The current name is passed so the picker can start from it; the result comes back
            // through onActivityResult with code 1.
            SelectCountryActivity.startCountryNameOnly(this,
                    countryNameView.getText().toString(),
                    1, true);
        } else if (id == IdRes.edit_card_back) {
            finish();
        } else if (id == IdRes.edit_card_done) {
            // Because of short-circuiting, validation runs only when no duplicate was found, so at
            // most one dialog appears per tap.
            if (!warnIfDuplicateCard() && validateInput()) {
                // Saving and finishing happen later, when the handler processes message 2, not
                // inside this click.
                messageHandler.sendEmptyMessage(2);
            }
        } else if (id == IdRes.private_delete_number_layout) {
            onDeleteCard(creditCardInfo);
        }
    }

    private void onDeleteCard(CreditCardInfo card) {
    }

}
