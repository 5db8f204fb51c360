/*
 * Lets the user pick a country and type, on an on-screen keypad, the phone number to forward to,
 * then returns the country code and full number to the calling activity. Callers open it through
 * start(), which fills the intent extras. onCreate reads those extras, or the stored app values on
 * the first run. The countryCode field chooses which of two input fields is live: usPhoneEdit,
 * with formatting, for code 1, and phoneEdit otherwise. Text watchers check each edit and turn the
 * OK button on or off. The OK click runs a chain of checks and prompts before returnForwardNumber
 * sets the result and finishes.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.activation.ActivationUtil;
import app.core.AppInfo;
import app.dialog2.CustomDialog;
import app.dialog2.KeypadDuplicateCountryCodeDialog;
import app.galderia.GaldeRiaDataManager;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.resources.StyleRes;
import app.util.CountryCodes;
import app.util.DialogUtil;
import app.util.LocalInfoPrefs;

import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.view.NoSoftInputEditText;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

public class GaldeRiaForwardNumActivity extends DTActivity implements View.OnClickListener{

    /**
     * Holds this activity so the listeners and dialogs can use it as a Context.
     */
    private Activity activity;

    private LinearLayout backButton;
    private RelativeLayout countryCodeButton;
    private LinearLayout okButton;
    private RelativeLayout hintLayout;
    private RelativeLayout resultLayout;
    private TextView countryNameView;
    private TextView countryCodeView;
    private NoSoftInputEditText phoneEdit;
    private RelativeLayout usLayout;
    private RelativeLayout phoneLayout;
    private NoSoftInputEditText usPhoneEdit;
    private Button okButtonText;

    /**
     * Drives every branch that picks the live field and layout. Code 1 means the US field; 0 means
     * no country is known, and getInputPhoneNumber then gives an empty string.
     */
    private int countryCode;
    private String phoneNumber;

    private boolean setBindPhone;
    /**
     * Snapshot of the values this screen opened with. onOkClicked compares against them to spot an
     * unchanged number. They are left at 0 and null when setBindPhone is true, so that shortcut
     * can't match a real code.
     */
    private int originalCountryCode;
    private String originalPhoneNumber;

    /**
     * Holds eleven keypad buttons. Indexes 0 to 9 are the digit keys and index 10 is the delete
     * key.
     */
    private ImageView[] keypadButtons;
    /**
     * A long press on delete empties whichever field countryCode selects. Returning false reports
     * the long press as not consumed.
     */
    private View.OnLongClickListener keypadDeleteLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (countryCode == 1) {
                usPhoneEdit.clearText();
            } else {
                phoneEdit.clearText();
            }
            return false;
        }
    };

    private TextWatcher usPhoneWatcher = new TextWatcher() {
        // The field's text just before each change, so afterTextChanged can tell a real edit from
        // a call that leaves the text as it was.
        private String lastText = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            lastText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field turns OK off. A number with an invalid US prefix is cleared, and the
            // clear re-runs this watcher with empty text, which then turns OK off. A lone bracket
            // returns without changing OK.
            String str = s.toString();
            if (str.isEmpty()) {
                setOkButtonEnabled(false);
                return;
            }
            if (!ActivationUtil.checkUsaPhoneNumberPrefix(str, GaldeRiaForwardNumActivity.this)) {
                s.clear();
                return;
            }

            if (str.equals("(") || str.equals(")")) {
                return;
            }

            // Reformatting calls setText, which fires this watcher again. The new text then goes
            // through the same checks.
            if (!lastText.equals(str)) {
				String formatStr = ActivationUtil.formatUsaPhoneNumber(str);
				if (!formatStr.isEmpty()) {
					usPhoneEdit.setText(formatStr);
					usPhoneEdit.setSelection(usPhoneEdit.length());
				}
			}

            setOkButtonEnabled(true);
        }
    };

    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the code from the label rather than the countryCode field. A label filled from
            // an intent or a picker result is what gets checked.
            String countryCodeString = countryCodeView.getText().toString();
            // With no country chosen yet there is no code to check the number against.
            if (countryCodeString.isEmpty()) {
                return;
            }
            // Short.valueOf expects the label to hold only digits, as the code paths that set it
            // write String.valueOf of an int or a picker code string.
            short currentCountryCode = Short.valueOf(countryCodeString);
            String inputPhoneNumber = s.toString().trim();
            if (inputPhoneNumber.isEmpty()) {
                setOkButtonEnabled(false);
                return;
            }
            // Code 86 gets an extra check before the general one. A true result means the number
            // is rejected and the field is cleared.
            if (currentCountryCode == 86) {
                boolean isInvalidNumChinese = ActivationUtil.checkPhoneNumberCountryCode(activity, countryCodeString, inputPhoneNumber);
                if (isInvalidNumChinese) {
                    s.clear();
                    return;
                }
            }

            // Any number that fails checkCanActivate is wiped. Clearing re-enters this watcher
            // with empty text, which turns OK off.
            boolean isInvalidNum = !ActivationUtil.checkCanActivate(currentCountryCode, inputPhoneNumber, activity);
            if (isInvalidNum) {
                s.clear();
                return;
            }

            setOkButtonEnabled(true);
        }
    };

    /**
     * With no number given, the extras are filled from AppInfo's pinned flag and VoIP number, and
     * set_bind_phone marks that case. In either branch the screen is opened with
     * startActivityForResult under the caller's request code.
     */
    public static void start(Activity activity, String phoneNumber, int countryCode, int requestCode) {
        Intent it = new Intent(activity, GaldeRiaForwardNumActivity.class);
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            it.putExtra("country_code", (int) AppInfo.getInstance().getPinnedFlag());
            it.putExtra("phone_num", AppInfo.getInstance().getVoipNumber());
            it.putExtra("set_bind_phone", true);
        } else {
            it.putExtra("country_code", countryCode);
            it.putExtra("phone_num", phoneNumber);
        }
        activity.startActivityForResult(it, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.private_number_forward_set);
        activity = this;
        initViews();

        // On the first run the stored app values are used and the intent extras are ignored. The
        // device country code is the fallback when no stored number exists. Clearing the flag
        // makes every later open read the intent instead.
        if (LocalInfoPrefs.isFirstTimeForward()) {
            countryCode = AppInfo.getInstance().getPinnedFlag();
            phoneNumber = AppInfo.getInstance().getVoipNumber();
            if (countryCode > 0 && phoneNumber != null && phoneNumber.length() > 0) {
                showCountryAndPhone(countryCode, phoneNumber);
            } else {
                countryCode = DTSystemContext.getCountryCode();
                showCountryAndPhone(countryCode, phoneNumber);
            }
            // Cleared right after use, so the first-run branch runs at most once.
            LocalInfoPrefs.clearIsFirstTimeForward();
        } else {
            Intent intent = getIntent();
            countryCode = intent.getIntExtra("country_code", 0);
            phoneNumber = intent.getStringExtra("phone_num");
            setBindPhone = intent.getBooleanExtra("set_bind_phone", false);
            // Without a usable code and number, only the device country is shown and both fields
            // stay empty.
            if (countryCode <= 0 || phoneNumber == null || phoneNumber.length() <= 0) {
                countryCode = DTSystemContext.getCountryCode();
                if (countryCode > 0) {
                    showCountryResult(true);
                    String countryName = CountryCodes.getCountryNameForCode((short) countryCode);
                    countryNameView.setText(countryName);
                    countryCodeView.setText(String.valueOf(countryCode));
                }
            } else {
                showCountryAndPhone(countryCode, phoneNumber);
            }
        }

        // A bind-phone open keeps no original, so OK never takes the "unchanged, just finish" exit
        // for it.
        if (!setBindPhone) {
            originalCountryCode = countryCode;
            originalPhoneNumber = phoneNumber;
        }
        // The layout follows countryCode. From here on, the visible layout and getCurrentPhoneEdit
        // point at the same field.
        if (countryCode == 1) {
            showUsLayout();
        } else {
            showOtherCountryLayout();
        }
    }

    private void initViews() {
        usLayout = (RelativeLayout) findViewById(IdRes.forward_country_phone_Layout_us);
        phoneLayout = (RelativeLayout) findViewById(IdRes.forward_country_phone_Layout);
        usPhoneEdit = (NoSoftInputEditText) findViewById(IdRes.forward_country_bind_phone_number_us);
        usPhoneEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usPhoneEdit.setSelection(usPhoneEdit.getText().length());
            }
        });
        // The watchers are attached before any text is set. Text written later by
        // showCountryAndPhone is therefore validated too.
        usPhoneEdit.addTextChangedListener(usPhoneWatcher);

        phoneEdit = (NoSoftInputEditText) findViewById(IdRes.forward_country_bind_phone_number);
        phoneEdit.addTextChangedListener(phoneWatcher);
        backButton = (LinearLayout) findViewById(IdRes.forward_btn_back);
        backButton.setOnClickListener(this);
        countryCodeButton = (RelativeLayout) findViewById(IdRes.forward_phone_country_code);
        countryCodeButton.setOnClickListener(this);
        hintLayout = (RelativeLayout) findViewById(IdRes.forward_country_code_layout_hint);
        resultLayout = (RelativeLayout) findViewById(IdRes.forward_country_code_layout_result);

        countryNameView = (TextView) findViewById(IdRes.forward_country_name);
        countryCodeView = (TextView) findViewById(IdRes.forward_country_code);

        okButton = (LinearLayout) findViewById(IdRes.forward_btn_ok);
        okButtonText = (Button) findViewById(IdRes.forward_btn_ok_text);
        okButton.setOnClickListener(this);
        // OK starts off and is turned on only once a field holds a number that passes its watcher.
        setOkButtonEnabled(false);

        keypadButtons = new ImageView[11];
        keypadButtons[1] = (ImageView) findViewById(IdRes.phone_keypad_one);
        keypadButtons[2] = (ImageView) findViewById(IdRes.phone_keypad_two);
        keypadButtons[3] = (ImageView) findViewById(IdRes.phone_keypad_three);
        keypadButtons[4] = (ImageView) findViewById(IdRes.phone_keypad_four);
        keypadButtons[5] = (ImageView) findViewById(IdRes.phone_keypad_five);
        keypadButtons[6] = (ImageView) findViewById(IdRes.phone_keypad_six);
        keypadButtons[7] = (ImageView) findViewById(IdRes.phone_keypad_seven);
        keypadButtons[8] = (ImageView) findViewById(IdRes.phone_keypad_eight);
        keypadButtons[9] = (ImageView) findViewById(IdRes.phone_keypad_nine);
        keypadButtons[0] = (ImageView) findViewById(IdRes.phone_keypad_zero);
        keypadButtons[10] = (ImageView) findViewById(IdRes.phone_keypad_delete);
        // Only delete gets a long-press handler. The loop that follows gives all eleven buttons,
        // delete included, the shared onClick.
        keypadButtons[10].setOnLongClickListener(keypadDeleteLongClick);
        for (int i = 0 ; i < keypadButtons.length; i++) {
            keypadButtons[i].setOnClickListener(this);
        }
    }

    /**
     * The country label is set before the field text, because phoneWatcher returns early while the
     * label is empty.
     */
    private void showCountryAndPhone(int countryCode, String phoneNumber) {
        showCountryResult(true);
        String countryName = CountryCodes.getCountryNameForCode((short) countryCode);
        countryNameView.setText(countryName);
        countryCodeView.setText(String.valueOf(countryCode));
        String strCountryCode = String.valueOf(countryCode);
        // The stored number must be longer than its code. For code 44 with "44", nothing follows
        // the code, so only the country is shown.
        if (phoneNumber == null || phoneNumber.length() <= strCountryCode.length()) {
            return;
        }

        // OK is enabled before setText, so the watcher that setText fires can still turn it off or
        // clear the field. Example: code 44 and "447700900123" put "7700900123" into phoneEdit.
        setOkButtonEnabled(true);
        // the stored number starts with the country code
        String str = phoneNumber.substring(strCountryCode.length());
        if (countryCode == 1) {
            usPhoneEdit.setText(str);
            usPhoneEdit.setSelection(usPhoneEdit.length());
        } else {
            phoneEdit.setText(str);
            phoneEdit.setSelection(phoneEdit.length());
        }
    }

    /**
     * Only toggles visibility and focus. Text already in the other field stays there but is no
     * longer read.
     */
    public void showOtherCountryLayout() {
        usLayout.setVisibility(View.GONE);
        phoneLayout.setVisibility(View.VISIBLE);
        phoneEdit.requestFocus();
    }

    public void showUsLayout() {
        usLayout.setVisibility(View.VISIBLE);
        phoneLayout.setVisibility(View.GONE);
        usPhoneEdit.requestFocus();
    }

    /**
     * Toggles only the inner Button. The okButton container keeps its click listener either way.
     */
    private void setOkButtonEnabled(boolean isOK) {
        if (isOK) {
            okButtonText.setEnabled(true);
        } else {
            okButtonText.setEnabled(false);
        }
    }

    /**
     * Handles the reply from SelectCountryActivity, sent with request code 2010. It reads the
     * CountryName and CountryCode extras.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 2010) {
            String countryName = data.getStringExtra("CountryName");
            String countryCodeStr = data.getStringExtra("CountryCode");

            try {
                // If parsing fails, countryCode keeps its old value and the labels are not
                // updated.
                countryCode = Integer.parseInt(countryCodeStr);
                showCountryResult(true);
                countryNameView.setText(countryName);
                countryCodeView.setText(countryCodeStr);
            } catch (NullPointerException e) {
            }

            // Switching between code 1 and any other code swaps the live field. Text typed in the
            // old field does not move across.
            if (countryCode == 1) {
                showUsLayout();
            } else {
                showOtherCountryLayout();
            }

            // Only turns OK on when the now-visible field has text. It never turns it off here.
            if (usLayout.getVisibility() == View.VISIBLE) {
                if (usPhoneEdit.getText().length() > 0) {
                    setOkButtonEnabled(true);
                }
            } else {
                if (phoneEdit.getText().length() > 0) {
                    setOkButtonEnabled(true);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == IdRes.forward_btn_back) {
            finish();
        } else if (id == IdRes.forward_phone_country_code) {
            // The current country name is passed on. Request code 2010 must match the check in
            // onActivityResult.
            SelectCountryActivity.startForResult(this, countryNameView.getText().toString(), 2010);
        } else if (id == IdRes.forward_btn_ok) {
            onOkClicked();
        } else if (id == IdRes.phone_keypad_one) {
            appendDigit("1");
        } else if (id == IdRes.phone_keypad_two) {
            appendDigit("2");
        } else if (id == IdRes.phone_keypad_three) {
            appendDigit("3");
        } else if (id == IdRes.phone_keypad_four) {
            appendDigit("4");
        } else if (id == IdRes.phone_keypad_five) {
            appendDigit("5");
        } else if (id == IdRes.phone_keypad_six) {
            appendDigit("6");
        } else if (id == IdRes.phone_keypad_seven) {
            appendDigit("7");
        } else if (id == IdRes.phone_keypad_eight) {
            appendDigit("8");
        } else if (id == IdRes.phone_keypad_nine) {
            appendDigit("9");
        } else if (id == IdRes.phone_keypad_zero) {
            appendDigit("0");
        } else if (id == IdRes.phone_keypad_delete) {
            deleteLastDigit();
        }
    }

    /**
     * Decides by layout visibility. That matches countryCode because the two are always switched
     * together.
     */
    private void appendDigit(String digitStr) {
        TZLog.d("GaldeRiaForwardNumActivity", "value of countryCodeL  " + countryCode);
        // The US field is rebuilt as trimmed text plus the digit, and the cursor moves to the end.
        // Its watcher can reformat the text in between.
        if (usLayout.getVisibility() == View.VISIBLE) {
            if (usPhoneEdit != null) {
                String pp = usPhoneEdit.getText().toString().trim();
                usPhoneEdit.setText(pp + digitStr);
                usPhoneEdit.setSelection(usPhoneEdit.getText().toString().trim().length());
            }
        } else {
            if (phoneEdit != null) {
                // The generic field hands the digit to the field's own insertText.
                phoneEdit.insertText(digitStr);
            }
        }
    }

    private void deleteLastDigit() {
        if (usLayout.getVisibility() == View.VISIBLE) {
            if (usPhoneEdit != null) {
                // Drops the last character of the trimmed US text, which may be a formatting
                // character rather than a digit. The watcher then formats what is left.
                String pp = usPhoneEdit.getText().toString().trim();
                if (pp.length() > 0) {
                    String pp1 = pp.substring(0, pp.length() - 1);
                    usPhoneEdit.setText(pp1);
                    usPhoneEdit.setSelection(usPhoneEdit.getText().toString().trim().length());
                }
            }
        } else {
            if (phoneEdit != null) {
                phoneEdit.backspace();
            }
        }
    }
    /**
     * Finishes with no result when no country is set, or when the code and number equal the
     * originals. In that case the caller receives RESULT_CANCELED.
     */
    private void onOkClicked() {
        String countryCodeString = countryCodeView.getText().toString().trim();
        final String phoneNumber = getInputPhoneNumber();

        if (countryCodeString.isEmpty()) {
            finish();
            return;
        }

        // Integer.valueOf relies on the label holding only digits once trimmed.
        if (originalCountryCode == Integer.valueOf(countryCodeString)) {
            // Compares against the stored form, the code followed by digits. Example: code 44 and
            // input 7700900123 are compared with "447700900123".
            if (originalPhoneNumber != null && originalPhoneNumber.equals(countryCodeString + phoneNumber)){
                finish();
                return;
            }
        }

        // The code 1 path skips every prompt below and goes straight to returnForwardNumber.
        if (countryCode != 1) {
            final String countryName = countryNameView.getText().toString();

            // the typed number repeats the country code: let the user pick which one is meant
            if (phoneNumber.startsWith(countryCodeString)) {
                // Strips as many characters as the code label has. Example: code 44 and typed
                // 447700900123 give 7700900123 as the first option.
                final String tempPhoneNumber = phoneNumber.substring(countryCodeView.length());

                String warning = getResources().getString(StringIds.warning);
                final KeypadDuplicateCountryCodeDialog dialog = new KeypadDuplicateCountryCodeDialog(activity, StyleRes.KeyPadWarningDialog);
                dialog.setDialogFlags(false, true);
                dialog.setTitleText(warning);
                String remindMsgString = activity.getResources().getString(StringIds.phone_number_duplicate_country_code);
                dialog.setMessageText(remindMsgString);

                // First option: the number with the repeated code removed. Second option: the
                // number exactly as typed.
                dialog.setFirstOption(countryCodeString, countryName, tempPhoneNumber);
                dialog.setSecondOption(countryCodeString, countryName, phoneNumber);

                dialog.show();
                dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // hide some elements in keypadDuplicateCountryCodeDialog
                dialog.getTryCallView().setVisibility(View.GONE);
                dialog.getCallIcon1().setVisibility(View.GONE);
                dialog.getCallIcon2().setVisibility(View.GONE);

                dialog.getFirstOptionView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        String tempForTypeJson1 = tempPhoneNumber;
                        phoneEdit.setText(tempForTypeJson1);
                        phoneEdit.requestFocus();
                        phoneEdit.setSelection(phoneEdit.length());
                        // The chosen number goes into phoneEdit. It is returned unless
                        // checkInterPrefix flags it, in which case the field is emptied instead.
                        if (ActivationUtil.checkInterPrefix(activity, tempForTypeJson1)) {
                            phoneEdit.clearText();
                        } else {
                            returnForwardNumber();
                        }

                    }
                });

                dialog.getSecondOptionView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        String secondPhoneNumberForJson = phoneNumber;
                        phoneEdit.setText(secondPhoneNumberForJson);
                        phoneEdit.requestFocus();
                        phoneEdit.setSelection(phoneEdit.length());
                        if (ActivationUtil.checkInterPrefix(activity, secondPhoneNumberForJson)) {
                            phoneEdit.clearText();
                        } else {
                            returnForwardNumber();
                        }
                    }
                });
                return;
            }

            // For code 52, a number not starting with 1 brings up a prompt. "No" returns it as
            // typed.
            if (countryCode == 52 && !phoneNumber.startsWith("1")) {
                CustomDialog.createWithNoteAndTwoButtons(activity,
                        activity.getString(StringIds.important_notice),
                        activity.getString(StringIds.mexico_phone_number_not_startwith_1),
                        null, activity.getString(StringIds.no), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                returnForwardNumber();
                            }
                        }, activity.getString(StringIds.yes), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // "Yes" only rewrites the field with the prefix. The user has to
                                // press OK again, so the new text passes the watcher first.
                                String newNumberString = "1" + phoneNumber;
                                setPhoneText(newNumberString);
                            }
                        });
                return;
            }
            // Same flow as code 52, but for code 54 the required leading digit is 9.
            if (countryCode == 54 && !phoneNumber.startsWith("9")) {
                CustomDialog.createWithNoteAndTwoButtons(activity,
                        activity.getString(StringIds.important_notice),
                        activity.getString(StringIds.argentina_phone_number_not_startwith_9),
                        null, activity.getString(StringIds.no), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                returnForwardNumber();
                            }
                        }, activity.getString(StringIds.yes), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                String newNumberString = "9" + phoneNumber;
                                setPhoneText(newNumberString);
                            }
                        });
                return;
            }
        }
        returnForwardNumber();
    }

    /**
     * Refuses a number that matches one of the user's own numbers. Otherwise it sets RESULT_OK
     * with country_code as a string and phone_num as the code followed by the digits, for example
     * "44" and "447700900123", and closes.
     */
    private void returnForwardNumber() {
        if (isNumberOwnGaldeRia()) {
            DialogUtil.showForwardSameNumberDialog(activity);
        } else {
            String countryCodeString = countryCodeView.getText().toString().trim();
            String phoneNumer = getInputPhoneNumber();
            Intent intent = new Intent();
            intent.putExtra("country_code", countryCodeString);
            intent.putExtra("phone_num", countryCodeString + phoneNumer);
            this.setResult(RESULT_OK, intent);
            finish();
        }
    }

    private boolean isNumberOwnGaldeRia() {
        boolean isSameNumber = false;
        String fullNumber = countryCodeView.getText().toString().trim() + getInputPhoneNumber();
        // Checks every entry without stopping early. The result is true if any entry matches.
        for (GaldeRiaItemOfMine temp : GaldeRiaDataManager.getInstance().getSortedLocalListInPlace()) {
            // An own number counts only when it equals the full number, country code included.
            if (temp.getPhoneNumber().equals(fullNumber)) {
                isSameNumber = true;
            }
        }
        return isSameNumber;
    }


    /**
     * Returns only the digits of the live field. Example: "(212) 555-0100" becomes "2125550100". A
     * countryCode of 0 always gives "".
     */
    private String getInputPhoneNumber() {
        if (countryCode == 0) {
            return "";
        }

        if (getCurrentPhoneEdit() != null) {
            return getCurrentPhoneEdit().getText().toString().replaceAll("[^\\d]", "");
        } else {
            return "";
        }
    }

    /**
     * Chooses by countryCode, the same rule the layout switch uses, so the field read is the one
     * on screen.
     */
    private NoSoftInputEditText getCurrentPhoneEdit() {
        return (countryCode == 1) ? usPhoneEdit : phoneEdit;
    }

    /**
     * Writes straight into the live field, which fires that field's watcher.
     */
    private void setPhoneText(String str) {
        EditText editText = getCurrentPhoneEdit();
        if (editText != null) {
            editText.setText(str);
        }
    }

    /**
     * True shows the chosen-country result and hides the hint. False does the opposite.
     */
    private void showCountryResult(boolean isSuccess) {
        if (!isSuccess) {
            hintLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
        } else {
            hintLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
        }
    }
}
