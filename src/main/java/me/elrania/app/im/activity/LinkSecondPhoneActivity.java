/*
 * Drives linking a phone number to the account in two screens: a number-entry screen with a custom
 * keypad and country picker, then a four-box access-code screen whose 30-tick countdown decides
 * when resend, voice-call or report-us options appear. linkPhoneType selects which
 * ActivationManager register and activate calls are used, while an intent "type" of
 * "recoverPassword" or "activate" sends recovery and verification commands through TpClient
 * instead. Server answers arrive through ActivationListener callbacks and EventBus subscribers;
 * keypad repeat timers and completion steps post to messageHandler so UI work runs on the main
 * thread. Each screen is pushed on TabSwitcher.childLayoutStack, which is cleared when the
 * activity is created and destroyed, and back navigation pops it.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.activation.ActivationUtil;
import app.analytics.AnalyticsLogger;
import app.core.ActivationListener;
import app.core.AppInfo;
import app.core.MessageFileInfo;
import app.core.PhoneBindHelper;
import app.data.setting.ResultHolder;
import app.data.setting.VerifyAccessCodeHolder;
import app.dialog2.CustomDialog;
import app.dialog2.KeypadDuplicateCountryCodeDialog;
import app.dialog2.WebErrorDialog;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.resources.StyleRes;
import app.settings.AppConstants;
import app.util.BroadcastActions;
import app.util.CountryCodes;
import app.util.DialogUtil;
import app.util.KeyboardUtil;
import app.util.NetworkUtil;
import app.util.TabSwitcher;
import app.util.TelephonyUtil;
import i.a.a.a.webmessage.WebNotificationCodes;
import i.a.a.a.webmessage.WebNotificationMessage;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import me.elrania.app.im.activation.ActivateViewStateMgr;
import me.elrania.app.im.activation.ActivateViewStateMgr.ActivateViewState;
import me.elrania.app.im.datatype.DTRecoverPasswordCmd;
import me.elrania.app.im.datatype.DTVerifyAccessCodeCmd;
import me.elrania.app.im.manager.ActivationManager;
import me.elrania.app.im.manager.ActivationManager.ActivationType;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.util.PhoneNumberParser;
import me.elrania.app.im.view.NoSoftInputEditText;
import me.syvovik.app.im.datatype.DTActivateFacebookResponse;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.datatype.DTCheckActivatedUserResponse.ActivatedUser;
import me.syvovik.app.im.datatype.DTRegisterPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTReplaceRegisterPrimaryPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * this activity is using for bind second phone number
 */
public class LinkSecondPhoneActivity extends DTActivity implements View.OnClickListener, ActivationListener, DTTimer.OnTimerListener {
    private static final String TAG = "LinkSecondPhoneActivity";

    /**
     * Message codes handled by messageHandler: SUBMIT shows the bind-ok dialog, GOBACK finishes,
     * BIND_PHONE_FINISH broadcasts and then finishes, DISMISS_SOFT_KEYBOARD hides the keyboard.
     */
    private final static int SUBMIT = 1;
    private final static int GOBACK = 10;
    private final static int BIND_PHONE_FINISH = 11;
    private final static int DISMISS_SOFT_KEYBOARD = 12;
    /**
     * Posted repeatedly by the delete-key hold timers: DELETE_DIGIT1 from the phone keypad,
     * DELETE_DIGIT2 from the code keypad; both map to deleteLastDigit with the same type number.
     */
    private final static int DELETE_DIGIT1 = 13;
    private final static int DELETE_DIGIT2 = 14;

    /**
     * Countdown limit in one-second ticks; onTimer stops only once elapsedSeconds exceeds it, so
     * ticks 1 through 30 are shown and the 31st tick ends the countdown.
     */
    private final static int onetime = 30;

    public NoSoftInputEditText areaPhoneInput;
    public NoSoftInputEditText phoneNumberInput;
    /**
     * Country calling code as a short; it is refreshed from countryCodeText on each submit, and a
     * value of 1 switches the screen to the area-code field and keypad path.
     */
    public short countryCode;
    /**
     * Digits of the number being bound; submitPhoneNumber sets the stripped input,
     * bindAreaPhoneToRegister replaces it with the digits after the first three, and
     * bindPhoneToRegister with the trimmed field text.
     */
    public String phoneNumber;
    public String areaPhoneNumber;
    /**
     * Country code followed by the national digits, e.g. 1 and "2125551234" give "12125551234";
     * web notifications whose registered phone differs from it are ignored.
     */
    public String fullPhoneNumber;
    /**
     * Display form of the number used in dialogs and on the code screen heading.
     */
    public String formattedPhoneNumber;
    /**
     * Number taken from the intent in the recovery flows; wherever those flows are active it
     * replaces activationInfo.getName() as the key for state and apply counts.
     */
    public String recoverPhoneNumber;
    /**
     * Intent extra "type"; null for plain linking, and "recoverPassword" or "activate" switch
     * every branch in this class to the recovery path.
     */
    public String activationType;
    public ImageView phoneKeypadOne;
    public ImageView phoneKeypadTwo;
    public ImageView phoneKeypadThree;
    public ImageView phoneKeypadFour;
    public ImageView phoneKeypadFive;
    public ImageView phoneKeypadSix;
    public ImageView phoneKeypadSeven;
    public ImageView phoneKeypadEight;
    public ImageView phoneKeypadNine;
    public ImageView phoneKeypadZero;
    public ImageView phoneKeypadDelete;
    public NoSoftInputEditText codeDigitOne;
    public NoSoftInputEditText codeDigitTwo;
    public NoSoftInputEditText codeDigitThree;
    public NoSoftInputEditText codeDigitFour;
    /**
     * Concatenation of the four code boxes built by collectAccessCode; its length equals the
     * number of filled boxes.
     */
    public String accessCode;
    public RelativeLayout bindCodeTimeLayout; // timer
    public LinearLayout resendLayout;
    public LinearLayout voiceLayout;
    public TextView timeText;
    public EditText inputEditText;
    public Button resendButton;
    public DTActivity activity;
    public Button voiceButton;
    public Resources resources;
    public LinearLayout reportUsLayout;
    public LinearLayout currentLayout;
    public TextView reportUsText;
    public LinearLayout continueLayout;
    /**
     * Current countdown; onTimer only counts ticks from this exact instance, so a stopped timer's
     * late ticks are ignored.
     */
    public DTTimer countdownTimer;
    public LinearLayout backLayout;
    public int elapsedSeconds;
    /**
     * Holder passed to PhoneBindHelper.validateAndFormat; afterwards getName() is used as the
     * number key, getStatus() as the validation outcome, getPath() as the code type and
     * getMimeType() as the code receiver.
     */
    public MessageFileInfo activationInfo;
    /**
     * Sent as the noCode value of each recovery request and incremented after sending, so it
     * counts earlier requests; it starts from the intent's "noCode" extra.
     */
    public int noCodeCount;
    /**
     * Chooses between the two success messages in showBindOkDialog; set true by the success
     * branches of onNetworkError and onVerifyFailed, false by that of onActivationFailed.
     */
    public boolean phoneActivated;
    /**
     * Per-number store of which status widget the code screen shows; initActivateViewState,
     * refreshActivateViewState and onTimer read and write it.
     */
    public ActivateViewStateMgr viewStateMgr;
    public TextView titleText;
    public TextView tipText;
    /**
     * Filled from the last entry of the activated-user list and passed, with activatedDisplayName,
     * to DeactivatePreviousAccountActivity.
     */
    public String activatedElraniaId;
    public ImageButton questionButton;
    public String activatedDisplayName;
    public ImageButton questionPhoneButton;
    public RelativeLayout countryCodeLayout;
    public RelativeLayout areaPhoneLayout;
    public RelativeLayout phoneLayout;
    public TextView countryNameText;
    public TextView countryCodeText;
    /**
     * Selects the flow: 2 registers a second number, 1 and 3 use the "later" and "change" calls;
     * onCreate overwrites it from the "TypeLinkPhone" extra when extras exist.
     */
    public int linkPhoneType = 2;
    /**
     * Picks the completion step in finishOnSuccess: 1 just finishes, 2 broadcasts then finishes,
     * any other value (including 0 from Bundle.getInt when the key is absent) shows the bind-ok
     * dialog.
     */
    public int contactFindType = -1;
    /**
     * When true, a successful activation in onNetworkError copies the VoIP number into the caller
     * ID; set for type 1, and for type 3 only when the VoIP number already equals the caller ID.
     */
    public boolean shouldSwitchPrimaryPhone = false;

    /**
     * Created during activity construction, so it is bound to the main looper; Timer threads post
     * here so that field edits and finishing happen on the UI thread.
     */
    public Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case SUBMIT:
                showBindOkDialog();
                break;
            case GOBACK:
                activity.finish();
                break;
            case BIND_PHONE_FINISH:
                // The broadcast goes out before finishing so receivers learn the bind completed
                // even though this screen closes.
                Intent intent = new Intent(BroadcastActions.BIND_PHONE_FINISHED);
                DTApplication.getInstance().sendBroadcast(intent);
                activity.finish();
                break;
            case DISMISS_SOFT_KEYBOARD:
                if (inputEditText != null) {
                    KeyboardUtil.hideKeyboard(activity, inputEditText);
                }

                KeyboardUtil.hideActivityKeyboard(activity);
                break;
            case DELETE_DIGIT1:
                deleteLastDigit(1);
                break;

