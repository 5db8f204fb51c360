/*
 * Runs a multi-page form inside one activity for moving a GV number: a bind page (number and
 * gmail), an info page (name and postal address), an unlock page, a confirm page, and a conditions
 * page reachable from links. Each showXPage method inflates its layout into a group, pushes it
 * onto layoutHistory, looks up that page's views into the shared fields, and attaches listeners.
 * Form values live in the String fields, are mirrored to TransferGVManager storage by saveGvData,
 * and are read back by loadSavedGvData or restoreRetryData at startup. The manager answers through
 * the TransferGVListener callbacks: onCheckResult advances bind to info, and onPortResult closes
 * the activity with RESULT_OK.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.AppResources;
import app.activation.ActivationUtil;
import app.analytics.AnalyticsLogger;
import app.core.AppInfo;
import app.core.TransferGVListener;
import app.core.TransferGVManager;
import app.dialog2.CustomDialog;
import app.galderia.GaldeRiaNumberManager;
import app.util.DialogUtil;
import app.util.EmailUtil;
import app.util.KeyboardUtil;
import app.util.NameTextUtil;
import app.util.NetworkUtil;
import app.util.TabSwitcher;

import java.util.HashMap;
import java.util.Map;

import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferGVNumberActivity extends DTActivity implements View.OnClickListener, TransferGVListener {

    private static final String TAG = "TransferGVNumberActivity";

    // Layouts
    public Map<Integer, LinearLayout> layoutHistory;
    /**
     * The page now on screen; goBack replaces it with the layout popLayout returns, and
     * setCurrentPageListeners picks which listeners to attach by this layout's id.
     */
    public LinearLayout currentLayout;
    // Buttons
    public LinearLayout backButton;
    // Edit text
    public EditText gmailEdit;
    public EditText streetNameEdit;
    public EditText cityEdit;
    // Dialog, host activity and form values
    public Dialog dialog;
    /**
     * Set to this activity in onCreate and cleared in onDestroy; the dialog builders use it as
     * their context and resource source.
     */
    public Activity activity;
    /**
     * Holds the prefixed form built in onBindNext, so it is normally one character longer than
     * what the user typed; showBindPage and showConfirmPage strip that first character again for
     * display.
     */
    public String phoneNumber;
    public String gmail;
    public String firstName;
    public String lastName;
    public String streetName;
    public String houseNumber;
    public String city;
    public String stateCode;
    public String zipCode;

    /**
     * Read from the retryGVNumber extra. When non-empty, onCreate starts on the info page with
     * restored data, and the info page's back button rebuilds the bind page instead of calling
     * goBack.
     */
    public String retryGvNumber;

    // Watchers attached to each field, so a page's listeners can be set again without stacking
    private final Map<EditText, TextWatcher> attachedWatchers = new HashMap<EditText, TextWatcher>();

    // Bind and info layout area
    public LinearLayout continueButtonLayout;
    public EditText phoneNumberEdit;
    public Button bindNextButton;
    public TextView bindGuideView;
    public TextView freeNoteView;
    public TextView feeNoteView;
    public EditText zipCodeEdit;
    public EditText stateEdit;

    /**
     * Tapping this row, the state field or the state arrow id opens SelectGVStateActivity; the
     * chosen value arrives in onActivityResult.
     */
    public RelativeLayout stateLayout;

    /**
     * Each label is shown only while its field holds text: bindFieldWithLabel sets the initial
     * state and LabelTextWatcher updates it on every edit.
     */
    public TextView firstNameLabel;
    public TextView lastNameLabel;
    public TextView houseNumberLabel;
    public TextView streetNameLabel;
    public TextView stateLabel;
    public TextView cityLabel;
    public TextView zipCodeLabel;

    // Conditions layout area
    public TextView conditionsContentView;

    // Info layout area
    public EditText firstNameEdit;
    public EditText lastNameEdit;
    public EditText houseNumberEdit;

    // Unlock layout area
    public TextView unlockInstructionView;
    /**
     * Pressing it logs an analytics event and pushes the confirm page.
     */
    public Button haveUnlockButton;

    // Confirm layout area
    public TextView confirmNumberView;
    public TextView confirmNote1View;
    public TextView confirmNote2View;
    public Button confirmButton;

    /**
     * In this class it is used for postDelayed calls that reopen the soft keyboard 250 ms after a
     * dialog closes.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int msgCode = msg.what;
        }
    };

    /**
     * Shared by the bind page's free note and the confirm page's second note; each tap pushes a
     * new conditions page onto the history.
     */
    public ClickableSpan conditionsSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            showConditionsPage();
        }
    };

    /**
     * Opens the in-app web view, using the fee link string as its title.
     */
    public ClickableSpan feeLinkSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            openWebView(AppResources.StringIds.transfer_gv_bind_note_fee_link, "https://support.google.com/voice/answer/1316844?ref_topic=1708124");
        }
    };

    /**
     * Used on the confirm page's first note to show the rates dialog.
     */
    public ClickableSpan ratesSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            showRatesDialog();
        }
    };

    /**
     * The listener is registered and the history reset before any page is shown, because page
     * builders push onto layoutHistory and manager callbacks may arrive once registered. The start
     * page is chosen in this order: the initConditionPage extra wins, then a non-empty
     * retryGVNumber extra opens the info page with restored data, otherwise saved values are
     * loaded and the bind page is shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(AppResources.LayoutRes2.transfer_gv_number);
        activity = this;
        onActivityChanged(this);

        // Registration here is matched by removeListener and clearActivity in onDestroy;
        // onCheckResult and onPortResult on this class are the callbacks it enables.
        TransferGVManager.getInstance().addListener(this);
        TransferGVManager.getInstance().setActivity(this);

        // Cleared even when just created, so the first page pushed is the only history entry and
        // goBack from it finishes the activity.
        if (layoutHistory == null) {
            layoutHistory = new HashMap<Integer, LinearLayout>();
        }
        layoutHistory.clear();

        // Both extras are optional; with no intent or no extras the activity takes the default
        // bind-page path.
        boolean initConditionPage = false;
        Intent intent = this.getIntent();
        if (intent != null) {
            initConditionPage = intent.getBooleanExtra("initConditionPage", false);
            retryGvNumber = intent.getStringExtra("retryGVNumber");
        }

        if (initConditionPage) {
            showConditionsPage();
        } else {
            boolean isGoogleVoiceActive = GaldeRiaNumberManager.getInstance().isGoogleVoiceActive();
            // On the retry path loadSavedGvData is not called, so any values restoreRetryData
            // fails to set stay null.
            if (retryGvNumber != null && !retryGvNumber.isEmpty()) {
                restoreRetryData(retryGvNumber);
                showInfoPage();
            } else {
                // finish() does not return early; loading and building the bind page below still
                // run before the activity closes.
                if (isGoogleVoiceActive) {
                    finish();
                }

                loadSavedGvData();
                showBindPage();
            }
        }
    }

    /**
     * Reads the same nine keys that saveGvData writes, so values entered on an earlier visit
     * prefill the bind and info pages.
     */
    public final void loadSavedGvData() {
        phoneNumber = TransferGVManager.getInstance().getStoredValue("phoneNumber");
        gmail = TransferGVManager.getInstance().getStoredValue("gmail");
        firstName = TransferGVManager.getInstance().getStoredValue("firstName");
        lastName = TransferGVManager.getInstance().getStoredValue("lastName");
        houseNumber = TransferGVManager.getInstance().getStoredValue("houseNumber");
        streetName = TransferGVManager.getInstance().getStoredValue("streetName");
        stateCode = TransferGVManager.getInstance().getStoredValue("stateCode");
        city = TransferGVManager.getInstance().getStoredValue("city");
        zipCode = TransferGVManager.getInstance().getStoredValue("zipCode");


        TZLog.d(TAG, "initGVNumberData, mGVNumber:" + phoneNumber);
        TZLog.d(TAG, "initGVNumberData, mGVGmail:" + gmail);
    }

    /**
     * Returns with every field unchanged if no item matches the number or its detail JSON is null
     * or empty. JSONObject.getString throws when a key is missing, so fields are assigned in order
     * until the first missing key: with no "lastName" key, phoneNumber, gmail and firstName are
     * set and the rest keep their previous values. Parse errors are only printed.
     */
    public final void restoreRetryData(String googleVoiceNumber) {
        TZLog.d(TAG, "initRetryGVNumberData, googleVoiceNumber:" + googleVoiceNumber);
        GaldeRiaItemOfMine itemOfMine = GaldeRiaNumberManager.getInstance().findMineByNumber(googleVoiceNumber);
        if (itemOfMine == null) {
            return;
        }

        String detailJson = itemOfMine.googleVoiceDetail;
        TZLog.i(TAG, "detailJson:" + detailJson);
        if (detailJson != null && !detailJson.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(detailJson);
                phoneNumber = jsonObject.getString("phoneNumber");
                gmail = jsonObject.getString("gmail");
                firstName = jsonObject.getString("firstName");
                lastName = jsonObject.getString("lastName");
                houseNumber = jsonObject.getString("houseNumber");
                streetName = jsonObject.getString("streetName");
                stateCode = jsonObject.getString("stateCode");
                city = jsonObject.getString("city");
                zipCode = jsonObject.getString("zipCode");
                jsonObject.getString("loaAuthPerson");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the title resource id and URL as extras under the keys "Title" and "URL" and starts
     * WebViewActivity on top of this one.
     */
    public final void openWebView(int titleId, String urlLink) {
        Bundle bundle = new Bundle();
        bundle.putInt("Title", titleId);
        bundle.putString("URL", urlLink);
        Intent intent = new Intent(TransferGVNumberActivity.this, WebViewActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Called at start-up and again when the info page's back button is pressed on the retry path;
     * each call inflates the bind layout and pushes it onto the history.
     */
    public final void showBindPage() {
        TabSwitcher.inflateIntoGroup(this, AppResources.IdRes.transfer_gv_bind, AppResources.LayoutRes2.activity_transfer_gv_bind);
        currentLayout = (LinearLayout) findViewById(AppResources.IdRes.transfer_gv_bind);
        TabSwitcher.pushLayout(layoutHistory, currentLayout);

        backButton = (LinearLayout) findViewById(AppResources.IdRes.gv_transfer_bind_back);
        bindGuideView = (TextView) findViewById(AppResources.IdRes.gv_bind_guide_text);
        phoneNumberEdit = (EditText) findViewById(AppResources.IdRes.gv_bind_number);

        // An 11-character stored value is shown without its first character, undoing the prefix
        // onBindNext adds, so a stored 11-character number appears as its last 10 characters;
        // other lengths are shown as stored.
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            if (phoneNumber.length() == 11) {
                phoneNumberEdit.setText(phoneNumber.substring(1));
            } else {
                phoneNumberEdit.setText(phoneNumber);
            }
        }

        gmailEdit = (EditText) findViewById(AppResources.IdRes.gv_bind_gmail);
        if (gmail != null && !gmail.isEmpty()) {
            gmailEdit.setText(gmail);
        }

        // The guide text below colours its "calling" and "texting" parts blue; the two notes get
        // tappable parts that open the conditions page or the fee web page.
        bindNextButton = (Button) findViewById(AppResources.IdRes.gv_bind_next);
        freeNoteView = (TextView) findViewById(AppResources.IdRes.gv_bind_note_free);
        feeNoteView = (TextView) findViewById(AppResources.IdRes.gv_bind_note_fee);

        // Set content
        CharSequence guideText = buildGuideText(getString(AppResources.StringIds.transfer_gv_bind_guide_prefix),
                getString(AppResources.StringIds.transfer_gv_bind_guide_calling),
                getString(AppResources.StringIds.transfer_gv_bind_guide_and),
                getString(AppResources.StringIds.transfer_gv_bind_guide_texting),
                getString(AppResources.StringIds.transfer_gv_bind_guide_suffix));
        bindGuideView.setText(guideText);

        // A trailing space is added here so the "(" that buildNoteWithLink inserts sits after a
        // space.
        CharSequence freeNote = buildNoteWithLink(conditionsSpan,
                getString(AppResources.StringIds.transfer_gv_bind_note_free) + " ",
                getString(AppResources.StringIds.transfer_gv_bind_note_free_link));
        freeNoteView.setText(freeNote);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps; the transparent
        // highlight hides the colour flash that would otherwise mark the tapped span.
        freeNoteView.setHighlightColor(Color.TRANSPARENT);
        freeNoteView.setMovementMethod(LinkMovementMethod.getInstance());

        CharSequence feeNote = buildNoteWithLink(feeLinkSpan,
                getString(AppResources.StringIds.transfer_gv_bind_note_fee) + " ",
                getString(AppResources.StringIds.transfer_gv_bind_note_fee_link));
        feeNoteView.setText(feeNote);
        feeNoteView.setHighlightColor(Color.TRANSPARENT);
        feeNoteView.setMovementMethod(LinkMovementMethod.getInstance());

        // Attaches listeners to the views just found, since the fields now point at this page's
        // views.
        setBindListeners();
    }

    /**
     * Reached at start-up via the initConditionPage extra or from the conditions links; goBack
     * returns from it to the previous page, or finishes when it is the only page.
     */
    public final void showConditionsPage() {
        TabSwitcher.inflateIntoGroup(this, AppResources.IdRes.transfer_gv_conditions, AppResources.LayoutRes2.activity_transfer_gv_conditions);
        currentLayout = (LinearLayout) findViewById(AppResources.IdRes.transfer_gv_conditions);
        TabSwitcher.pushLayout(layoutHistory, currentLayout);

        backButton = (LinearLayout) findViewById(AppResources.IdRes.gv_transfer_conditions_back);
        conditionsContentView = (TextView) findViewById(AppResources.IdRes.gv_conditions_content1);
        CharSequence conditionsContent = buildConditionsText();
        conditionsContentView.setText(conditionsContent);

        setConditionsListeners();
    }

    /**
     * Colours only the last occurrence of the mark string (lastIndexOf); if the content does not
     * contain the mark, the text is returned without any span.
     */
    public final SpannableString buildConditionsText() {
        String conditionText = getString(AppResources.StringIds.transfer_gv_conditions_content_1);
        String focus1 = getString(AppResources.StringIds.transfer_gv_conditions_content_1_mark);
        SpannableString sb = new SpannableString(conditionText);
        if (conditionText.contains(focus1)) {
            int start = conditionText.lastIndexOf(focus1);
            int end = start + focus1.length();
            sb.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return sb;
    }

    /**
     * Field values come from the String fields, which were filled by loadSavedGvData,
     * restoreRetryData or earlier edits; empty ones leave their field untouched and their label
     * hidden.
     */
    public final void showInfoPage() {
        TabSwitcher.inflateIntoGroup(this, AppResources.IdRes.transfer_gv_info, AppResources.LayoutRes2.activity_transfer_gv_info);
        currentLayout = (LinearLayout) findViewById(AppResources.IdRes.transfer_gv_info);
        TabSwitcher.pushLayout(layoutHistory, currentLayout);

        backButton = (LinearLayout) findViewById(AppResources.IdRes.gv_transfer_info_back);
        continueButtonLayout = (LinearLayout) findViewById(AppResources.IdRes.gv_transfer_info_continue);

        firstNameLabel = (TextView) findViewById(AppResources.IdRes.gv_transfer_info_first_name_label);
        lastNameLabel = (TextView) findViewById(AppResources.IdRes.gv_transfer_info_last_name_label);
        streetNameLabel = (TextView) findViewById(AppResources.IdRes.gv_transfer_info_street_name_label);
        houseNumberLabel = (TextView) findViewById(AppResources.IdRes.gv_transfer_info_street_number_label);
        cityLabel = (TextView) findViewById(AppResources.IdRes.gv_transfer_info_city_label);
        stateLabel = (TextView) findViewById(AppResources.IdRes.gv_transfer_info_state_label);
        zipCodeLabel = (TextView) findViewById(AppResources.IdRes.gv_transfer_info_zip_code_label);

        firstNameEdit = (EditText) findViewById(AppResources.IdRes.gv_transfer_info_first_name);
        lastNameEdit = (EditText) findViewById(AppResources.IdRes.gv_transfer_info_last_name);
        streetNameEdit = (EditText) findViewById(AppResources.IdRes.gv_transfer_info_street_name);
        houseNumberEdit = (EditText) findViewById(AppResources.IdRes.gv_transfer_info_street_number);
        cityEdit = (EditText) findViewById(AppResources.IdRes.gv_transfer_info_city);
        stateEdit = (EditText) findViewById(AppResources.IdRes.gv_transfer_info_state);
        stateLayout = (RelativeLayout) findViewById(AppResources.IdRes.gv_transfer_info_state_layout);
        zipCodeEdit = (EditText) findViewById(AppResources.IdRes.gv_transfer_info_zip_code);

        // Labels are set before setInfoListeners attaches the watchers, so prefilling does not
        // show the special-character dialog or toggle labels through the watcher.
        bindFieldWithLabel(firstNameEdit, firstName, firstNameLabel);
        bindFieldWithLabel(lastNameEdit, lastName, lastNameLabel);
        bindFieldWithLabel(streetNameEdit, streetName, streetNameLabel);
        bindFieldWithLabel(houseNumberEdit, houseNumber, houseNumberLabel);
        bindFieldWithLabel(cityEdit, city, cityLabel);
        bindFieldWithLabel(stateEdit, stateCode, stateLabel);
        bindFieldWithLabel(zipCodeEdit, zipCode, zipCodeLabel);

        setInfoListeners();
    }

    /**
     * Reached after all info fields pass validation in onClick.
     */
    public final void showUnlockPage() {
        TabSwitcher.inflateIntoGroup(this, AppResources.IdRes.transfer_gv_unlock, AppResources.LayoutRes2.activity_transfer_gv_unlock);
        currentLayout = (LinearLayout) findViewById(AppResources.IdRes.transfer_gv_unlock);
        TabSwitcher.pushLayout(layoutHistory, currentLayout);

        backButton = (LinearLayout) findViewById(AppResources.IdRes.gv_transfer_unlock_back);
        unlockInstructionView = (TextView) findViewById(AppResources.IdRes.gv_unlock_instruction);
        // setFlags replaces every paint flag, including anti-aliasing, so anti-aliasing is turned
        // back on in the next line.
        unlockInstructionView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        unlockInstructionView.getPaint().setAntiAlias(true);

        haveUnlockButton = (Button) findViewById(AppResources.IdRes.gv_unlock_have_unlock);

        setUnlockListeners();
    }


    /**
     * Reached from the unlock page's button; its confirm button starts the port request with all
     * collected values.
     */
    public final void showConfirmPage() {
        TabSwitcher.inflateIntoGroup(this, AppResources.IdRes.transfer_gv_confirm, AppResources.LayoutRes2.activity_transfer_gv_confirm);
        currentLayout = (LinearLayout) findViewById(AppResources.IdRes.transfer_gv_confirm);
        TabSwitcher.pushLayout(layoutHistory, currentLayout);

        backButton = (LinearLayout) findViewById(AppResources.IdRes.gv_transfer_confirm_back);

        confirmNumberView = (TextView) findViewById(AppResources.IdRes.gv_confirm_number);
        confirmNote1View = (TextView) findViewById(AppResources.IdRes.gv_confirm_note_1);
        confirmNote2View = (TextView) findViewById(AppResources.IdRes.gv_confirm_note_2);
        confirmButton = (Button) findViewById(AppResources.IdRes.gv_confirm_confirm);

        // Drops the first character that onBindNext prepended, so the formatter receives only the
        // digits the user entered.
        String usNumber = ActivationUtil.formatUsaPhoneNumber(phoneNumber.substring(1));
        confirmNumberView.setText(usNumber);

        CharSequence note1 = buildClickableLine(ratesSpan,
                getString(AppResources.StringIds.transfer_gv_confirm_note_1),
                getString(AppResources.StringIds.transfer_gv_confirm_check_rates));
        confirmNote1View.setText(note1);
        confirmNote1View.setHighlightColor(Color.TRANSPARENT);
        confirmNote1View.setMovementMethod(LinkMovementMethod.getInstance());

        CharSequence note2 = buildClickableLine(conditionsSpan,
                getString(AppResources.StringIds.transfer_gv_confirm_note_2),
                getString(AppResources.StringIds.transfer_gv_confirm_check_conditions));
        confirmNote2View.setText(note2);
        confirmNote2View.setHighlightColor(Color.TRANSPARENT);
        confirmNote2View.setMovementMethod(LinkMovementMethod.getInstance());

        setConfirmListeners();
    }

    /**
     * Builds "startText focus1 middle focus2 endText" with spaces between parts and both focus
     * parts blue. Offsets follow the appended lengths: with startText "Use", focus1 "calling" and
     * middle "and", "Use " has length 4, so focus1 spans 4 to 11; " and " adds 5, so focus2 starts
     * at 16.
     */
    public final SpannableStringBuilder buildGuideText(String startText, String focus1, String middle, String focus2,
                                                  String endText) {
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(startText + " ");
        int start = (startText + " ").length();
        spannable.append(focus1);
        int end = start + focus1.length();
        spannable.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String tmpMiddle = " " + middle + " ";
        spannable.append(tmpMiddle);


        start = end + tmpMiddle.length();
        spannable.append(focus2);
        end = start + focus2.length();
        spannable.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannable.append(" " + endText);
        return spannable;
    }

    /**
     * Builds "text focus" with the focus part both clickable and blue. With text "Note" (length 4)
     * the space takes index 4, so focus starts at 5 and ends at 5 plus its length.
     */
    public final SpannableStringBuilder buildClickableLine(ClickableSpan span, String text, String focus) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(text);
        int start = text.length();
        sb.append(" ");
        start += 1;
        sb.append(focus);
        int end = start + focus.length();
        sb.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sb;
    }

    /**
     * Builds "startText(linkText)" followed by the period string, with only linkText clickable and
     * blue. With startText "Free " (length 5) the "(" takes index 5, so the link starts at 6; the
     * closing ")" lies outside the span.
     */
    public final SpannableStringBuilder buildNoteWithLink(ClickableSpan span, String startText, String linkText) {
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(startText);
        int start = startText.length();
        spannable.append("(");
        start += 1;
        spannable.append(linkText);
        int end = start + linkText.length();
        spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.append(")" + getString(AppResources.StringIds.period));
        return spannable;
    }

    /**
     * INVISIBLE rather than GONE keeps the label's space, so the layout does not shift when the
     * label appears. A null or empty value leaves whatever text the field already holds.
     */
    public final void bindFieldWithLabel(EditText field, String text, TextView label) {
        if (text != null && !text.isEmpty()) {
            field.setText(text);
            label.setVisibility(View.VISIBLE);
        } else {
            label.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * With more than one page in history it returns to the previous one and reattaches its
     * listeners; with one page or fewer it closes the activity. Both the hardware back key and the
     * back buttons of the conditions, unlock, confirm and non-retry info pages come here.
     */
    public final void goBack() {
        if (layoutHistory.size() > 1) {
            currentLayout = TabSwitcher.popLayout(layoutHistory, currentLayout, this);
            setCurrentPageListeners();
        } else {
            finish();
        }
    }

    /**
     * When the manager already has an answer for this number, onCheckResult is called at once with
     * it. Otherwise checkGoogleVoiceNumber2 is called and nothing more happens here; the page only
     * moves on when onCheckResult is called.
     */
    public final void checkGvNumber(String googleVoiceNumber) {
        TZLog.i(TAG, "checkGVNumber, gv number:" + googleVoiceNumber);
        if (TransferGVManager.getInstance().isNumberAvailable(googleVoiceNumber)) {
            boolean isTransferable = TransferGVManager.getInstance().isTransferable(googleVoiceNumber);
            onCheckResult(isTransferable);
        } else {
            TransferGVManager.getInstance().checkGoogleVoiceNumber2(googleVoiceNumber);
        }
    }


    /**
     * Every dialog builder calls this first, so at most one dialog is kept in the field and shown
     * at a time.
     */
    public final void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * setFillAfter keeps the view at the animation's final transform once it ends instead of
     * snapping back.
     */
    public final void shakeView(Context context, View target) {
        Animation shake = AnimationUtils.loadAnimation(context, AppResources.AnimationResIds.shake);
        shake.reset();
        shake.setFillAfter(true);
        target.startAnimation(shake);
    }

    /**
     * Shown by onCheckResult when the number cannot be moved; the user stays on the bind page.
     */
    public final void showEligibilityDialog() {
        TZLog.d(TAG, "showDialogForGVNumberEligibility");

        dismissDialog();
        dialog = CustomDialog.createWithNoteAndPrimaryButton(activity,
                activity.getResources().getString(AppResources.StringIds.transfer_gv_eligibility_title),
                activity.getResources().getString(AppResources.StringIds.transfer_gv_eligibility_msg),
                null,
                activity.getResources().getString(AppResources.StringIds.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        dlg.dismiss();
                    }
                });
    }

    /**
     * Opened from the rates link on the confirm page; OK only closes it.
     */
    public final void showRatesDialog() {
        dismissDialog();
        dialog = CustomDialog.createWithNoteAndPrimaryButton(activity,
                activity.getResources().getString(AppResources.StringIds.transfer_gv_confirm_check_rates_title),
                activity.getResources().getString(AppResources.StringIds.transfer_gv_confirm_check_rates_msg), null,
                activity.getResources().getString(AppResources.StringIds.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        dlg.dismiss();
                    }
                });
    }

    /**
     * Shown when the trimmed zip code is not 5 characters long. On OK the zip field gets focus
     * with the cursor at its end, and the keyboard is reopened after a short delay.
     */
    public final void showZipCodeDialog() {
        dismissDialog();
        dialog = CustomDialog.createWithNoteAndPrimaryButton(activity,
                activity.getResources().getString(AppResources.StringIds.transfer_gv_info_legal_title),
                activity.getResources().getString(AppResources.StringIds.transfer_gv_info_legal_zip_code), null,
                activity.getResources().getString(AppResources.StringIds.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        dlg.dismiss();
                        zipCodeEdit.requestFocus();
                        zipCodeEdit.setFocusableInTouchMode(true);
                        zipCodeEdit.setSelection(zipCodeEdit.getText().toString().length());
                        showKeyboardDelayed();
                    }
                });
    }

    /**
     * Shown by onBindNext for an empty or rejected address; OK returns focus to the gmail field
     * with the cursor at its end.
     */
    public final void showGmailDialog() {
        dismissDialog();
        dialog = CustomDialog.createWithNoteAndPrimaryButton(activity,
                activity.getResources().getString(AppResources.StringIds.transfer_gv_valid_dialog_title),
                activity.getResources().getString(AppResources.StringIds.transfer_gv_valid_gmail), null,
                activity.getResources().getString(AppResources.StringIds.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        dlg.dismiss();
                        gmailEdit.requestFocus();
                        gmailEdit.setFocusableInTouchMode(true);
                        gmailEdit.setSelection(gmailEdit.getText().toString().length());
                        showKeyboardDelayed();
                    }
                });
    }

    /**
     * Shown by onBindNext when the prefixed number is shorter than 11 characters; OK returns focus
     * to the number field.
     */
    public final void showNumberDialog() {
        dismissDialog();
        dialog = CustomDialog.createWithNoteAndPrimaryButton(activity,
                activity.getResources().getString(AppResources.StringIds.transfer_gv_valid_dialog_title),
                activity.getResources().getString(AppResources.StringIds.transfer_gv_valid_number), null,
                activity.getResources().getString(AppResources.StringIds.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        dlg.dismiss();
                        phoneNumberEdit.requestFocus();
                        phoneNumberEdit.setFocusableInTouchMode(true);
                        phoneNumberEdit.setSelection(phoneNumberEdit.getText().toString().length());
                        showKeyboardDelayed();
                    }
                });
    }


    /**
     * Also called by goBack when returning to the bind page, so the watcher goes through
     * replaceWatcher rather than being added directly.
     */
    public final void setBindListeners() {
        backButton.setOnClickListener(this);
        bindNextButton.setOnClickListener(this);
        replaceWatcher(gmailEdit, new GmailTextWatcher(gmailEdit));
    }

    /**
     * HashMap.put returns the watcher previously stored for the field, which is removed before
     * adding the new one. Without this, revisiting a page would stack watchers and one edit would
     * show the special-character dialog once per stacked watcher.
     */
    private void replaceWatcher(EditText field, TextWatcher watcher) {
        TextWatcher old = attachedWatchers.put(field, watcher);
        if (old != null) {
            field.removeTextChangedListener(old);
        }
        field.addTextChangedListener(watcher);
    }

    public final void setConditionsListeners() {
        backButton.setOnClickListener(this);
    }

    /**
     * The state field is clickable rather than typed into: both it and its row open the state
     * picker through onClick.
     */
    public final void setInfoListeners() {
        backButton.setOnClickListener(this);
        continueButtonLayout.setOnClickListener(this);
        stateEdit.setOnClickListener(this);
        stateLayout.setOnClickListener(this);

        replaceWatcher(firstNameEdit, new LabelTextWatcher(firstNameEdit, firstNameLabel));
        replaceWatcher(lastNameEdit, new LabelTextWatcher(lastNameEdit, lastNameLabel));
        replaceWatcher(streetNameEdit, new LabelTextWatcher(streetNameEdit, streetNameLabel));
        replaceWatcher(houseNumberEdit, new LabelTextWatcher(houseNumberEdit, houseNumberLabel));
        replaceWatcher(cityEdit, new LabelTextWatcher(cityEdit, cityLabel));
        replaceWatcher(stateEdit, new LabelTextWatcher(stateEdit, stateLabel));
        replaceWatcher(zipCodeEdit, new LabelTextWatcher(zipCodeEdit, zipCodeLabel));
    }

    /**
     * The touch listener returns true for every event, so the view gets no click events. It turns
     * the text black on press, back to light blue on release, and opens the unlock help page on
     * release.
     */
    public final void setUnlockListeners() {
        backButton.setOnClickListener(this);

        unlockInstructionView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        unlockInstructionView.setTextColor(getResources().getColor(AppResources.ColorRes.black));
                        break;
                    case MotionEvent.ACTION_UP:
                        unlockInstructionView.setTextColor(getResources().getColor(AppResources.ColorRes.blue_light));
                        openWebView(AppResources.StringIds.transfer_gv_unlock_instruction, "https://support.google.com/voice/answer/1316844?ref_topic=1708124");
                        break;
                }
                return true;
            }
        });

        haveUnlockButton.setOnClickListener(this);
    }

    public final void setConfirmListeners() {
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Maps the current layout's id to its listener setter; a null layout or an unknown id attaches
     * nothing.
     */
    public final void setCurrentPageListeners() {
        if (currentLayout == null) {
            return;
        }

        int currentId = currentLayout.getId();
        if (currentId == AppResources.IdRes.transfer_gv_bind) {
            setBindListeners();
        } else if (currentId == AppResources.IdRes.transfer_gv_info) {
            setInfoListeners();
        } else if (currentId == AppResources.IdRes.transfer_gv_unlock) {
            setUnlockListeners();
        } else if (currentId == AppResources.IdRes.transfer_gv_confirm) {
            setConfirmListeners();
        } else if (currentId == AppResources.IdRes.transfer_gv_conditions) {
            setConditionsListeners();
        }
    }

    /**
     * Whitespace-only text counts as empty. Unlike checkFieldNotEmpty it only shakes the view and
     * does not move focus; it is used for the state field, which is filled from the picker.
     */
    public final boolean checkTextNotEmpty(TextView editText) {
        if ("".equals(editText.getText().toString().trim())) {
            shakeView(this, editText);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Whitespace-only text counts as empty; on failure the field shakes and takes focus with the
     * cursor at position 0.
     */
    public final boolean checkFieldNotEmpty(EditText editText) {
        if ("".equals(editText.getText().toString().trim())) {
            shakeView(this, editText);
            editText.requestFocus();
            editText.setFocusableInTouchMode(true);
            editText.setSelection(0);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks only the trimmed length, not the characters: "1234" and "123456" open the zip dialog,
     * while any 5 characters pass.
     */
    public final boolean checkZipCodeLength() {
        String zipCode = zipCodeEdit.getText().toString().trim();
        if (zipCode.length() != 5) {
            showZipCodeDialog();
            return false;
        }

        return true;
    }

    /**
     * The number is checked and saved before the address is looked at, so a valid number is stored
     * even when the address is then rejected. The check request is sent only when both pass and
     * the network is available; offline, nothing further happens and no message is shown.
     */
    public final void onBindNext() {
        KeyboardUtil.hideKeyboard(this);
        // Prefix the entered number and validate its length
        String number = phoneNumberEdit.getText().toString().trim();
        // The flag is cast to int and concatenated as decimal digits in front of the entry; for a
        // one-digit flag, a 10-digit entry gives 11 characters and passes, while 9 digits give 10
        // and open the number dialog.
        String pinCode = (int) AppInfo.getInstance().getPinnedFlag() + number;
        if (pinCode.length() < 11) {
            showNumberDialog();
            return;
        } else {
            phoneNumber = pinCode;
            saveGvData();
        }

        String gmail = gmailEdit.getText().toString().trim();
        // An empty string is tested first, then EmailUtil.isGmailAddress; either failure opens the
        // gmail dialog and keeps the earlier gmail value.
        if (gmail.isEmpty() || !EmailUtil.isGmailAddress(gmail)) {
            showGmailDialog();
        } else {
            this.gmail = gmail;
            saveGvData();

            if (NetworkUtil.isNetworkAvailable(this)) {
                checkGvNumber(phoneNumber);
            }
        }
    }

    /**
     * Writes all nine fields every time, not just the one that changed, under the keys
     * loadSavedGvData reads; callers update a field and then call this.
     */
    public final void saveGvData() {
        TransferGVManager.getInstance().saveStoredValue("phoneNumber", phoneNumber);
        TransferGVManager.getInstance().saveStoredValue("gmail", gmail);
        TransferGVManager.getInstance().saveStoredValue("firstName", firstName);
        TransferGVManager.getInstance().saveStoredValue("lastName", lastName);
        TransferGVManager.getInstance().saveStoredValue("houseNumber", houseNumber);
        TransferGVManager.getInstance().saveStoredValue("streetName", streetName);
        TransferGVManager.getInstance().saveStoredValue("stateCode", stateCode);
        TransferGVManager.getInstance().saveStoredValue("city", city);
        TransferGVManager.getInstance().saveStoredValue("zipCode", zipCode);
    }

    /**
     * Posts the keyboard request 250 ms later instead of at once, after the dialog dismissal and
     * focus change have already been issued.
     */
    public final void showKeyboardDelayed() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(TransferGVNumberActivity.this);
            }
        }, 250L);
    }

    @Override
    public void onCancelResult(boolean isSuccess) {

    }

    /**
     * A transferable number pushes the info page on top of the bind page; otherwise the
     * eligibility dialog is shown and the bind page stays.
     */
    @Override
    public void onCheckResult(boolean isTransferable) {
        TZLog.i(TAG, "isGoogleVoiceNumber");
        if (isTransferable) {
            showInfoPage();
        } else {
            showEligibilityDialog();
        }
    }

    /**
     * Only a true result logs the event, sets RESULT_OK and finishes; a false result changes
     * nothing on screen.
     */
    @Override
    public void onPortResult(boolean isPorted) {
        TZLog.i(TAG, "onPortGoogleVoiceNumber, isPorted:" + isPorted);
        if (isPorted) {
            AnalyticsLogger.getInstance().logEventWithDetails("google_voice_number", "google_voice_number_port_gv_ok", null, 0L);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Request code 1 matches the SelectGVStateActivity call in onClick. The acronym becomes
     * stateCode and is put into the field, which makes its LabelTextWatcher show the state label.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (data != null) {
                data.getStringExtra("stateName");
                stateCode = data.getStringExtra("stateAcronym");
                if (stateEdit != null) {
                    stateEdit.setText(stateCode);
                }
            }
        }
    }

    /**
     * One handler for every page's clickable views, dispatched by view id. The bind page's back
     * button finishes directly, whatever the history holds.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.gv_transfer_bind_back) {
            finish();
        } else if (id == AppResources.IdRes.gv_transfer_conditions_back) {
            goBack();
        } else if (id == AppResources.IdRes.gv_transfer_unlock_back) {
            goBack();
        } else if (id == AppResources.IdRes.gv_transfer_confirm_back) {
            goBack();
        } else if (id == AppResources.IdRes.gv_transfer_info_back) {
            // On the retry path the bind page was never pushed, so goBack would finish; clearing
            // the history and building the bind page makes it the only entry instead.
            if (retryGvNumber != null && !retryGvNumber.isEmpty()) {
                layoutHistory.clear();
                showBindPage();
            } else {
                TZLog.d(TAG, "gv_transfer_info_back, retryGVNumber == null");
                goBack();
            }
        } else if (id == AppResources.IdRes.gv_bind_next) {
            AnalyticsLogger.getInstance().logEventWithDetails("google_voice_number", "google_voice_number_transfer_bind_next", null, 0L);
            onBindNext();
        } else if (id == AppResources.IdRes.gv_transfer_info_state || id == AppResources.IdRes.gv_transfer_info_state_arrow ||
                id == AppResources.IdRes.gv_transfer_info_state_layout) {
            // The current state text is passed so the picker can start from it; request code 1 is
            // what onActivityResult checks.
            SelectGVStateActivity.startForResult(this, 1, stateEdit.getText().toString().trim());
        } else if (id == AppResources.IdRes.gv_transfer_info_continue) {
            KeyboardUtil.hideKeyboard(this);
            AnalyticsLogger.getInstance().logEventWithDetails("google_voice_number", "google_voice_number_transfer_info_next", null, 0L);
            // Fields are checked in order: first name, last name, house number, street, city,
            // state, zip. The chain stops at the first failure, but each value that passed and
            // changed is saved at once, so with an empty city the names, house number and street
            // are already stored.
            if (checkFieldNotEmpty(firstNameEdit)) {
                if (!firstNameEdit.getText().toString().trim().equals(firstName)) {
                    firstName = firstNameEdit.getText().toString().trim();
                    saveGvData();
                }

                if (checkFieldNotEmpty(lastNameEdit)) {
                    if (!lastNameEdit.getText().toString().trim().equals(lastName)) {
                        lastName = lastNameEdit.getText().toString().trim();
                        saveGvData();
                    }

                    if (checkFieldNotEmpty(houseNumberEdit)) {
                        if (!houseNumberEdit.getText().toString().trim().equals(houseNumber)) {
                            houseNumber = houseNumberEdit.getText().toString().trim();
                            saveGvData();
                        }

                        if (checkFieldNotEmpty(streetNameEdit)) {
                            if (!streetNameEdit.getText().toString().trim().equals(streetName)) {
                                streetName = streetNameEdit.getText().toString().trim();
                                saveGvData();
                            }

                            if (checkFieldNotEmpty(cityEdit)) {
                                if (!cityEdit.getText().toString().trim().equals(city)) {
                                    city = cityEdit.getText().toString().trim();
                                    saveGvData();
                                }

                                if (checkTextNotEmpty(stateEdit)) {
                                    if (!stateEdit.getText().toString().trim().equals(stateCode)) {
                                        stateCode = stateEdit.getText().toString().trim();
                                        saveGvData();
                                    }

                                    // An empty zip shakes the field; a non-empty one of the wrong
                                    // length opens the zip dialog. Because of short-circuiting,
                                    // the length check runs only after the empty check passes.
                                    if (checkFieldNotEmpty(zipCodeEdit) && checkZipCodeLength()) {
                                        String zipCodeValue = zipCodeEdit.getText().toString().trim();
                                        if (!zipCodeValue.equals(zipCode)) {
                                            zipCode = zipCodeValue;
                                            saveGvData();
                                        }
                                        // Runs only when every field passed, after the last
                                        // changed value has been saved.
                                        showUnlockPage();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (id == AppResources.IdRes.gv_unlock_have_unlock) {
            AnalyticsLogger.getInstance().logEventWithDetails("google_voice_number", "google_voice_number_transfer_unlock_next", null, 0L);
            showConfirmPage();

        } else if (id == AppResources.IdRes.gv_confirm_confirm) {
            // Without a connection the button does nothing. With one, the request carries all
            // collected values; this class learns the outcome only through onPortResult.
            if (NetworkUtil.isNetworkConnected(this)) {
                AnalyticsLogger.getInstance().logEventWithDetails("google_voice_number", "google_voice_number_transfer_confirm_confirm", null, 0L);
                TransferGVManager.getInstance().portGoogleVoiceNumber(phoneNumber, gmail, firstName, lastName, houseNumber, streetName, stateCode, city, zipCode);
            }
        }
    }

    /**
     * Watches the gmail field on the bind page. When the text contains characters NameTextUtil
     * flags, a dialog is shown; on OK those characters are removed using the start and count of
     * that change, the cursor goes to the end, and the keyboard is reopened after 250 ms. Its
     * setText fires onTextChanged again, which shows the dialog again only if flagged characters
     * remain.
     */
    public class GmailTextWatcher implements TextWatcher {
        public EditText editText;

        public GmailTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            if (NameTextUtil.containsSpecialChars(s.toString())) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String newS = NameTextUtil.removeSpecialChars(s.toString(), start, count);
                        editText.setText(newS);
                        editText.setSelection(newS.length());
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                KeyboardUtil.showKeyboard(TransferGVNumberActivity.this);
                            }
                        }, 250L);
                    }
                };
                DialogUtil.showGroupNameSpecialCharDialog(TransferGVNumberActivity.this, listener);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Same special-character handling as GmailTextWatcher, plus it shows the label while the
     * trimmed field text is non-empty and hides it otherwise. Visibility is updated on every
     * change, even while the dialog is showing.
     */
    public class LabelTextWatcher implements TextWatcher {
        public TextView label;
        public EditText editText;

        public LabelTextWatcher(EditText editText, TextView label) {
            this.label = label;
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            if (NameTextUtil.containsSpecialChars(s.toString())) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String newS = NameTextUtil.removeSpecialChars(s.toString(), start, count);
                        editText.setText(newS);
                        editText.setSelection(newS.length());
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                KeyboardUtil.showKeyboard(TransferGVNumberActivity.this);
                            }
                        }, 250L);
                    }
                };
                DialogUtil.showGroupNameSpecialCharDialog(TransferGVNumberActivity.this, listener);
            }
            boolean hasText = this.editText.getText().toString().trim().length() > 0;
            label.setVisibility(hasText ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Back is consumed here and steps through page history instead of closing the activity
     * directly; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reverses the registration made in onCreate, so the manager no longer calls back into a
     * destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activity = null;
        TransferGVManager.getInstance().removeListener(this);
        TransferGVManager.getInstance().clearActivity(this);
        KeyboardUtil.releaseKeyboard(this);
    }
}