            case DELETE_DIGIT2:
                deleteLastDigit(2);
                break;
            default:
                break;
            }
        }

    };

    /**
     * Area code taken from the first three digits of a number with more than four digits; 0
     * otherwise and for the non-area-code path.
     */
    public short areaCodePrefix = 0;
    /**
     * Set by handleActivatedUsers when the lookup returned at least one user; it turns
     * unrecognised error codes into the error dialog and makes a successful change end in that
     * dialog too.
     */
    public boolean isActivatedUser = false;

    /**
     * Only looks up the eleven keypad views; setPhoneKeypadListeners attaches their listeners and
     * needs these fields set first.
     */
    public void bindPhoneKeypadViews(LinearLayout layout) {
        phoneKeypadOne = (ImageView) layout.findViewById(IdRes.phone_keypad_one);
        phoneKeypadTwo = (ImageView) layout.findViewById(IdRes.phone_keypad_two);
        phoneKeypadThree = (ImageView) layout.findViewById(IdRes.phone_keypad_three);
        phoneKeypadFour = (ImageView) layout.findViewById(IdRes.phone_keypad_four);
        phoneKeypadFive = (ImageView) layout.findViewById(IdRes.phone_keypad_five);
        phoneKeypadSix = (ImageView) layout.findViewById(IdRes.phone_keypad_six);
        phoneKeypadSeven = (ImageView) layout.findViewById(IdRes.phone_keypad_seven);
        phoneKeypadEight = (ImageView) layout.findViewById(IdRes.phone_keypad_eight);
        phoneKeypadNine = (ImageView) layout.findViewById(IdRes.phone_keypad_nine);
        phoneKeypadZero = (ImageView) layout.findViewById(IdRes.phone_keypad_zero);
        phoneKeypadDelete = (ImageView) layout.findViewById(IdRes.phone_keypad_delete);
    }

    /*
         init number bind view
     */
    public void initBindPhoneView() {
        // The number-entry layout is inflated into the shared group and pushed on the stack so
        // goBackOrFinish can later pop back to it from the code screen.
        TabSwitcher.inflateIntoGroup(this, IdRes.linksecondphone_bind_phone, LayoutRes2.linksecondphone_bind_phone);
        currentLayout = (LinearLayout) findViewById(IdRes.linksecondphone_bind_phone);
        TabSwitcher.pushLayout(TabSwitcher.childLayoutStack, currentLayout);
        // In the recovery flows the number comes from the intent, so the entry layout is hidden
        // rather than shown.
        if (activationType != null && (activationType.equals("recoverPassword") || activationType.equals("activate"))) {
            currentLayout.setVisibility(View.GONE);
        }
        backLayout = (LinearLayout) currentLayout.findViewById(IdRes.second_bind_phone_back);
        questionButton = (ImageButton) currentLayout.findViewById(IdRes.second_bind_phone_question);
        questionPhoneButton = (ImageButton) currentLayout.findViewById(IdRes.second_bind_phone_question_phone);
        continueLayout = (LinearLayout) currentLayout.findViewById(IdRes.second_bind_continue_btn);
        titleText = (TextView) currentLayout.findViewById(IdRes.second_bind_phone_title);
        tipText = (TextView) currentLayout.findViewById(IdRes.second_bind_phone_text);
        countryCodeLayout = (RelativeLayout) currentLayout.findViewById(IdRes.second_bind_phone_country_code);
        countryNameText = (TextView) currentLayout.findViewById(IdRes.second_code_tv_country);
        countryCodeText = (TextView) currentLayout.findViewById(IdRes.second_code_tv_code);
        areaPhoneInput = (NoSoftInputEditText) currentLayout.findViewById(IdRes.second_bind_area_phone_number);
        // Tapping the field moves the cursor to the end, where keypad digits are appended.
        areaPhoneInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                areaPhoneInput.setSelection(areaPhoneInput.getText().length());
            }
        });
        phoneNumberInput = (NoSoftInputEditText) currentLayout.findViewById(IdRes.second_bind_phone_number);
        areaPhoneLayout = (RelativeLayout) currentLayout.findViewById(IdRes.second_area_phone_Layout);
        phoneLayout = (RelativeLayout) currentLayout.findViewById(IdRes.second_phone_Layout);

        bindPhoneKeypadViews(currentLayout);

        // This must precede the branch below: setupBindPhoneListeners may change countryCode from
        // an unverified number or the default country before the layout is chosen.
        setupBindPhoneListeners();

        // Code 1 uses the area-code field, whose watcher reformats input as a US number.
        if (countryCode == 1) {
            setupAreaCodeInput();
        } else {
            setupNonAreaCodeInput();
        }
    }

    /**
     * Chooses which status widget the code screen shows for the current number. With two or more
     * applied code requests the state is forced to REPORT_US, except that for phone-number type 2
     * an existing VOICE_ACTIVATION state is kept. The resulting state then maps to visibility:
     * INIT starts the countdown and shows the timer, RESEND shows the resend row, VOICE_ACTIVATION
     * shows the voice button, REPORT_US shows the report link. Example: applyTimes 2, type 1,
     * stored INIT becomes REPORT_US, so no countdown starts. bindCodeTimeLayout and the other rows
     * must already be looked up.
     */
    public final void initActivateViewState() {
        String phoneNumber = null;
        if (activationType != null && (activationType.equals("recoverPassword") || activationType.equals("activate"))) {
            phoneNumber = recoverPhoneNumber;
        } else {
            phoneNumber = activationInfo.getName();
        }

        int applyTimes = ActivationManager.getInstance().getApplyAccessCodeCount(phoneNumber);
        if (applyTimes >= 2) {
            if (ActivationManager.getInstance().getPhoneNumberType() == 2) {
                ActivateViewState curState = viewStateMgr.getState(phoneNumber);
                if (curState != ActivateViewState.VOICE_ACTIVATION) {
                    viewStateMgr.setStateOfPhoneNumber(phoneNumber, ActivateViewState.REPORT_US);
                }
            } else {
                viewStateMgr.setStateOfPhoneNumber(phoneNumber, ActivateViewState.REPORT_US);
            }
        }

        ActivateViewState state = viewStateMgr.getState(phoneNumber);

        TZLog.d(TAG, "initActivateViewState : " + state + " phoneNumber = " + phoneNumber);
        if (state == ActivateViewState.INIT) {
            startCountdown();
            bindCodeTimeLayout.setVisibility(View.VISIBLE);
            resendLayout.setVisibility(View.GONE);
            reportUsLayout.setVisibility(View.GONE);
        } else if (state == ActivateViewState.RESEND) {
            bindCodeTimeLayout.setVisibility(View.GONE);
            resendLayout.setVisibility(View.VISIBLE);
            reportUsLayout.setVisibility(View.GONE);
        } else if (state == ActivateViewState.VOICE_ACTIVATION) {
            bindCodeTimeLayout.setVisibility(View.GONE);
            resendLayout.setVisibility(View.GONE);
            reportUsLayout.setVisibility(View.GONE);
            showVoiceButton();
        } else if (state == ActivateViewState.REPORT_US) {
            bindCodeTimeLayout.setVisibility(View.GONE);
            resendLayout.setVisibility(View.GONE);
            reportUsLayout.setVisibility(View.VISIBLE);
        } else {
            TZLog.e(TAG, "invalid state");
        }
    }

    /**
     * Wires the code keypad to onClick, where its ids map to onKeypadDigit and deleteLastDigit
     * with type 2; the views are kept as locals because only their ids matter afterwards.
     */
    public void initCodeKeypad(LinearLayout currentView) {
        ImageView codeKeypadOne = (ImageView) currentView.findViewById(IdRes.code_keypad_one);
        ImageView codeKeypadTwo = (ImageView) currentView.findViewById(IdRes.code_keypad_two);
        ImageView codeKeypadThree = (ImageView) currentView.findViewById(IdRes.code_keypad_three);
        ImageView codeKeypadFour = (ImageView) currentView.findViewById(IdRes.code_keypad_four);
        ImageView codeKeypadFive = (ImageView) currentView.findViewById(IdRes.code_keypad_five);
        ImageView codeKeypadSix = (ImageView) currentView.findViewById(IdRes.code_keypad_six);
        ImageView codeKeypadSeven = (ImageView) currentView.findViewById(IdRes.code_keypad_seven);
        ImageView codeKeypadEight = (ImageView) currentView.findViewById(IdRes.code_keypad_eight);
        ImageView codeKeypadNine = (ImageView) currentView.findViewById(IdRes.code_keypad_nine);
        ImageView codeKeypadZero = (ImageView) currentView.findViewById(IdRes.code_keypad_zero);
        ImageView codeKeypadDelete = (ImageView) currentView.findViewById(IdRes.code_keypad_delete);

        codeKeypadOne.setOnClickListener(this);
        codeKeypadTwo.setOnClickListener(this);
        codeKeypadThree.setOnClickListener(this);
        codeKeypadFour.setOnClickListener(this);
        codeKeypadFive.setOnClickListener(this);
        codeKeypadSix.setOnClickListener(this);
        codeKeypadSeven.setOnClickListener(this);
        codeKeypadEight.setOnClickListener(this);
        codeKeypadNine.setOnClickListener(this);
        codeKeypadZero.setOnClickListener(this);
        codeKeypadDelete.setOnClickListener(this);
        // holding delete keeps removing digits
        codeKeypadDelete.setOnTouchListener(new View.OnTouchListener() {

            // Per-touch timer state of this listener; a new Timer is created on each press and
            // dropped on release.
            public Timer timer = null;
            public TimerTask timerTask = null;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // After a 500 ms hold the task posts DELETE_DIGIT2 every 100 ms from the Timer
                // thread; a one-second hold yields about six repeated deletions before release
                // cancels it.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    timer = new Timer();
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = DELETE_DIGIT2;
                            messageHandler.sendMessage(message);
                        }
                    };
                    timer.schedule(timerTask, 500L, 100L);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                    timerTask = null;
                }
                // Returning false leaves the event to the view's own handling, so the press also
                // reaches onClick and deletes once through the normal click path.
                return false;
            }
        });
    }

    /**
     * An error code of 0 counts as success here, with phoneActivated set false so the bind-ok
     * dialog uses the second-number message; other codes go to handleRegistrationError.
     */
    @Override
    public void onActivationFailed(DTRestCallBase response) {
        if (response.getErrCode() == 0) {
            phoneActivated = false;
            finishOnSuccess();
        } else {
            handleRegistrationError(response.getErrCode());
        }
    }

    /**
     * Validates the entered number and starts binding; nothing happens without a network. The text
     * is stripped to digits, an empty result shows the null-number dialog and fewer than seven
     * digits the invalid-number dialog. The area-code path goes straight to
     * bindAreaPhoneToRegister. Otherwise, digits that begin with the country code trigger a dialog
     * offering the number with the code removed or as typed; e.g. code 44 and "447911123456" offer
     * "7911123456" and "447911123456". Numbers without that prefix go to bindPhoneToRegister.
     */
    public final void submitPhoneNumber() {
        if (NetworkUtil.isNetworkAvailable(activity)) {
            String tmpCntryCode = countryCodeText.getText().toString().trim();
            countryCode = Short.parseShort(tmpCntryCode);
            boolean isAreaCode = false;
            if (areaPhoneLayout.getVisibility() == View.VISIBLE) {
                isAreaCode = true;
                // The area field holds formatted text, so non-digits are removed before the length
                // checks.
                phoneNumber = areaPhoneInput.getText().toString().trim().replaceAll("[^\\d]", "");
            } else {
                phoneNumber = phoneNumberInput.getText().toString().trim().replaceAll("[^\\d]", "");
            }

            //check phone number is valid
            if ("".equals(phoneNumber)) {
                PhoneBindHelper.showPhoneNullDialog(activity);
                return;
            }
            if (phoneNumber.length() < 7) {
                String formatPhoneNumber = PhoneBindHelper.formatNationalNumber(countryCode, phoneNumber);
                PhoneBindHelper.showInvalidNumberDialog(activity, tmpCntryCode, formatPhoneNumber);
                return;
            }

            if (isAreaCode) {
                bindAreaPhoneToRegister(countryCode);
            } else {

                if (phoneNumber.startsWith(tmpCntryCode)) {
                    // The prefix length is taken from the label text, which matches tmpCntryCode
                    // when the label has no surrounding spaces.
                    String phone = phoneNumber.substring(countryCodeText.getText().length());
                    String countryName = countryNameText.getText().toString();
                    KeypadDuplicateCountryCodeDialog dialog = new KeypadDuplicateCountryCodeDialog(activity, StyleRes.KeyPadWarningDialog);
                    dialog.setHighlights(false, true);
                    dialog.setTitle(activity.getResources().getString(StringIds.warning));
                    dialog.setDescription(activity.getResources().getString(StringIds.phone_number_duplicate_country_code));
                    dialog.setNumber1(tmpCntryCode, countryName, phone);
                    dialog.setNumber2(tmpCntryCode, countryName, phoneNumber);
                    dialog.show();
                    dialog.getCloseButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // The call options of this shared dialog do not apply when linking a number,
                    // so they are hidden.
                    dialog.getTryCallView().setVisibility(View.GONE);
                    dialog.getCallIcon1().setVisibility(View.GONE);
                    dialog.getCallIcon2().setVisibility(View.GONE);
                    dialog.getLayout1().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            String phoneNumber1 = phone;
                            // When ActivationUtil.checkInterPrefix flags the chosen digits the
                            // field is cleared and nothing is submitted.
                            if (ActivationUtil.checkInterPrefix(activity, phoneNumber1)) {
                                // clear the edit text
                                phoneNumberInput.clearText();
                                return;
                            }
                            // The chosen digits are written back into the field because
                            // bindPhoneToRegister reads phoneNumberInput, not this local variable.
                            phoneNumberInput.setText(phoneNumber1);
                            phoneNumberInput.requestFocus();
                            phoneNumberInput.setSelection(phoneNumberInput.length());

                            if (phoneNumber1.length() < 7) {
                                String formatPhoneNumber = PhoneBindHelper.formatNationalNumber(countryCode, phoneNumber1);
                                PhoneBindHelper.showInvalidNumberDialog(activity, tmpCntryCode, formatPhoneNumber);
                                return;
                            }

                            bindPhoneToRegister(countryCode);
                        }
                    });

                    dialog.getLayout2().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            // Uses the phoneNumber field as it stands when the option is tapped,
                            // i.e. the full stripped digit string including the code.
                            String phoneNumber1 = phoneNumber;

                            if (ActivationUtil.checkInterPrefix(activity, phoneNumber1)) {
                                // clear the edit text
                                phoneNumberInput.clearText();
                                return;
                            }
                            phoneNumberInput.setText(phoneNumber1);
                            phoneNumberInput.requestFocus();
                            phoneNumberInput.setSelection(phoneNumberInput.length());

                            if (phoneNumber1.length() < 7) {
                                String formatPhoneNumber = PhoneBindHelper.formatNationalNumber(countryCode, phoneNumber1);
                                PhoneBindHelper.showInvalidNumberDialog(activity, tmpCntryCode, formatPhoneNumber);
                                return;
                            }

                            bindPhoneToRegister(countryCode);
                        }
                    });

                } else {
                    bindPhoneToRegister(countryCode);
                }
            }
        }
    }

    /**
     * The dialog shows the number ActivationManager holds as being registered, not the text in the
     * input field.
     */
    public final void onReportUsClicked() {
        TZLog.d(TAG, "onClickReportUsLayout ");
        String phoneNumber = ActivationManager.getInstance().getRegisterPhoneNumber();
        PhoneBindHelper.showNoAccessCodeDialog(this, phoneNumber);
    }

    public final void onResendCodeClicked() {
        TZLog.d(TAG, "onClick resend code button");
        if (NetworkUtil.isNetworkAvailable(activity)) {
            showResendCodeDialog();
        }
    }

    /**
     * Puts focus and the cursor at the end of whichever input the current country code uses.
     */
    public void focusPhoneInput() {
        if (countryCode == 1) {
            areaPhoneInput.requestFocus();
            areaPhoneInput.setSelection(areaPhoneInput.length());
        } else {
            phoneNumberInput.requestFocus();
            phoneNumberInput.setSelection(phoneNumberInput.length());
        }
    }

    /**
     * Shows the code screen and restarts the countdown when the stored state is REPORT_US or
     * VOICE_ACTIVATION, which showResendCodeDialog records after a resend; any other state keeps
     * what initActivateViewState chose. If the code screen is already showing, initBindCodeView
     * returns early and only the countdown restart applies. The timer text is set to "1" so the
     * count visibly starts over.
     */
    public final void refreshActivateViewState(String tag) {
        showBindCodeForNumber();

        String phoneNumber = null;
        if (activationType != null && (activationType.equals("recoverPassword") || activationType.equals("activate"))) {
            phoneNumber = recoverPhoneNumber;
        } else {
            phoneNumber = activationInfo.getName();
        }

        ActivateViewState state = viewStateMgr.getState(phoneNumber);

        TZLog.d(TAG, tag + " initActivateViewState : " + state + " phoneNumber = " + phoneNumber);

        if (state == ActivateViewState.REPORT_US) {
            startCountdown();
            bindCodeTimeLayout.setVisibility(View.VISIBLE);
            resendLayout.setVisibility(View.GONE);
            reportUsLayout.setVisibility(View.GONE);
            timeText.setText("1");
        } else if (state == ActivateViewState.VOICE_ACTIVATION) {
            startCountdown();
            bindCodeTimeLayout.setVisibility(View.VISIBLE);
            resendLayout.setVisibility(View.GONE);
            reportUsLayout.setVisibility(View.GONE);

            if (voiceLayout != null) {
                voiceLayout.setVisibility(View.GONE);
            }

            timeText.setText("1");
        } else {
            TZLog.e(TAG, "invalid state");
        }
    }

    /**
     * Only a zero error code refreshes the code screen; other codes are left without a reaction
     * here.
     */
    @Override
    public void onPhoneNumberRegistered(DTRegisterPhoneNumberResponse theResponse) {
        if (theResponse.getErrCode() == 0) {
            refreshActivateViewState("onRegisterPhoneNumberLater");
        }
    }

    /**
     * Dispatches registration by linkPhoneType; the second-number call takes no code receiver, and
     * a type other than 1, 2 or 3 sends nothing.
     */
    public final void registerPhoneByType(int countryCode, int codeType, String codeReciver, String phoneNumber) {
        if (linkPhoneType == 1) {
            ActivationManager.getInstance().registerPhoneNumberLater(countryCode, codeType, codeReciver, phoneNumber);
        } else if (linkPhoneType == 2) {
            ActivationManager.getInstance().registerSecondPhoneNumber(countryCode, codeType, phoneNumber);
        } else if (linkPhoneType == 3) {
            ActivationManager.getInstance().registerPhoneNumberChange(countryCode, codeType, codeReciver, phoneNumber);
        }
    }

    public final void requestVerificationCode() {
        if (activationType != null && (activationType.equals("recoverPassword") || activationType.equals("activate"))) {
            sendRecoverPasswordRequest();
        } else {
            ActivationManager.getInstance().resendAccessCode(true);
        }
    }

    /**
     * Builds a recovery command of type 2 whose JSON carries the phone number and the country code
     * derived from it; noCode is sent before incrementing, so with an intent value of 0 the first
     * request carries 0 and the next 1.
     */
    public final void sendRecoverPasswordRequest() {
        DTRecoverPasswordCmd cmdData = new DTRecoverPasswordCmd();
        cmdData.type = 2;
        cmdData.json = DTRecoverPasswordCmd.toJsonRep("phoneNumber", recoverPhoneNumber,
                Integer.parseInt(DtUtil.getCountryCodeByPhoneNumber(recoverPhoneNumber)));
        cmdData.noCode = noCodeCount;

        TpClient.getInstance().recoverPassword(cmdData);
        noCodeCount++;
    }

    /**
     * Only errorCode 2 is handled: the list is cached under the number so checkActivatedUser can
     * reuse it, then processed; other codes are ignored.
     */
    @Override
    public void onActivatedUsersLoaded(int errorCode, ArrayList<ActivatedUser> activatedUsers) {
        TZLog.i(TAG, "onCheckActivatedUserResult, isActivatedUser = " + isActivatedUser);
        if (errorCode == 2) {
            if (activationInfo != null) {
                ActivationManager.getInstance().putActivatedUsers(activationInfo.getName(), activatedUsers);
                handleActivatedUsers(activatedUsers);
            }
        }
    }

    public final void setBindCodeTimeVisible(boolean is_visible) {
        if (is_visible) {
            bindCodeTimeLayout.setVisibility(View.VISIBLE);
        } else {
            bindCodeTimeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * An error code of 0 is handled as a successful activation: if the number already had
     * activated users the error dialog is shown instead of finishing, otherwise the caller ID may
     * be switched and the completion step runs. Non-zero codes go to
     * handleActivatePhoneNumberChangeError.
     */
    @Override
    public void onNetworkError(DTRestCallBase response) {
        TZLog.i(TAG, "onActivatePhoneNumberChange, response errorCode:" + response.getErrCode() + " isActivatedUser: " + isActivatedUser);
        if (response.getErrCode() == 0) {
            phoneActivated = true;
            if (isActivatedUser) {
                showErrorDialog();
            } else {
                if (shouldSwitchPrimaryPhone) {
                    AppInfo.getInstance().setCallerId(AppInfo.getInstance().getVoipNumber());
                }
                finishOnSuccess();
            }
        } else {
            handleActivatePhoneNumberChangeError(response.getErrCode());
        }
    }

    /**
     * Shows the plain number field; input comes from the custom keypad, so the soft keyboard is
     * hidden now and again on every focus change.
     */
    public void setupNonAreaCodeInput() {
        TZLog.d(TAG, "setGoneForAreaCode");

        KeyboardUtil.hideKeyboard(activity, phoneNumberInput);

        areaPhoneLayout.setVisibility(View.GONE);
        phoneLayout.setVisibility(View.VISIBLE);
        questionPhoneButton.setOnClickListener(this);
        phoneNumberInput.requestFocus();

        phoneNumberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                KeyboardUtil.hideKeyboard(activity, phoneNumberInput);
            }
        });
    }

    /**
     * Attaches listeners, sets per-type titles and a fresh activationInfo, and resolves the
     * country shown. For type 1 a stored unverified number is split into country code and national
     * part, e.g. "447911123456" gives code 44 and "7911123456". A non-positive code falls back to
     * the default country code; if its name equals the default_country_name resource, code 86 is
     * used, otherwise the code itself. When no name is found the labels and countryCode stay as
     * they were.
     */
    public void setupBindPhoneListeners() {
        TZLog.d(TAG, "setListenerForBindPhone");
        setPhoneKeypadListeners();
        backLayout.setOnClickListener(this);
        countryCodeLayout.setOnClickListener(this);
        continueLayout.setOnClickListener(this);
        questionPhoneButton.setOnClickListener(this);
        if (linkPhoneType == 2) {
            activationInfo = new MessageFileInfo();
            titleText.setText(StringIds.linkphone_second_bind_phone_title);
            tipText.setText(getString(StringIds.linkphone_second_bind_phone_tip_text));
        } else if (linkPhoneType == 1) {
            activationInfo = new MessageFileInfo();
            titleText.setText(StringIds.linkphone_bind_phone_title);
            tipText.setText(getString(StringIds.linkphone_bind_phone_text));
            String unverifiedNumber = AppInfo.getInstance().getUnverifiedPhoneNumber();
            if (!unverifiedNumber.isEmpty()) {
                TZLog.d(TAG, "unverified phone number = " + unverifiedNumber);
                countryCode = (short) PhoneNumberParser.getInstance().getCountryCode(unverifiedNumber);
                String nationalNumber = unverifiedNumber.substring(String.valueOf(countryCode).length());
                if (countryCode == 1) {
                    areaPhoneInput.setText(nationalNumber);
                    areaPhoneInput.setSelection(areaPhoneInput.length());
                } else {
                    phoneNumberInput.setText(nationalNumber);
                    phoneNumberInput.setSelection(phoneNumberInput.length());
                }
            }
        } else if (linkPhoneType == 3) {
            activationInfo = new MessageFileInfo();
            titleText.setText(StringIds.linkphone_bind_phone_title);
            tipText.setText(getString(StringIds.linkphone_bind_phone_text));
        }
        short code = countryCode;
        if (code <= 0) {
            code = AppInfo.getInstance().getDefaultCountryCode();
        }
        if (code > 0) {
            String countryName = CountryCodes.getCountryNameForCode(code);
            if (countryName != null && !countryName.isEmpty()) {
                if (countryName.equals(DTApplication.getInstance().getResources().getString(StringIds.default_country_name))) {
                    countryCodeText.setText(String.valueOf(86));
                    countryCode = 86;
                } else {
                    countryCodeText.setText(String.valueOf(code));
                    countryCode = code;
                }
                countryNameText.setText(countryName);
            }
        }
        // Formats the area-code field as a US number while typing; text failing the prefix check
        // is cleared.
        areaPhoneInput.addTextChangedListener(new TextWatcher() {
            // Text before the current edit, captured in beforeTextChanged.
            public String previousText = "";

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                TZLog.d(TAG, "afterTextChanged, str:" + text);
                if (text.isEmpty()) {
                    return;
                }
                if (!ActivationUtil.checkUsaPhoneNumberPrefix(text, activity)) {
                    editable.clear();
                    return;
                }
                // The watcher re-enters on its own setText; comparing with previousText ends that
                // cycle once a setText leaves the text unchanged, and a lone parenthesis is left
                // as typed.
                if (!text.equals("(") && !text.equals(")") && !previousText.equals(text)) {
                    String formatted = ActivationUtil.formatUsaPhoneNumber(text);
                    if (!formatted.isEmpty()) {
                        areaPhoneInput.setText(formatted);
                        areaPhoneInput.setSelection(areaPhoneInput.length());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
                TZLog.d(TAG, "beforeTextChanged...s:" + s + ", start:" + start + ", after:" + after + ", count:" + count);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TZLog.d(TAG, "onTextChanged...s:" + s + ", start:" + start + ", before:" + before + ", count:" + count);
            }
        });
        // Re-reads the country label on each edit and clears the field when any ActivationUtil
        // check rejects the text; clearing re-enters the watcher with empty text, which returns at
        // once.
        phoneNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String codeText = countryCodeText.getText().toString();
                short shortValue = Short.valueOf(codeText);
                String text = editable.toString().trim();
                if (text.isEmpty()) {
                    return;
                }
                if (ActivationUtil.checkInterPrefix(activity, text)) {
                    editable.clear();
                    return;
                }
                // This extra check runs only when the label reads 86.
                if (shortValue == 86 && ActivationUtil.checkPhoneNumberCountryCode(activity, codeText, text)) {
                    editable.clear();
                    return;
                }
                if (!ActivationUtil.checkCanActivate(shortValue, text, activity)) {
                    editable.clear();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }

    /**
     * Routes phone keypad clicks to onClick, where they map to onKeypadDigit and deleteLastDigit
     * with type 1; the hold-to-delete listener below repeats DELETE_DIGIT1 the same way the code
     * keypad repeats DELETE_DIGIT2.
     */
    public void setPhoneKeypadListeners() {
        phoneKeypadOne.setOnClickListener(this);
        phoneKeypadTwo.setOnClickListener(this);
        phoneKeypadThree.setOnClickListener(this);
        phoneKeypadFour.setOnClickListener(this);
        phoneKeypadFive.setOnClickListener(this);
        phoneKeypadSix.setOnClickListener(this);
        phoneKeypadSeven.setOnClickListener(this);
        phoneKeypadEight.setOnClickListener(this);
        phoneKeypadNine.setOnClickListener(this);
        phoneKeypadZero.setOnClickListener(this);
        phoneKeypadDelete.setOnClickListener(this);
        // holding delete keeps removing digits
        phoneKeypadDelete.setOnTouchListener(new View.OnTouchListener() {
            public Timer timer = null;
            public TimerTask timerTask = null;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    timer = new Timer();
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = DELETE_DIGIT1;
                            messageHandler.sendMessage(message);
                        }
                    };
                    // First repeat after 500 ms, then every 100 ms, until ACTION_UP or
                    // ACTION_CANCEL cancels the timer.
                    timer.schedule(timerTask, 500L, 100L);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                    timerTask = null;
                }
                return false;
            }
        });
    }

    /**
     * Shows the area-code field and hides the plain one, keeping the soft keyboard hidden because
     * the custom keypad supplies input.
     */
    public void setupAreaCodeInput() {
        TZLog.d(TAG, "setVisibleForAreaCode ");
        KeyboardUtil.hideKeyboard(activity, areaPhoneInput);

        areaPhoneLayout.setVisibility(View.VISIBLE);
        phoneLayout.setVisibility(View.GONE);
        questionButton.setOnClickListener(this);
        areaPhoneInput.requestFocus();

        areaPhoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                KeyboardUtil.hideKeyboard(activity, areaPhoneInput);
            }
        });
    }

    /**
     * Retrying resubmits the accessCode already collected.
     */
    public void showRetryRegisterDialog() {
        DialogUtil.showActivationErrorDialog(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAccessCode();
            }
        });
    }

    /**
     * Skipped while the app is in the background. Both buttons finish the activity, the invite
     * button after launching InviteFirstActivity; the dialog cannot be cancelled, so the user must
     * pick one.
     */
    public final void showBindOkDialog() {
        if (DTApplication.getInstance().isInBackground()) {
            return;
        }
        String messageBody = null;
        if (phoneActivated) {
            messageBody = activity.getString(StringIds.linkphone_bind_ok_text);
        } else {
            messageBody = activity.getString(StringIds.linkphone_second_bind_ok_text);
        }

        Dialog dialog = CustomDialog.createWithNoteAndTwoButtons(activity, activity.getString(StringIds.linkphone_second_bind_ok_title), messageBody, null,
                activity.getString(StringIds.finish),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        dlg.dismiss();
                        activity.finish();
                    }
                }, activity.getString(StringIds.linkphone_second_bind_ok_invite_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        dlg.dismiss();
                        InviteFirstActivity.launch(activity);
                        activity.finish();
                    }
                });
        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Dismissing pops the layout stack back to its root, the number-entry screen.
     */
    public final void showErrorDialog() {
        if (DTApplication.getInstance().isInBackground()) {
            return;
        }
        CustomDialog.createWithNoteAndPrimaryButton(activity,
                activity.getResources().getString(StringIds.tip),
                activity.getResources().getString(StringIds.error_warning_60211_text),
                null,
                activity.getResources().getString(StringIds.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        currentLayout = TabSwitcher.popToRoot(TabSwitcher.childLayoutStack, activity);
                    }
                });
    }

    /**
     * Its button returns to the previous layout so another number can be entered.
     */
    public final void showNumberRetryDialog() {
        DialogUtil.showAccessCodeWrongDialog(
                activity, DialogUtil.wrongTimeType, formattedPhoneNumber,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        navigateBack();
                    }

                });
    }

    /**
     * Hides the voice and resend rows, shows the report-us link, and stores REPORT_US under
     * activationInfo's name so a rebuilt code screen keeps it.
     */
    public final void showReportUsButton() {
        TZLog.d(TAG, "showExportButton");
        if (voiceLayout != null && (voiceLayout.getVisibility() == View.VISIBLE)) {
            voiceLayout.setVisibility(View.GONE);
        }
        if (resendLayout != null) {
            resendLayout.setVisibility(View.GONE);
        }
        if (reportUsLayout != null) {
            reportUsLayout.setVisibility(View.VISIBLE);
        }

        if (viewStateMgr != null && activationInfo != null) {
            viewStateMgr.setStateOfPhoneNumber(activationInfo.getName(), ActivateViewState.REPORT_US);
        }
    }

    /**
     * Confirming stops the countdown and leaves the code screen.
     */
    public void showInvalidNumberDialog() {
        TZLog.i(TAG, "showInvalidNumberDialog");

        CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getResources().getString(StringIds.invalid_number),
                activity.getResources().getString(StringIds.invalid_number_content, formattedPhoneNumber), null, activity.getResources().getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        stopCountdown();
                        navigateBack();
                    }
                });
    }

    /**
     * Skipped in the background. In the recovery flows it only offers OK; otherwise a wrong-number
     * button stops the countdown and returns to the entry screen.
     */
    public final void showNoAccessCodeDialog() {
        if (DTApplication.getInstance().isInBackground()) {
            TZLog.w(TAG, "showNoAccessCodeEnteredDialog app in background");
            return;
        }
        CustomDialog.Builder alertBuilder = new CustomDialog.Builder(this);
        alertBuilder.setTitle(StringIds.welcome_no_access_code_title);

        String showUpPhoneNumber = PhoneBindHelper.formatFullNumber(ActivationManager.getInstance().getRegisterCountryCode(), ActivationManager.getInstance().getRegisterPhoneNumber());
        String message = null;
        if (activationType != null && (activationType.equals("recoverPassword") || activationType.equals("activate"))) {
            message = getResources().getString(StringIds.access_code_warning_no_code_time_text1, recoverPhoneNumber);
        } else {
            message = getResources().getString(StringIds.activate_no_accesscode_enter_prompt_content, showUpPhoneNumber);
        }

        alertBuilder.setMessage(message);

        if (activationType != null && (activationType.equals("recoverPassword") || activationType.equals("activate"))) {
            alertBuilder.setNeutralButton(StringIds.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        } else {
            alertBuilder.setPositiveButton(StringIds.linkphone_btn_wrong_num, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    stopCountdown();
                    goBackOrFinish();
                }
            });
            alertBuilder.setNegativeButton(StringIds.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        alertBuilder.showDialog();
    }

    /**
     * Offers email registration, which opens LinkEmailAddressActivity and finishes this screen, or
     * another number, which returns to the entry screen; the ResultHolder subscriber shows it when
     * countryCode is not 1.
     */
    public void showSuspendAmericanNumberDialog() {
        TZLog.i(TAG, "showSuspendNumberNoAmericanDialog");

        String[] choices = new String[]{activity.getResources().getString(StringIds.email), activity.getResources().getString(StringIds.use_another_number)};
        WebErrorDialog myDialog = new WebErrorDialog(activity);
        myDialog.setTitle(activity.getResources().getString(StringIds.suspended_number));
        myDialog.setMessage(activity.getResources().getString(StringIds.suspended_number_no_american_dialog, formattedPhoneNumber));
        myDialog.setItems(choices, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    TZLog.i(TAG, "Register via Email");
                    Intent intent = new Intent(activity, LinkEmailAddressActivity.class);
                    activity.startActivity(intent);
                    finish();
                } else if (which == 1) {
                    TZLog.i(TAG, "Use Another Number");
                    dialog.dismiss();
                    stopCountdown();
                    navigateBack();
                }
            }
        });
        myDialog.buildDialog();
        myDialog.showDialog();
    }

    /**
     * Built on the app's current activity. When that is VoiceActivationActivity, the button
     * returns an "isError" result, which onActivityResult for request 8000 turns into leaving the
     * code screen; otherwise this screen goes back itself.
     */
    public final void showPgsCallFailedDialog() {
        TZLog.i(TAG, "showPGSCallFailed");
        final Activity activity = DTApplication.getInstance().getDtActivity();
        CustomDialog.createWithNoteAndPrimaryButton(activity,
                activity.getResources().getString(StringIds.unverified_number),
                activity.getResources().getString(StringIds.unverified_number_content_pgs, formattedPhoneNumber),
                null,
                activity.getResources().getString(StringIds.change_number),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (activity instanceof VoiceActivationActivity) {
                            Intent intent = new Intent();
                            intent.putExtra("isError", true);
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        } else {
                            dialog.dismiss();
                            stopCountdown();
                            navigateBack();
                        }
                    }

                });
    }

    /**
     * Skipped in the background. On Resend with a network, a new code is requested, the resend and
     * report rows are hidden, and the state for the number becomes VOICE_ACTIVATION for
     * phone-number type 2 or REPORT_US otherwise, which refreshActivateViewState reads to restart
     * the countdown.
     */
    public final void showResendCodeDialog() {
        if (DTApplication.getInstance().isInBackground()) {
            return;
        }
        String message = null;
        if (activationType != null && (activationType.equals("recoverPassword") || activationType.equals("activate"))) {
            message = resources.getString(StringIds.resend_access_code_prompt_content, recoverPhoneNumber);
        } else {
            message = resources.getString(StringIds.resend_access_code_prompt_content, formattedPhoneNumber);
        }
        CustomDialog.createWithNoteAndTwoButtons(activity,
                resources.getString(StringIds.resencd_access_code_prompt_title),
                message,
                null,
                resources.getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                },
                resources.getString(StringIds.resend),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String phoneNumber = null;
                        if (activationType != null && (activationType.equals("recoverPassword") || activationType.equals("activate"))) {
                            phoneNumber = recoverPhoneNumber;
                        } else {
                            phoneNumber = activationInfo.getName();
                        }

                        dialog.dismiss();
                        if (NetworkUtil.isNetworkAvailable(activity)) {
                            requestVerificationCode();
                            resendLayout.setVisibility(View.GONE);
                            reportUsLayout.setVisibility(View.GONE);
                            if (ActivationManager.getInstance().getPhoneNumberType() == 2) {
                                viewStateMgr.setStateOfPhoneNumber(phoneNumber, ActivateViewState.VOICE_ACTIVATION);
                            } else {
                                viewStateMgr.setStateOfPhoneNumber(phoneNumber, ActivateViewState.REPORT_US);
                            }
                        }
                    }

                });
    }

    /**
     * "No" returns to number entry; "Yes" offers email registration only when AppInfo has no
     * account info.
     */
    public void showSmsUndeliveredDialog() {
        TZLog.i(TAG, "showSmsUndeliveredDialog");

        CustomDialog.createWithNoteAndTwoButtons(activity,
                activity.getResources().getString(StringIds.sms_undelivered),
                activity.getResources().getString(StringIds.sms_undelivered_content, formattedPhoneNumber),
                null,
                activity.getResources().getString(StringIds.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        stopCountdown();
                        navigateBack();
                    }

                },
                activity.getResources().getString(StringIds.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (!AppInfo.getInstance().hasAccountInfo()) {
                            showUnverifiedNumberDialog(activity, formattedPhoneNumber);
                        }
                    }

                });
    }

    /**
     * Its only choice returns to number entry after stopping the countdown.
     */
    public void showSuspendNumberDialog() {
        TZLog.i(TAG, "showSuspendNumberDialog");

        String[] choices = new String[]{activity.getResources().getString(StringIds.use_another_number)};
        WebErrorDialog myDialog = new WebErrorDialog(activity);
        myDialog.setTitle(activity.getResources().getString(StringIds.suspended_number));
        myDialog.setMessage(activity.getResources().getString(StringIds.suspended_number_content, formattedPhoneNumber));
        myDialog.setItems(choices, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    TZLog.i(TAG, "Use Another Number");
                    dialog.dismiss();
                    stopCountdown();
                    navigateBack();
                }
            }
        });
        myDialog.buildDialog();
        myDialog.showDialog();
    }

    /**
     * The activity parameter, not the field, hosts the dialog and starts the email screen.
     */
    public void showUnverifiedNumberDialog(final Activity activity, String formattedphoneNumber) {
        TZLog.i(TAG, "showUnverifiedNumberDialog");

        String[] choices = new String[]{activity.getResources().getString(StringIds.email)};
        WebErrorDialog myDialog = new WebErrorDialog(activity);
        myDialog.setTitle(activity.getResources().getString(StringIds.unverified_number));
        myDialog.setMessage(activity.getResources().getString(StringIds.unverified_number_content_dialog, formattedphoneNumber));
        myDialog.setItems(choices, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    TZLog.i(TAG, "Register via Email");
                    Intent intent = new Intent(activity, LinkEmailAddressActivity.class);
                    activity.startActivity(intent);
                    finish();
                }
            }
        });
        myDialog.buildDialog();
        myDialog.showDialog();
    }

    /**
     * Completion is posted to messageHandler instead of run inline, so it happens in a later
     * main-thread pass after the current callback returns.
     */
    public final void finishOnSuccess() {
        if (contactFindType == 1) {
            Message msg = Message.obtain();
            msg.what = GOBACK;
            messageHandler.sendMessage(msg);
        } else if (contactFindType == 2) {
            Message msg = Message.obtain();
            msg.what = BIND_PHONE_FINISH;
            messageHandler.sendMessage(msg);
        } else {
            Message msg = new Message();
            msg.what = SUBMIT;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Records VOICE_ACTIVATION under activationInfo's name before showing the voice row.
     */
    public final void showVoiceButton() {
        TZLog.d(TAG, "showVoiceButton");
        viewStateMgr.setStateOfPhoneNumber(activationInfo.getName(), ActivateViewState.VOICE_ACTIVATION);
        if (voiceLayout != null) {
            voiceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Type 1 appends to the visible number field: the area field is rebuilt with setText so its
     * formatting watcher runs, the plain field uses insertText at the cursor. Otherwise the digit
     * goes into the first empty code box; e.g. with "1" and "2" entered, "3" fills box three. When
     * all four are filled the digit is dropped.
     */
    public final void onKeypadDigit(String digit, int type) {
        // area phone number input
        if (type == 1) {
            if (areaPhoneLayout.getVisibility() == View.VISIBLE) {
                if (areaPhoneInput != null) {
                    TZLog.d(TAG, "clicked and add a text! area" + digit);
                    String phoneNumber = areaPhoneInput.getText().toString().trim();
                    areaPhoneInput.setText(phoneNumber + digit);
                    areaPhoneInput.setSelection(areaPhoneInput.getText().toString().trim().length());
                }
            } else {
                if (phoneNumberInput != null) {
                    phoneNumberInput.insertText(digit);
                    TZLog.d(TAG, "clicked and add a text!" + digit);
                }
            }

        // access code input
        } else {
            String digitOne = codeDigitOne.getText().toString().trim();
            String digitTwo = codeDigitTwo.getText().toString().trim();
            String digitThree = codeDigitThree.getText().toString().trim();
            String digitFour = codeDigitFour.getText().toString().trim();

            if (digitOne.isEmpty()) {
                codeDigitOne.setText(digit);

            } else if (digitTwo.isEmpty()) {
                codeDigitTwo.setText(digit);

            } else if (digitThree.isEmpty()) {
                codeDigitThree.setText(digit);

            } else if (digitFour.isEmpty()) {
                codeDigitFour.setText(digit);
            }

            clearCodeFocus();
        }
    }

    /**
     * Parses the code; a null or non-numeric value returns silently. Leading zeros are lost, so
     * "0123" is sent as 123. Recovery flows show a waiting dialog and verify through TpClient;
     * other flows call the activate method matching linkPhoneType.
     */
    public void submitAccessCode() {
        int code = 0;

        try {
            code = Integer.parseInt(accessCode);
        } catch (Exception e) {
            return;
        }

        if (activationType != null && (activationType.equals("recoverPassword") || activationType.equals("activate"))) {
            showWaitingDialog(StringIds.wait);
            verifyAccessCode3(code);
        } else {
            if (linkPhoneType == 2) {
                ActivationManager.getInstance().activateSeoncdPhoneNumber(code);
            } else if (linkPhoneType == 1) {
                ActivationManager.getInstance().activatePhoneNumberLater(code);
            } else if (linkPhoneType == 3) {
                ActivationManager.getInstance().activatePhoneNumberChange(code);
            }
        }
    }

    /**
     * Prefers the app's current activity for showing the password login and falls back to this one
     * when none is set.
     */
    public final void exitBindFlow() {
        DTActivity activity = (DTActivity) DTApplication.getInstance().getCurrentActivity();
        if (activity != null) {
            activity.showPasswordLogin(false);
        } else {
            showPasswordLogin(false);
        }
    }

    /**
     * REORDER_TO_FRONT brings an existing password screen forward instead of stacking a new one.
     */
    public final void openSetPasswordPage(String password) {
        Intent goSetPassword = new Intent(this, MoreSetupPasswordActivity.class);
        if (activationType.equals("recoverPassword")) {
            goSetPassword.putExtra("type", "recover");
        } else if (activationType.equals("activate")) {
            goSetPassword.putExtra("type", "activate");
        }
        goSetPassword.putExtra("password", password);
        goSetPassword.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(goSetPassword);
    }

    /**
     * With more than one layout on the stack the top is popped, returning from the code screen to
     * number entry; with one left the activity finishes.
     */
    public void goBackOrFinish() {
        if (phoneNumberInput != null)
            KeyboardUtil.hideKeyboard(activity, phoneNumberInput);
        if (TabSwitcher.childLayoutStack.size() > 1) {
            currentLayout = TabSwitcher.popLayout(TabSwitcher.childLayoutStack, currentLayout, activity);
        } else {
            finish();
        }
    }

    /**
     * A null VoIP number counts as different from the caller ID.
     */
    public boolean isSameAsLastPhoneNumber() {
        String voipNumber = AppInfo.getInstance().getVoipNumber();
        String callerId = AppInfo.getInstance().getCallerId();

        if (voipNumber == null) {
            return false;
        }

        return voipNumber.equals(callerId);
    }

    /**
     * Splits a US-style entry: more than four digits give the first three as areaCodePrefix, and
     * four or more give phoneNumber as the digits after the third. Example: "2125551234" gives
     * prefix 212, phoneNumber "5551234", formatted "+1 " plus the field text and fullPhoneNumber
     * "12125551234". Exactly four digits give prefix 0 and a one-digit phoneNumber. Without a
     * server connection only a log and analytics event follow.
     */
    public void bindAreaPhoneToRegister(final short country_code) {
        areaPhoneNumber = areaPhoneInput.getText().toString().replaceAll("[^\\d]", "");

        // the first three digits are the area code
        if (areaPhoneNumber.length() > 4) {
            String tmp = areaPhoneNumber.substring(0, 3);
            if (tmp.length() > 0) {
                areaCodePrefix = Short.parseShort(tmp);
            } else {
                areaCodePrefix = 0;
            }
        } else {
            areaCodePrefix = 0;
        }

        if (areaPhoneNumber.length() >= 4) {
            phoneNumber = areaPhoneNumber.substring(3);
        } else {
            phoneNumber = "";
        }

        formattedPhoneNumber = "+" + country_code + " " + areaPhoneInput.getText().toString();
        fullPhoneNumber = country_code + areaPhoneNumber;
        if (PhoneBindHelper.validateInput(LinkSecondPhoneActivity.this, String.valueOf(country_code), areaPhoneNumber)) {
            if (NetworkUtil.isConnectedToServer(activity)) {
                AnalyticsLogger.getInstance().logEvent("register_main", "check_area_phonenum");
                checkPhoneNumber(country_code, areaPhoneNumber);

            } else {
                TZLog.w(TAG, "bindAreaPhoneToRegister can't connect elrania");
                AnalyticsLogger.getInstance().logEvent("register_main", "check_area_phonenum_no_connect");
            }
        }
    }

    /**
     * Verification uses the system context's country code rather than one derived from the number;
     * the waiting dialog shown by submitAccessCode is dismissed in the VerifyAccessCodeHolder
     * subscriber.
     */
    public final void verifyAccessCode3(int accessCode) {
        DTVerifyAccessCodeCmd cmdData = new DTVerifyAccessCodeCmd();
        cmdData.json = DTVerifyAccessCodeCmd.toJsonRep("phoneNumber", recoverPhoneNumber, DTSystemContext.getCountryCode());
        cmdData.userId = Long.valueOf(AppInfo.getInstance().getUserNumber());
        cmdData.type = 2;
        cmdData.accessCode = accessCode;
        TpClient.getInstance().verifyAccessCode(cmdData);
    }

    /**
     * "Wrong number" returns focus to the input; OK continues with the activated-user check.
     */
    public void showSmsVerifyDialog() {
        CustomDialog.createWithNoteAndTwoButtons(activity,
                resources.getString(StringIds.bind_phone_warning_verification_title),
                resources.getString(StringIds.bind_phone_warning_verification_text1) + "\n\n" + formattedPhoneNumber + "\n\n"
                        + resources.getString(StringIds.bind_phone_warning_verification_text2), null,
                resources.getString(StringIds.linkphone_btn_wrong_num), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        focusPhoneInput();
                        AnalyticsLogger.getInstance().logEvent("register_main", "sms_verify_cancel");
                    }
                }, resources.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AnalyticsLogger.getInstance().logEvent("register_main", "sms_verify_ok");
                        checkActivatedUser();
                    }
                });
    }

    /**
     * Uses the trimmed field text without stripping non-digits. areaPhoneNumber mirrors
     * phoneNumber and areaCodePrefix is 0, so checkPhoneNumber receives the same kind of arguments
     * as on the area path.
     */
    public void bindPhoneToRegister(final short country_code) {
        phoneNumber = phoneNumberInput.getText().toString().trim();
        boolean isLegal = PhoneBindHelper.validateInput(LinkSecondPhoneActivity.this, String.valueOf(country_code), phoneNumber);
        TZLog.i(TAG, "bindPhoneToRegister cuntryCode = " + country_code + " phoneNumber = " + phoneNumber + " isPhoneNumberLegal = " + isLegal);
        if (isLegal) {
            areaPhoneNumber = phoneNumber;
            areaCodePrefix = 0;
            formattedPhoneNumber = PhoneBindHelper.formatPhoneWithCode(country_code, (short) 0, areaPhoneNumber);
            fullPhoneNumber = country_code + phoneNumber;

            if (NetworkUtil.isConnectedToServer(activity)) {
                AnalyticsLogger.getInstance().logEvent("register_main", "check_phonenum");
                checkPhoneNumber(country_code, areaPhoneNumber);
            } else {
                TZLog.w(TAG, "bindPhoneToRegister can't connect elrania");
                AnalyticsLogger.getInstance().logEvent("register_main", "check_phonenum_no_connect");
            }
        }
    }

    /**
     * A cached list is handled at once; otherwise the lookup runs asynchronously and its answer
     * arrives in onActivatedUsersLoaded.
     */
    public final void checkActivatedUser() {
        String phoneNumber = null;
        if (activationType != null && (activationType.equals("recoverPassword") || activationType.equals("activate"))) {
            phoneNumber = recoverPhoneNumber;
        } else {
            phoneNumber = activationInfo.getName();
        }

        if (ActivationManager.getInstance().hasActivatedUser(phoneNumber)) {
            ArrayList<ActivatedUser> activatedUser = ActivationManager.getInstance().getActivatedUsers(phoneNumber);
            handleActivatedUsers(activatedUser);
        } else {
            ActivationManager.getInstance().checkActivatedUserByPhoneNumber(phoneNumber);
        }
    }

    /**
     * Validates the number into activationInfo, then branches on its status. A first request for
     * the number (applyTimes 0) resets its state to INIT and clears the activating account, so the
     * code screen starts with the countdown. REINPUT shows a warning that can continue to the user
     * check; INVALID requires an earlier code request, then goes straight to the code screen for
     * the current account, checks users for a number TelephonyUtil reports as registered, or asks
     * for SMS confirmation. Other statuses lead nowhere here.
     */
    public void checkPhoneNumber(final short phoneCode, final String phoneNumber) {
        PhoneBindHelper.validateAndFormat(activity, phoneCode, phoneNumber, activationInfo);

        String fullNumber = phoneCode + phoneNumber;

        int applyTimes = ActivationManager.getInstance().getApplyAccessCodeCount(fullNumber);
        TZLog.d(TAG, "checkPhoneNum phoneNumber = " + fullNumber + " applyTimes = " + applyTimes);
        // first time bind phone number
        if (applyTimes == 0) {
            viewStateMgr.setStateOfPhoneNumber(fullNumber, ActivateViewState.INIT);
            ActivationManager.getInstance().setActivatingAccount(null);
        }

        if (activationInfo.getStatus() == PhoneBindHelper.STATUS_REINPUT) {
            CustomDialog.createWithNoteAndTwoButtons(
                    activity, resources.getString(StringIds.warning),
                    resources.getString(StringIds.bind_phone_warning_g20_text1, formattedPhoneNumber),
                    null,
                    resources.getString(StringIds.linkphone_btn_wrong_num),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            focusPhoneInput();
                        }

                    },
                    resources.getString(StringIds.btn_continue),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            checkActivatedUser();
                        }
                    });

        } else if (activationInfo.getStatus() == PhoneBindHelper.STATUS_INVALID) {
            String registerNumber = null;
            if (activationType != null && (activationType.equals("recoverPassword") || activationType.equals("activate"))) {
                registerNumber = recoverPhoneNumber;
            } else {
                registerNumber = activationInfo.getName();
            }

            if (!ActivationManager.getInstance().isAccessCodeApplied(registerNumber)) {
                ActivationUtil.showBindPhoneWarningDialog(activity);
                return;
            }

            if (ActivationManager.getInstance().isCurrentAccount(registerNumber)) {
                TZLog.d(TAG, "register phone number is same as last");
                showBindCodeForNumber();
            } else if (TelephonyUtil.isRegisteredPhone(fullNumber)) {
                checkActivatedUser();
            } else {
                showSmsVerifyDialog();
            }
        }
    }

    /**
     * Moves focus to the continue button so none of the code boxes keeps it.
     */
    public final void clearCodeFocus() {
        codeDigitOne.clearFocus();
        codeDigitTwo.clearFocus();
        codeDigitThree.clearFocus();
        codeDigitFour.clearFocus();
        continueLayout.requestFocus();
    }

    /**
     * Any running countdown is stopped first so only one timer ticks, and the count starts from 0.
     */
    public final void startCountdown() {
        stopCountdown();
        countdownTimer = new DTTimer(1000L, true, LinkSecondPhoneActivity.this);
        countdownTimer.start();
        elapsedSeconds = 0;
    }

    /**
     * Request 2010 returns from the country picker: the matching input layout is shown and its
     * field cleared only when the code changed, which is why countryCode is updated after the
     * comparison. Request 8000 returns from voice activation: an error leaves the code screen,
     * otherwise the voice row reappears unless "isClickReady" was set, in which case report-us is
     * shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2010) {
                String country = data.getStringExtra("CountryName");
                String code = data.getStringExtra("CountryCode");
                int tmpCode = Integer.parseInt(code);
                if (tmpCode == 1) {
                    setupAreaCodeInput();
                    if (tmpCode != countryCode) {
                        areaPhoneInput.setText("");
                    }

                } else {
                    setupNonAreaCodeInput();
                    if (tmpCode != countryCode) {
                        phoneNumberInput.setText("");
                    }
                }

                countryNameText.setText(country);
                countryCodeText.setText(code);

                countryCode = Short.valueOf(code);

            } else if (requestCode == 8000) {
                TZLog.i(TAG, "onActivityResult, BACK_FROM_VOICE");
                boolean isClickReady = data.getBooleanExtra("isClickReady", false);
                boolean isAfterThirTy = data.getBooleanExtra("isAfterThirTy", false);
                boolean iserror = data.getBooleanExtra("isError", false);
                TZLog.i(TAG, "isClickReady is " + isClickReady + " isAfterThirty is " + isAfterThirTy + " iserror is " + iserror);
                if (iserror) {
                    stopCountdown();
                    navigateBack();
                    return;
                }
                if (!isClickReady) {
                    if (voiceLayout != null) {
                        voiceLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    showReportUsButton();
                }
            }
        }
    }

    /**
     * Navigation and action buttons return early; the rest are keypad keys mapped to onKeypadDigit
     * or deleteLastDigit, type 1 for the number keypad and 2 for the code keypad.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == IdRes.second_bind_code_back) {

            stopCountdown();
            // With no activationType the code screen pops back to number entry; recovery flows
            // leave to the password login instead, and other type values only stop the countdown.
            if (activationType == null || activationType.isEmpty()) {
                goBackOrFinish();
            } else {
                if (activationType.equals("recoverPassword") || activationType.equals("activate")) {
                    exitBindFlow();
                    finish();
                }
            }

        } else if (id == IdRes.second_bind_phone_back) {
            goBackOrFinish();
        } else if (id == IdRes.second_bind_phone_question) {
            String s1 = resources.getString(StringIds.bind_phone_warning_tip_text1);
            String s2 = resources.getString(StringIds.bind_phone_warning_tip_text2);
            String s3 = resources.getString(StringIds.bind_phone_warning_tip_text3);
            String tipString = s1 + "\n\n" + s2 + "\n\n" + s3;

            CustomDialog.createWithNoteAndButton(activity, activity.getString(StringIds.tips), tipString, Gravity.START, null, activity.getString(StringIds.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dlg, int which) {
                    dlg.dismiss();
                    focusPhoneInput();
                }
            });

        } else if (id == IdRes.second_bind_phone_question_phone) {
            String s1 = resources.getString(StringIds.bind_phone_warning_tip_text1);
            String s2 = resources.getString(StringIds.bind_phone_warning_tip_text2);
            String s3 = resources.getString(StringIds.bind_phone_warning_tip_text3);
            String tipString = s1 + "\n\n" + s2 + "\n\n" + s3;

            CustomDialog.createWithNoteAndButton(activity, activity.getString(StringIds.tips), tipString, Gravity.START, null, activity.getString(StringIds.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dlg, int which) {
                    dlg.dismiss();
                    focusPhoneInput();
                }
            });

        } else if (id == IdRes.second_bind_phone_country_code) {
            SelectCountryActivity.startForResult(this, countryNameText.getText().toString(), 2010);
            return;
        } else if (id == IdRes.second_bind_continue_btn) {
            submitPhoneNumber();
            return;
        } else if (id == IdRes.second_bind_code_continue) {
            if (NetworkUtil.isConnectedToServer(activity)) {
                collectAccessCode();
                TZLog.d(TAG, "access code input, length = " + (accessCode == null ? 0 : accessCode.length()));

                // Empty boxes contribute nothing to accessCode, so no digits means no code and one
                // to three digits fail the length check.
                if ("".equals(accessCode)) {
                    showNoAccessCodeDialog();

                } else if (accessCode.length() < 4) {
                    ActivationUtil.showIncorrectAccessCodeDialog(LinkSecondPhoneActivity.this);

                } else {
                    submitAccessCode();
                }
            }
            return;
        } else if (id == IdRes.bind_code_resend_btn) {
            onResendCodeClicked();
            return;
        } else if (id == IdRes.bind_code_voice_btn) {
            // The voice row stays hidden until onActivityResult for request 8000 decides what to
            // show.
            startActivityForResult(new Intent(LinkSecondPhoneActivity.this, VoiceActivationActivity.class), 8000);
            if (voiceLayout != null) {
                voiceLayout.setVisibility(View.GONE);
            }

            return;
        }

        // keypad for area phone input and phone input
        if (id == IdRes.phone_keypad_one) {
            onKeypadDigit("1", 1);
        } else if (id == IdRes.phone_keypad_two) {
            onKeypadDigit("2", 1);
        } else if (id == IdRes.phone_keypad_three) {
            onKeypadDigit("3", 1);
        } else if (id == IdRes.phone_keypad_four) {
            onKeypadDigit("4", 1);
        } else if (id == IdRes.phone_keypad_five) {
            onKeypadDigit("5", 1);
        } else if (id == IdRes.phone_keypad_six) {
            onKeypadDigit("6", 1);
        } else if (id == IdRes.phone_keypad_seven) {
            onKeypadDigit("7", 1);
        } else if (id == IdRes.phone_keypad_eight) {
            onKeypadDigit("8", 1);
        } else if (id == IdRes.phone_keypad_nine) {
            onKeypadDigit("9", 1);
        } else if (id == IdRes.phone_keypad_zero) {
            onKeypadDigit("0", 1);
        } else if (id == IdRes.phone_keypad_delete) {
            deleteLastDigit(1);
        }
        // keypad for access code
        else if (id == IdRes.code_keypad_one) {
            onKeypadDigit("1", 2);
        } else if (id == IdRes.code_keypad_two) {
            onKeypadDigit("2", 2);
        } else if (id == IdRes.code_keypad_three) {
            onKeypadDigit("3", 2);
        } else if (id == IdRes.code_keypad_four) {
            onKeypadDigit("4", 2);
        } else if (id == IdRes.code_keypad_five) {
            onKeypadDigit("5", 2);
        } else if (id == IdRes.code_keypad_six) {
            onKeypadDigit("6", 2);
        } else if (id == IdRes.code_keypad_seven) {
            onKeypadDigit("7", 2);
        } else if (id == IdRes.code_keypad_eight) {
            onKeypadDigit("8", 2);
        } else if (id == IdRes.code_keypad_nine) {
            onKeypadDigit("9", 2);
        } else if (id == IdRes.code_keypad_zero) {
            onKeypadDigit("0", 2);
        } else if (id == IdRes.code_keypad_delete) {
            deleteLastDigit(2);
        } else if (id == IdRes.report_us_layout) {
            onReportUsClicked();
        }
    }

    /**
     * Order matters: extras choose linkPhoneType and the ActivationManager mode before the UI
     * reads them, the listener is attached before any request can answer, and the stack is cleared
     * before the first layout is pushed. The "type" extra is read after building the entry screen;
     * recovery flows then load the number and no-code count and open the code screen directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsLogger.getInstance().logScreenView("link_second_phone");
        setContentView(LayoutRes2.linksecondphone);
        activity = this;
        resources = this.getResources();

        Bundle b = getIntent().getExtras();
        if (b != null) {
            this.linkPhoneType = b.getInt("TypeLinkPhone");
            this.contactFindType = b.getInt("layoutcontact_find");
        } else {
            TZLog.d(TAG, "bind second phone number");
            linkPhoneType = 2;
        }

        if (linkPhoneType == 2) {
            ActivationManager.getInstance().setActivationType(ActivationType.SECOND_PHONENUMBER);
        } else if (linkPhoneType == 1) {
            ActivationManager.getInstance().setActivationType(ActivationType.FISRT_PHONENUMBER_LATER);
            shouldSwitchPrimaryPhone = true;
        } else if (linkPhoneType == 3) {
            ActivationManager.getInstance().setActivationType(ActivationType.FISRT_PHONENUMBER_CHANGE);
            shouldSwitchPrimaryPhone = isSameAsLastPhoneNumber();
        }

        viewStateMgr = new ActivateViewStateMgr();
        // Every number starts in REPORT_US; checkPhoneNumber resets numbers with no earlier
        // request to INIT.
        viewStateMgr.setStateOfAllPhoneNumbers(ActivateViewState.REPORT_US);
        ActivationManager.getInstance().addListener(this);
        ActivationManager.getInstance().attachActivity(this);
        TabSwitcher.childLayoutStack.clear();

        initBindPhoneView();

        activationType = getIntent().getStringExtra("type");
        if (activationType != null && (activationType.equals("recoverPassword") || activationType.equals("activate"))) {
            recoverPhoneNumber = getIntent().getStringExtra("phoneNumber");
            noCodeCount = getIntent().getIntExtra("noCode", 0);
            refreshActivateViewState("recoverPassword");

            DTApplication.getInstance().onCallHook(true);
        }

        EventBus.getDefault().register(this);
    }

    /**
     * Undoes what onCreate registered and stops the countdown so no more ticks reach this
     * activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        TZLog.d(TAG, "LinkSecondPhoneActivity onDestory");
        EventBus.getDefault().unregister(this);
        stopCountdown();
        activity = null;
        ActivationManager.getInstance().setActivatingAccount(null);
        ActivationManager.getInstance().removeListener(this);
        ActivationManager.getInstance().detachActivity(this);
        TabSwitcher.childLayoutStack.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VerifyAccessCodeHolder event) {
        cancelPendingDialog();
        // A result of 1 opens the set-password screen with the returned password and closes this
        // one; any other result only shows a toast.
        if (event.getResponse().getResult() == 1) {
            openSetPasswordPage(event.getResponse().password);
            finish();
        } else {
            Toast.makeText(this, StringIds.access_code_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The key still goes to the default handling afterwards because the superclass result
            // is returned.
            exitBindFlow();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (currentLayout != null) {
            currentLayout.getId();
        }
    }

    /**
     * Counts ticks of the current countdown. While elapsedSeconds is 30 or less it is shown as
     * text; on tick 31 the countdown stops and the next option follows from applyTimes: fewer than
     * 2 shows resend and stores RESEND, otherwise type 2 numbers get the voice button and others
     * the report-us link, each stored as the new state.
     */
    @Override
    public void onTimer(DTTimer timer) {
        if (timer == countdownTimer) {
            elapsedSeconds++;

            if (elapsedSeconds > onetime) {
                stopCountdown();

                setBindCodeTimeVisible(false);

                String phoneNumber = null;
                if (activationType != null && (activationType.equals("recoverPassword") || activationType.equals("activate"))) {
                    phoneNumber = recoverPhoneNumber;
                } else {
                    phoneNumber = activationInfo.getName();
                }

                int applyTimes = ActivationManager.getInstance().getApplyAccessCodeCount(phoneNumber);
                TZLog.d(TAG, "15 seconds time is up apply times = " + applyTimes + " phoneNumber = " + phoneNumber);
                if (applyTimes < 2) {
                    resendLayout.setVisibility(View.VISIBLE);
                    viewStateMgr.setStateOfPhoneNumber(phoneNumber, ActivateViewState.RESEND);
                } else {
                    if (ActivationManager.getInstance().getPhoneNumberType() == 2) {
                        viewStateMgr.setStateOfPhoneNumber(phoneNumber, ActivateViewState.VOICE_ACTIVATION);
                        showVoiceButton();
                        return;
                    }
                    reportUsLayout.setVisibility(View.VISIBLE);
                    viewStateMgr.setStateOfPhoneNumber(phoneNumber, ActivateViewState.REPORT_US);
                }

            } else {
                timeText.setText(String.valueOf(elapsedSeconds));
            }
        }
    }

    /**
     * Type 1 removes the last character of the visible number field: the area field drops the
     * final character of its trimmed text, the plain field calls deleteSelectionOrHead. Otherwise
     * the last filled code box is cleared, checking four down to two, and box one is cleared when
     * the others are empty; e.g. "1","2","","" clears box two.
     */
    public final void deleteLastDigit(int type) {
        if (type == 1) {
            if (areaPhoneLayout.getVisibility() == View.VISIBLE) {
                if (areaPhoneInput != null) {
                    String phoneNumber = areaPhoneInput.getText().toString().trim();
                    if (phoneNumber.length() > 0) {
                        phoneNumber = phoneNumber.substring(0, phoneNumber.length() - 1);
                        areaPhoneInput.setText(phoneNumber);
                        areaPhoneInput.setSelection(areaPhoneInput.getText().toString().trim().length());
                    }
                }
            } else {
                if (phoneNumberInput != null)
                    phoneNumberInput.deleteSelectionOrHead();
            }

        } else {
            String digitTwo = codeDigitTwo.getText().toString().trim();
            String digitThree = codeDigitThree.getText().toString().trim();
            String digitFour = codeDigitFour.getText().toString().trim();

            if (!digitFour.isEmpty()) {
                codeDigitFour.setText("");
            } else if (!digitThree.isEmpty()) {
                codeDigitThree.setText("");
            } else if (!digitTwo.isEmpty()) {
                codeDigitTwo.setText("");
            } else {
                codeDigitOne.setText("");
            }

            clearCodeFocus();
        }
    }

    /**
     * Safe to call with no timer running; the count is reset in either case.
     */
    public final void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.stop();
            countdownTimer = null;
        }
        elapsedSeconds = 0;
    }

    public final void collectAccessCode() {
        accessCode = codeDigitOne.getText().toString().trim();
        accessCode += codeDigitTwo.getText().toString().trim();
        accessCode += codeDigitThree.getText().toString().trim();
        accessCode += codeDigitFour.getText().toString().trim();
    }

    /**
     * Single exit used by the error dialogs, delegating to goBackOrFinish.
     */
    public void navigateBack() {
        goBackOrFinish();
    }

    public final void openDeactivatePreviousAccount(ActivationType activationType, String deactivateNumber, String elraniaId, String displayName, String accessCode) {
        DeactivatePreviousAccountActivity.start(this, activationType, deactivateNumber, elraniaId, displayName, accessCode);
    }

    /**
     * Recovery flows show the raw intent number on the code screen, others the formatted number.
     */
    public final void showBindCodeForNumber() {
        if (activationType != null && (activationType.equals("recoverPassword") || activationType.equals("activate"))) {
            initBindCodeView(recoverPhoneNumber);
        } else {
            initBindCodeView(formattedPhoneNumber);
        }
    }

    /**
     * Codes 60203 and 60204 show the retry dialog and 60211 the error dialog; any other code shows
     * that dialog only when the number had activated users, and otherwise nothing.
     */
    public final void handleActivatePhoneNumberChangeError(int errorCode) {
        TZLog.i(TAG, "handleActivatePhoneNumberChangeError, errorCode:" + errorCode);
        if (errorCode == 60203 || errorCode == 60204) {
            showNumberRetryDialog();

        } else if (errorCode == 60211) {
            showErrorDialog();

        } else {
            if (isActivatedUser) {
                showErrorDialog();
            }
        }
    }

    /**
     * With a collected code, 60211 or any other code for a number with activated users opens the
     * deactivate-previous-account screen for that user; without a code the retry dialog appears.
     */
    public final void handleActivatedPhoneNumberLaterError(int errorCode) {
        TZLog.i(TAG, "handleActivatedPhoneNumberLaterError, errorCode:" + errorCode);
        if (errorCode == 60203 || errorCode == 60204) {
            showNumberRetryDialog();

        } else if (errorCode == 60211 && accessCode != null
                && !"".equals(accessCode)) {
            openDeactivatePreviousAccount(ActivationType.FIRST_PHONENUMBER, formattedPhoneNumber, activatedElraniaId, activatedDisplayName, accessCode);

        } else {
            if (isActivatedUser) {
                if (accessCode != null && !"".equals(accessCode)) {
                    openDeactivatePreviousAccount(ActivationType.FIRST_PHONENUMBER, formattedPhoneNumber, activatedElraniaId, activatedDisplayName, accessCode);

                } else {
                    showRetryRegisterDialog();
                }
            } else {
                showRetryRegisterDialog();
            }
        }
    }

    /**
     * Decides whether registration may proceed from the activated-user list. When the first entry
     * has an appType other than modeNone: a non-zombie user gets the other-app dialog and
     * registration stops; a zombie not yet deactivated gets a warning whose retry reruns
     * submitPhoneNumber. Otherwise the loop leaves the last user's id and name in the fields, and
     * registration runs with the code type parsed from activationInfo's path (0 when null), its
     * mime type as receiver and its name as number.
     */
    public final void handleActivatedUsers(ArrayList<ActivatedUser> activatedUsers) {
        isActivatedUser = (activatedUsers != null && activatedUsers.size() > 0);
        String myElraniaId = AppInfo.getInstance().getAccountId();
        if (isActivatedUser) {
            if (activatedUsers.get(0).appType != AppConstants.modeNone) {
                if (!activatedUsers.get(0).isZombieUser) {
                    AnalyticsLogger.getInstance().logEventFull("activation_new", "is_active_user", null, 0L);
                    ActivationManager.getInstance().showHaveRegisteredOtherAppDialog(activatedUsers.get(0).appType, 2, false);
                    return;
                }
                AnalyticsLogger.getInstance().logEventFull("activation_new", "is_zombie_user", null, 0L);

                if (!activatedUsers.get(0).isUserDeactivated) {
                    AnalyticsLogger.getInstance().logEventFull("activation_new", "zombie_user_deactivated_success", null, 0L);

                    CustomDialog.createWithNoteAndTwoButtons(activity, resources.getString(StringIds.warning),
                            resources.getString(StringIds.logout_fail), null, resources.getString(StringIds.cancel),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, resources.getString(StringIds.dialog_duplicate_country_code_pstn_try),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    submitPhoneNumber();
                                }

                            });
                    return;
                }
                AnalyticsLogger.getInstance().logEventFull("activation_new", "zombie_user_deactivated_fail", null, 0L);
            }

            for (ActivatedUser user : activatedUsers) {
                activatedElraniaId = String.valueOf(user.elraniaId);
                activatedDisplayName = user.displayName;
                myElraniaId.equals(activatedElraniaId);
            }
        }

        int type = 0;
        if (activationInfo.getPath() != null) {
            type = Integer.parseInt(activationInfo.getPath());
        }
        registerPhoneByType(countryCode, type, activationInfo.getMimeType(), activationInfo.getName());
    }

    /**
     * An error code of 0 counts as success with phoneActivated true; other codes go to
     * handleActivatedPhoneNumberLaterError.
     */
    @Override
    public void onVerifyFailed(DTRestCallBase response) {
        if (response.getErrCode() == 0) {
            phoneActivated = true;
            finishOnSuccess();
        } else {
            handleActivatedPhoneNumberLaterError(response.getErrCode());
        }
    }

    @Override
    public void onPrimaryNumberReplaced(DTReplaceRegisterPrimaryPhoneNumberResponse result) {
        if (result.getErrCode() == 0) {
            refreshActivateViewState("onRegisterPhoneNumberChange");
        }
    }

    /**
     * Same mapping as handleActivatePhoneNumberChangeError: 60203 and 60204 retry, 60211 error
     * dialog, others only when isActivatedUser.
     */
    public final void handleRegistrationError(int errorCode) {
        if (errorCode == 60203 || errorCode == 60204) {
            showNumberRetryDialog();

        } else if (errorCode == 60211) {
            showErrorDialog();

        } else {
            if (isActivatedUser) {
                showErrorDialog();
            }
        }
    }

    /**
     * The guard stops a second push when the code screen is already on top. The view fields must
     * be assigned before initActivateViewState, which toggles them, and the code boxes get
     * TYPE_NULL so the soft keyboard stays closed.
     */
    public final void initBindCodeView(String phoneNumber) {
        LinearLayout lastLayout = currentLayout;
        if (lastLayout != null && lastLayout.getId() == IdRes.linksecondphone_bind_code) {
            TZLog.e(TAG, "initBindCodeUI already in bind code view");
            return;
        }

        TabSwitcher.inflateIntoGroup(this, IdRes.linksecondphone_bind_code, LayoutRes2.linksecondphone_bind_code);

        // currentLayout still refers to the number-entry layout here, which the recovery flows
        // hid.
        if (currentLayout.getVisibility() == View.GONE) {
            currentLayout.setVisibility(View.VISIBLE);
        }

        currentLayout = (LinearLayout) this.findViewById(IdRes.linksecondphone_bind_code);
        TabSwitcher.pushLayout(TabSwitcher.childLayoutStack, currentLayout);

        backLayout = (LinearLayout) currentLayout.findViewById(IdRes.second_bind_code_back);
        continueLayout = (LinearLayout) currentLayout.findViewById(IdRes.second_bind_code_continue);

        codeDigitOne = (NoSoftInputEditText) currentLayout.findViewById(IdRes.link_code_access_code_one);
        codeDigitOne.setInputType(InputType.TYPE_NULL);

        codeDigitTwo = (NoSoftInputEditText) currentLayout.findViewById(IdRes.link_code_access_code_two);
        codeDigitTwo.setInputType(InputType.TYPE_NULL);

        codeDigitThree = (NoSoftInputEditText) currentLayout.findViewById(IdRes.link_code_access_code_three);
        codeDigitThree.setInputType(InputType.TYPE_NULL);

        codeDigitFour = (NoSoftInputEditText) currentLayout.findViewById(IdRes.link_code_access_code_four);
        codeDigitFour.setInputType(InputType.TYPE_NULL);

        String phoneNumberText = String.format(resources.getString(StringIds.linkphone_bind_code_via), phoneNumber);

        // Looked up on the whole activity rather than on currentLayout.
        TextView phoneNumberTextView = (TextView) findViewById(IdRes.second_bind_code_text);
        phoneNumberTextView.setText(phoneNumberText);
        bindCodeTimeLayout = (RelativeLayout) currentLayout.findViewById(IdRes.bind_code_time_layout);
        timeText = (TextView) currentLayout.findViewById(IdRes.bind_code_time_text);
        resendLayout = (LinearLayout) currentLayout.findViewById(IdRes.bind_code_resend_layout);
        resendButton = (Button) currentLayout.findViewById(IdRes.bind_code_resend_btn);
        voiceLayout = (LinearLayout) currentLayout.findViewById(IdRes.bind_code_voice_layout);
        voiceButton = (Button) currentLayout.findViewById(IdRes.bind_code_voice_btn);
        reportUsLayout = (LinearLayout) currentLayout.findViewById(IdRes.report_us_layout);
        reportUsLayout.setOnClickListener(this);
        reportUsLayout.setVisibility(View.GONE);
        reportUsText = (TextView) reportUsLayout.findViewById(IdRes.report_us_tv);
        // Underlines the whole report-us label.
        SpannableString spanString = new SpannableString(reportUsText.getText());
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        reportUsText.setText(spanString);

        initCodeKeypad(currentLayout);
        initActivateViewState();

        backLayout.setOnClickListener(this);
        continueLayout.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
    }

    /**
     * Maps web error notifications to dialogs. Notifications for another registering number are
     * dropped; CODE_FIRST or CODE_SECOND for a type 2 number while VoiceActivationActivity is in
     * front shows the failed-call dialog. On the code screen, 2, 7 and 10 show invalid number, 6 a
     * suspension dialog chosen by countryCode, other codes except CODE_FIRST and CODE_SECOND the
     * undelivered-SMS dialog. Outside the code screen only a log line is written.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultHolder response) {
        WebNotificationMessage webResult = response.getResult();
        if (webResult == null) {
            return;
        }
        int error = webResult.getErrorCode();
        TZLog.i(TAG, "webNotification error is " + error);
        AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_phone_error_code_dialog_second", String.valueOf(error), 0L);

        // ignore notifications for another registering number
        String regPhone = webResult.getRegPhone();
        // A null or empty registered phone does not filter the notification out.
        if (regPhone != null && !"".equals(regPhone) && !regPhone.equals(fullPhoneNumber)) {
            return;
        }

        if (DTApplication.getInstance().getDtActivity() != null && DTApplication.getInstance().getDtActivity() instanceof VoiceActivationActivity
                && (error == WebNotificationCodes.CODE_FIRST || error == WebNotificationCodes.CODE_SECOND)
                && ActivationManager.getInstance().getPhoneNumberType() == 2) {
            showPgsCallFailedDialog();
            return;
        }

        if (currentLayout != null && currentLayout.getId() == IdRes.linksecondphone_bind_code) {
            if (error == 2 || error == 7 || error == 10) {
                showInvalidNumberDialog();
            } else if (error == 6) {
                if (countryCode == 1) {
                    showSuspendNumberDialog();
                } else {
                    showSuspendAmericanNumberDialog();
                }
            } else if (error != WebNotificationCodes.CODE_FIRST && error != WebNotificationCodes.CODE_SECOND) {
                showSmsUndeliveredDialog();
            } else if (ActivationManager.getInstance().getPhoneNumberType() == 2) {
                showPgsCallFailedDialog();
            }
            return;
        }

        TZLog.d(TAG, "initBindCodeUI already in bind code view");
    }

    /**
     * The remaining listener callbacks take no action in this screen.
     */
    @Override
    public void onVerifyResult(boolean theResult) {}

    @Override
    public void onActivated(DTActivationResponse theActivationResponse) {}

    @Override
    public void onCheckFailed(DTRestCallBase cmd) {}

    @Override
    public void onFacebookActivated(DTActivateFacebookResponse response) {}

    @Override
    public void onStatusChanged(boolean theIsActivated) {}

    @Override
    public void onActivationCodeSent(DTActivationResponse response) {}

    @Override
    public void onRegisterFailed(DTRestCallBase response) {}

    @Override
    public void onActivationResponse(DTActivationResponse theActivationResponse) {}
}
