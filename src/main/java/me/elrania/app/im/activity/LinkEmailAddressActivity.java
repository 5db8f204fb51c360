/*
 * Links an email address to the account and then collects a four-digit access code typed on an
 * on-screen keypad. The email panel and the access-code panel are pushed onto panelsById through
 * TabSwitcher, and goBack pops between them. In the plain link flow, a confirmed email goes
 * through checkActivationStatus and handleActivatedUsers before ActivationManager registers it,
 * and the outcome comes back through the ActivationListener callbacks. The "recoverPassword" and
 * "activate" types hide the email panel, resend the code with DTRecoverPasswordCmd and verify it
 * with DTVerifyAccessCodeCmd, and the answer arrives as a VerifyAccessCodeHolder EventBus event. A
 * 1-second resend countdown and a 60-second report-us timer share onTimer, and
 * ActivateViewStateMgr remembers per email whether a resend already happened.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.activation.ActivationUtil;
import app.analytics.AnalyticsLogger;
import app.history.ui.DoneCallback;
import app.callhistory.db.CallHistoryDb;
import app.core.ActivationListener;
import app.core.AppInfo;
import app.core.MyProfileManager;
import app.core.PhoneBindHelper;
import app.dialog2.CustomDialog;
import app.data.setting.VerifyAccessCodeHolder;
import app.invite.InviteFriendUtil;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.settings.AppConstants;
import app.util.EmailUtil;
import app.util.KeyboardUtil;
import app.util.NetworkUtil;
import app.util.TabSwitcher;
import app.util.VariousStatusPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.elrania.app.im.activation.ActivateViewStateMgr;
import me.elrania.app.im.datatype.DTRecoverPasswordCmd;
import me.elrania.app.im.datatype.DTVerifyAccessCodeCmd;
import me.elrania.app.im.manager.ActivationManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.view.NoSoftInputEditText;
import me.syvovik.app.im.datatype.DTActivateFacebookResponse;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.datatype.DTCheckActivatedUserResponse;
import me.syvovik.app.im.datatype.DTRegisterPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTReplaceRegisterPrimaryPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself as an ActivationManager listener in onCreate and removes itself in onDestroy,
 * so the listener callbacks below only arrive while the activity exists.
 */
public class LinkEmailAddressActivity extends DTActivity implements View.OnClickListener, DTTimer.OnTimerListener, ActivationListener {

    public static final String logTag = LinkEmailAddressActivity.class.getName();
    /**
     * Read from the intent. When true, the email panel stays hidden, onResume takes the address
     * from the intent, and goBack finishes instead of popping a panel.
     */
    public boolean isFromDialog = false;
    /**
     * Top of the panel stack. showAccessCodeView compares its id with the code panel's id to
     * decide whether to inflate that panel.
     */
    public LinearLayout currentPanel;
    /**
     * Set to this in onCreate and used as the dialog context; anonymous classes reach it through
     * the static getActivity.
     */
    public Activity activity;

    /**
     * Stack of pushed panels keyed by view id. A size above 1 means the code panel sits over the
     * email panel and goBack can pop back to it.
     */
    public Map<Integer, LinearLayout> panelsById = new HashMap<Integer, LinearLayout>();

    /**
     * These two are reassigned when the code panel is inflated, so afterwards they point at that
     * panel's back and continue views, and clearInputFocus focuses the code panel's continue view.
     */
    public LinearLayout backButtonLayout;
    public LinearLayout continueLayout;
    public EditText emailInput;

    /**
     * Address being linked, and also the key for ActivateViewStateMgr. Set by submitEmail or by
     * onResume from the intent, and overwritten with recoverEmail by showResendConfirmDialog and
     * showNoAccessCodeDialog in the recover flows.
     */
    public String email;
    /**
     * Intent "type". "recoverPassword" and "activate" select the recover path; null or empty
     * selects the link path.
     */
    public String actionType;
    /**
     * Read from the intent only when actionType is one of the two recover values.
     */
    public String recoverEmail;

    /**
     * The four code boxes take the input type TYPE_NULL in showAccessCodeView and are filled only
     * by appendDigit and cleared only by deleteLastDigit.
     */
    public NoSoftInputEditText accessCodeDigit1;
    public NoSoftInputEditText accessCodeDigit2;
    public NoSoftInputEditText accessCodeDigit3;
    public NoSoftInputEditText accessCodeDigit4;
    public LinearLayout resendLayout;
    public Button resendButton;
    public RelativeLayout timeLayout;
    public TextView timeText;
    public LinearLayout reportUsLayout;
    public TextView reportUsText;

    /**
     * Ticks counted by resendTimer. It is reset to 0 on start and on cancel, and passing 15
     * reveals the resend button.
     */
    public int resendCountdown;
    public DTTimer resendTimer;
    public DTTimer accessCodeTimer;

    /**
     * Concatenation of the four boxes written by concatAccessCode. It is "" when every box is
     * empty.
     */
    public String accessCode;
    public ActivateViewStateMgr activateViewStateMgr;
    /**
     * Created without a looper argument, so it runs on the thread that constructs the activity.
     * The delete key's Timer thread sends it messages so that deleteLastDigit touches the views on
     * that thread. scheduleShowKeyboard also posts to it.
     */
    public Handler deleteRepeatHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 14 matches the what value set by the delete-key repeat task in bindKeypad.
                case 14:
                    callDeleteDigit(LinkEmailAddressActivity.this);
                    break;
            }
        }
    };

    /**
     * The id and name of the last entry handleActivatedUsers looped over;
     * openDeactivatePreviousAccount receives both.
     */
    public String activatedElraniaId;
    public String activatedDisplayName;
    /**
     * Starts from the "noCode" extra (0 when absent). It is sent as cmd.noCode and then
     * incremented on each recover resend.
     */
    public int noCodeCount;
    public boolean isActivatedUser = false;
    public boolean isSameElraniaId = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsLogger.getInstance().logScreenView("link_email");
        setContentView(LayoutRes2.link_email);
        activity = this;
        // actionType and isFromDialog must be read before showEmailInputView, because that method
        // hides the email panel based on them.
        actionType = getIntent().getStringExtra("type");
        isFromDialog = getIntent().getBooleanExtra("isFromDialog", false);

        // The email panel is always inflated and pushed, even when hidden, so currentPanel is
        // non-null for showAccessCodeView and the panel stack has a base.
        showEmailInputView();

        ActivationManager.getInstance().setActivationType(ActivationManager.ActivationType.EMAIL_LATER);
        ActivationManager.getInstance().attachActivity(this);
        ActivationManager.getInstance().addListener(this);
        // Must exist before showAccessCodeView below, which queries it for the current email's
        // state.
        activateViewStateMgr = new ActivateViewStateMgr();
        if (null != actionType) {
            // Recover flows go straight to the code panel using the address passed in the intent.
            if(actionType.equals("recoverPassword") || actionType.equals("activate")){
                recoverEmail = getIntent().getStringExtra("email");
                noCodeCount = getIntent().getIntExtra("noCode", 0);
                showAccessCodeView(recoverEmail);

                DTApplication.getInstance().onCallHook(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the per-second resend timer so that it no longer ticks into this activity.
        cancelResendCountdown();
        ActivationManager.getInstance().detachActivity(this);
        ActivationManager.getInstance().removeListener(this);
        panelsById.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VerifyAccessCodeHolder holder) {
        cancelPendingDialog();
        // Result 1 opens password setup with the returned password and closes this screen. Any
        // other result shows only a toast and leaves the digits in place for editing.
        if (holder.getResponse().getResult() == 1) {
            openSetPassword(holder.getResponse().password);
            finish();
        } else {
            Toast.makeText(this, StringIds.access_code_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Calls showPasswordLogin(false) on whichever activity the application reports as current, and
     * on this one when it reports none.
     */
    public final void finishCurrentFlow() {
        DTActivity activity = (DTActivity) DTApplication.getInstance().getCurrentActivity();
        if (activity != null) {
            activity.showPasswordLogin(false);
        } else {
            showPasswordLogin(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After finishCurrentFlow, the key still goes to super, so the default back handling also
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishCurrentFlow();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onResume() {
        super.onResume();

        // The guard is needed because onResume runs on every return. onStop unregisters, so no
        // events are delivered while the screen is stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Only the first resume, before email is set, shows the code panel and sends
        // registerEmailLater2; returning to this screen keeps the code already mailed.
        if (isFromDialog && email == null) {
            email = getIntent().getStringExtra("email");
            showAccessCodeView(email);
            ActivationManager.getInstance().registerEmailLater2(email);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == IdRes.ll_input_email_back) {
            AnalyticsLogger.getInstance().logEvent("link_email", "link_email_address_back");
            goBack();
        } else if (id == IdRes.link_bind_code_back) {
            AnalyticsLogger.getInstance().logEvent("link_email", "link_email_access_code_back");
            // Both timers are stopped before leaving the code panel so they can't reveal views on
            // a panel that is no longer shown.
            cancelResendCountdown();
            cancelAccessCodeTimer();
            // A null or empty type pops back to the email panel. The two recover types end the
            // whole flow, and any other non-empty type leads to no navigation here.
            if (actionType == null || actionType.isEmpty()) {
                goBack();
            } else if (actionType.equals("recoverPassword") || actionType.equals("activate")) {
                finishCurrentFlow();
                this.finish();
            }
        } else if (id == IdRes.ll_input_email_continue) {
            AnalyticsLogger.getInstance().logEvent("link_email", "link_email_address_continue");
            // Without a network this click does nothing; no message is shown here.
            if (NetworkUtil.isNetworkAvailable(this)) {
                submitEmail();
            }
        } else if (id == IdRes.link_bind_email_continue) {
            AnalyticsLogger.getInstance().logEvent("link_email", "link_email_access_code_continue");
            if (NetworkUtil.isNetworkAvailable(this)) {
                submitAccessCode();
            }
        } else if (id == IdRes.code_keypad_one) {
            // Each keypad key passes its digit to appendDigit, which fills the first empty box.
            appendDigit("1");
        } else if (id == IdRes.code_keypad_two) {
            appendDigit("2");
        } else if (id == IdRes.code_keypad_three) {
            appendDigit("3");
        } else if (id == IdRes.code_keypad_four) {
            appendDigit("4");
        } else if (id == IdRes.code_keypad_five) {
            appendDigit("5");
        } else if (id == IdRes.code_keypad_six) {
            appendDigit("6");
        } else if (id == IdRes.code_keypad_seven) {
            appendDigit("7");
        } else if (id == IdRes.code_keypad_eight) {
            appendDigit("8");
        } else if (id == IdRes.code_keypad_nine) {
            appendDigit("9");
        } else if (id == IdRes.code_keypad_zero) {
            appendDigit("0");
        } else if (id == IdRes.code_keypad_delete) {
            deleteLastDigit();
        } else if (id == IdRes.bind_code_resend_btn) {
            AnalyticsLogger.getInstance().logEvent("link_email", "link_email_access_code_resend_access_code");
            resendAccessCode();
        } else if (id == IdRes.report_us_layout) {
            AnalyticsLogger.getInstance().logEvent("link_email", "link_email_access_code_report_us");
            reportUs();
        }
    }

    public final void startResendCountdown() {
        cancelResendCountdown();
        // Ticks every 1000 ms, and onTimer counts the ticks in resendCountdown. Zeroing the count
        // after start makes every countdown begin from 0.
        resendTimer = new DTTimer(1000L, true, this);
        resendTimer.start();
        resendCountdown = 0;
    }

    public final void startResendTimer() {
        cancelAccessCodeTimer();
        // A single 60000 ms timer whose firing makes the report-us layout visible in onTimer.
        accessCodeTimer = new DTTimer(60000L, false, this);
        accessCodeTimer.start();
    }

    public final void cancelResendCountdown() {
        if (resendTimer != null) {
            resendTimer.stop();
            resendTimer = null;
        }
        resendCountdown = 0;
    }

    public final void cancelAccessCodeTimer() {
        if (accessCodeTimer != null) {
            accessCodeTimer.stop();
            accessCodeTimer = null;
        }
    }

    /**
     * These static accessors and the call* forwarders below let the anonymous listeners reach the
     * activity's fields and methods.
     */
    public static Activity getActivity(LinkEmailAddressActivity linkEmailAddressActivity) {
        return linkEmailAddressActivity.activity;
    }

    public static LinearLayout getResendLayout(LinkEmailAddressActivity linkEmailAddressActivity) {
        return linkEmailAddressActivity.resendLayout;
    }

    public static ActivateViewStateMgr getActivateViewStateMgr(LinkEmailAddressActivity linkEmailAddressActivity) {
        return linkEmailAddressActivity.activateViewStateMgr;
    }

    public static void callStartResendTimer(LinkEmailAddressActivity linkEmailAddressActivity) {
        linkEmailAddressActivity.startResendTimer();
    }

    public static String getEmail(LinkEmailAddressActivity linkEmailAddressActivity) {
        return linkEmailAddressActivity.email;
    }

    /**
     * Inside the dialog flow there is no email panel to return to, so the activity finishes.
     * Otherwise a second panel is popped, and with only the base panel left the activity finishes.
     */
    public void goBack() {
        if (isFromDialog) {
            this.finish();
        } else if (panelsById.size() > 1) {
            // popLayout removes the top panel and returns the one that is now on top.
            currentPanel = TabSwitcher.popLayout(panelsById, currentPanel, this.activity);
        } else {
            this.finish();
        }
    }

    /**
     * The given layout must contain all eleven key views; a missing one makes findViewById return
     * null and the listener call fail.
     */
    public void bindKeypad(LinearLayout currentLayout) {
        ImageView digit1 = (ImageView) currentLayout.findViewById(IdRes.code_keypad_one);
        ImageView digit2 = (ImageView) currentLayout.findViewById(IdRes.code_keypad_two);
        ImageView digit3 = (ImageView) currentLayout.findViewById(IdRes.code_keypad_three);
        ImageView digit4 = (ImageView) currentLayout.findViewById(IdRes.code_keypad_four);
        ImageView digit5 = (ImageView) currentLayout.findViewById(IdRes.code_keypad_five);
        ImageView digit6 = (ImageView) currentLayout.findViewById(IdRes.code_keypad_six);
        ImageView digit7 = (ImageView) currentLayout.findViewById(IdRes.code_keypad_seven);
        ImageView digit8 = (ImageView) currentLayout.findViewById(IdRes.code_keypad_eight);
        ImageView digit9 = (ImageView) currentLayout.findViewById(IdRes.code_keypad_nine);
        ImageView digit0 = (ImageView) currentLayout.findViewById(IdRes.code_keypad_zero);
        ImageView digitDelete = (ImageView) currentLayout.findViewById(IdRes.code_keypad_delete);

        digit1.setOnClickListener(this);
        digit2.setOnClickListener(this);
        digit3.setOnClickListener(this);
        digit4.setOnClickListener(this);
        digit5.setOnClickListener(this);
        digit6.setOnClickListener(this);
        digit7.setOnClickListener(this);
        digit8.setOnClickListener(this);
        digit9.setOnClickListener(this);
        digit0.setOnClickListener(this);
        digitDelete.setOnClickListener(this);
        // Holding the delete key keeps deleting digits
        digitDelete.setOnTouchListener(new View.OnTouchListener() {
            public Timer repeatTimer = null;
            public TimerTask repeatTask = null;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each press creates a fresh Timer that first fires after 500 ms and then every
                // 100 ms. Holding for 800 ms gives ticks at 500, 600, 700 and 800 ms, which is
                // four deletions.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    repeatTimer = new Timer();
                    repeatTask = new TimerTask() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = 14;
                            deleteRepeatHandler.sendMessage(message);
                        }
                    };

                    repeatTimer.schedule(repeatTask, 500L, 100L);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // cancel and purge drop the pending repeats, and the timer is released so the
                    // next press starts over.
                    repeatTimer.cancel();
                    repeatTimer.purge();
                    repeatTimer = null;
                    repeatTask = null;
                }
                // Returning false lets the view's normal touch handling continue, so the release
                // still produces the click that deletes one more digit in onClick.
                return false;
            }
        });
    }

    /**
     * Shows or hides only the countdown display. resendLayout, which holds the resend button, is
     * switched separately.
     */
    public final void setResendVisible(final boolean visible) {
        if (visible) {
            timeLayout.setVisibility(View.VISIBLE);
        } else {
            timeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the rightmost filled box. With boxes 1,2,"","" the second box is cleared, leaving 1.
     * The first box is cleared when the others are empty, which is a no-op when it is empty too.
     */
    public final void deleteLastDigit() {
        String digit2 = this.accessCodeDigit2.getText().toString().trim();
        String digit3 = this.accessCodeDigit3.getText().toString().trim();
        String digit4 = this.accessCodeDigit4.getText().toString().trim();

        if (!digit4.isEmpty()) {
            this.accessCodeDigit4.setText("");
        } else if (!digit3.isEmpty()) {
            this.accessCodeDigit3.setText("");
        } else if (!digit2.isEmpty()) {
            this.accessCodeDigit2.setText("");
        } else {
            this.accessCodeDigit1.setText("");
        }
        // Focus moves to the continue view after each edit so no code box keeps focus.
        clearInputFocus();
    }

    public final void clearInputFocus() {
        this.accessCodeDigit1.clearFocus();
        this.accessCodeDigit2.clearFocus();
        this.accessCodeDigit3.clearFocus();
        this.accessCodeDigit4.clearFocus();
        continueLayout.requestFocus();
    }

    /**
     * Fills the first empty box from the left. With 7,3,"","" a press of 5 fills the third box,
     * and with all four full the digit is dropped.
     */
    public final void appendDigit(String string) {
        String digit1 = this.accessCodeDigit1.getText().toString().trim();
        String digit2 = this.accessCodeDigit2.getText().toString().trim();
        String digit3 = this.accessCodeDigit3.getText().toString().trim();
        String digit4 = this.accessCodeDigit4.getText().toString().trim();

        if (digit1.isEmpty()) {
            this.accessCodeDigit1.setText(string);
        } else if (digit2.isEmpty()) {
            this.accessCodeDigit2.setText(string);
        } else if (digit3.isEmpty()) {
            this.accessCodeDigit3.setText(string);
        } else if (digit4.isEmpty()) {
            this.accessCodeDigit4.setText(string);
        }
        clearInputFocus();
    }

    public final void submitAccessCode() {
        // The boxes are read fresh on every submit, so accessCode always reflects what is on
        // screen.
        concatAccessCode();
        // An empty code opens the no-code help dialog and one to three digits open the
        // incorrect-code dialog. Only four digits reach a server call.
        if (accessCode.isEmpty()) {
            AnalyticsLogger.getInstance().logEvent("link_email", "link_email_access_code_dialog_no_access_code_empty");
            showNoAccessCodeDialog();
            return;
        }
        if (accessCode.length() < 4) {
            AnalyticsLogger.getInstance().logEvent("link_email", "link_email_access_code_dialog_no_access_code_invalid");
            ActivationUtil.showIncorrectAccessCodeDialog(this);
            return;
        }
        // Recover flows verify through TpClient behind a waiting dialog, and the answer arrives as
        // the EventBus event. Other flows call activateEmailReplace2 when a device id exists and
        // activateEmailLater2 otherwise.
        if (actionType != null && (actionType.equals("recoverPassword") || actionType.equals("activate"))) {
            showWaitingDialog(StringIds.wait);
            verifyAccessCode2();
        } else if (AppInfo.getInstance().getDeviceId() != null && !AppInfo.getInstance().getDeviceId().isEmpty()) {
            // Integer.valueOf drops leading zeros, so the code 0123 is sent as 123.
            ActivationManager.getInstance().activateEmailReplace2(Integer.valueOf(accessCode));
        } else {
            ActivationManager.getInstance().activateEmailLater2(Integer.valueOf(accessCode));
        }
    }

    public final void showAccessCodeView(String email) {
        // The code panel is inflated and wired only once. Later calls from onResume or
        // onCheckFailed only reset the report-us and resend state below.
        if (this.currentPanel.getId() != IdRes.link_email_access_code) {
            // The email panel that showEmailInputView hid is made visible again before the code
            // panel is inflated over it.
            if (this.currentPanel.getVisibility() == View.GONE) {
            this.currentPanel.setVisibility(View.VISIBLE);
        }

        TabSwitcher.inflateIntoGroup(this, IdRes.link_email_access_code, LayoutRes2.link_bind_email_access_code);
        currentPanel = (LinearLayout) findViewById(IdRes.link_email_access_code);
        TabSwitcher.pushLayout(panelsById, currentPanel);

        backButtonLayout = (LinearLayout) currentPanel.findViewById(IdRes.link_bind_code_back);
        continueLayout = (LinearLayout) currentPanel.findViewById(IdRes.link_bind_email_continue);
        continueLayout.setOnClickListener(this);
        backButtonLayout.setOnClickListener(this);

        // Fills the subtitle with the email argument, which may be recoverEmail or the intent
        // address rather than the email field.
        String subTitle = String.format(getResources().getString(StringIds.bind_email_access_code_content), email);
        TextView subTitleText = (TextView) findViewById(IdRes.bind_email_code_text);
        subTitleText.setText(subTitle);
        accessCodeDigit1 = (NoSoftInputEditText) currentPanel.findViewById(IdRes.bind_code_access_code_one);
        // TYPE_NULL keeps the system keyboard from editing the boxes; digits come only from the
        // keypad.
        accessCodeDigit1.setInputType(InputType.TYPE_NULL);
        accessCodeDigit2 = (NoSoftInputEditText) currentPanel.findViewById(IdRes.bind_code_access_code_two);
        accessCodeDigit2.setInputType(InputType.TYPE_NULL);
        accessCodeDigit3 = (NoSoftInputEditText) currentPanel.findViewById(IdRes.bind_code_access_code_three);
        accessCodeDigit3.setInputType(InputType.TYPE_NULL);
        accessCodeDigit4 = (NoSoftInputEditText) currentPanel.findViewById(IdRes.bind_code_access_code_four);
        accessCodeDigit4.setInputType(InputType.TYPE_NULL);
        resendLayout = (LinearLayout) currentPanel.findViewById(IdRes.bind_code_resend_layout);
        resendButton = (Button) currentPanel.findViewById(IdRes.bind_code_resend_btn);
        resendButton.setOnClickListener(this);
        reportUsLayout = (LinearLayout) currentPanel.findViewById(IdRes.report_us_layout);
        reportUsLayout.setOnClickListener(this);
        reportUsText = (TextView) currentPanel.findViewById(IdRes.report_us_text);
        reportUsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        timeLayout = (RelativeLayout) currentPanel.findViewById(IdRes.bind_code_time_layout);
        timeText = (TextView) currentPanel.findViewById(IdRes.bind_code_time_text);

        bindKeypad(currentPanel);
        }

        // Report-us is hidden each time the panel is shown, and only the 60-second timer reveals
        // it.
        reportUsLayout.setVisibility(View.GONE);
        // While the email's state is INIT, the per-second countdown runs and the resend button
        // appears after it. After a resend, the countdown is hidden and the 60-second report-us
        // timer runs instead.
        if (activateViewStateMgr.getState(this.email) == ActivateViewStateMgr.ActivateViewState.INIT) {
            startResendCountdown();
            setResendVisible(true);
        } else {
            resendLayout.setVisibility(View.GONE);
            setResendVisible(false);
            startResendTimer();
        }
    }

    public final void reportUs() {
        // Opens the help dialog with the email ActivationManager registered, not the email field.
        PhoneBindHelper.showNoAccessCodeDialog(this, ActivationManager.getInstance().getRegisterEmail());
    }

    /**
     * Without a network nothing happens; otherwise the user must confirm before any request is
     * sent.
     */
    public final void resendAccessCode() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            showResendConfirmDialog();
        }
    }

    public final void resendAccessCodeRequest() {

        // The recover flows resend through TpClient; the link flow asks ActivationManager to
        // resend.
        if (actionType != null && (actionType.equals("recoverPassword") || actionType.equals("activate"))) {
            sendRecoverPasswordCmd();
        } else {
            ActivationManager.getInstance().resendAccessCode(true);
        }
    }

    public final void sendRecoverPasswordCmd() {
        DTRecoverPasswordCmd cmd = new DTRecoverPasswordCmd();
        int type = 1;

        cmd.type = type;
        String email = this.recoverEmail;
        cmd.json = DTRecoverPasswordCmd.toJsonRep("email", email, DTSystemContext.getCountryCode());
        // The count is sent before it is incremented. Starting from an extra of 0, the first
        // resend sends 0 and the second sends 1.
        cmd.noCode = this.noCodeCount;
        TpClient.getInstance().recoverPassword(cmd);
        this.noCodeCount++;
    }

    /**
     * actionType must be non-null here, because equals is called on it. REORDER_TO_FRONT brings an
     * existing password screen forward instead of stacking a new one.
     */
    public final void openSetPassword(String password) {
        Intent intent = new Intent(this, MoreSetupPasswordActivity.class);
        if (actionType.equals("recoverPassword")) {
            intent.putExtra("type", "recover");
        } else if (actionType.equals("activate")) {
            intent.putExtra("type", "activate");
        }
        intent.putExtra("password", password);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Reached only after submitAccessCode has checked that accessCode has four characters, so
     * parseInt gets a four-digit string, and 0123 becomes 123.
     */
    public final void verifyAccessCode2() {
        DTVerifyAccessCodeCmd cmd = new DTVerifyAccessCodeCmd();
        String email = this.recoverEmail;
        cmd.json = DTVerifyAccessCodeCmd.toJsonRep("email", email, DTSystemContext.getCountryCode());
        cmd.type = 1;
        cmd.userId = Long.valueOf(AppInfo.getInstance().getUserNumber());
        cmd.accessCode = Integer.parseInt(this.accessCode);
        TpClient.getInstance().verifyAccessCode(cmd);
    }

    public final void showResendConfirmDialog() {
        // Overwriting email with recoverEmail makes the prompt and the AFTER_RESEND state key use
        // the recovery address.
        if (actionType != null && (actionType.equals("recoverPassword") || actionType.equals("activate"))) {
            email = this.recoverEmail;
        }
        CustomDialog.createWithNoteAndTwoButtons(this.activity,
                this.activity.getString(StringIds.resencd_access_code_prompt_title),
                this.activity.getString(StringIds.bind_email_resend_code_confirm, email),
                null,
                this.activity.getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                this.activity.getString(StringIds.btn_continue),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On confirm, the request is sent and the resend button is hidden. The
                        // email is marked AFTER_RESEND and the 60-second report-us timer starts,
                        // so a later showAccessCodeView skips the countdown for this email.
                        dialog.dismiss();
                        callResendAccessCodeRequest(LinkEmailAddressActivity.this);
                        getResendLayout(LinkEmailAddressActivity.this).setVisibility(View.GONE);
                        getActivateViewStateMgr(LinkEmailAddressActivity.this).setStateOfPhoneNumber(
                                getEmail(LinkEmailAddressActivity.this), ActivateViewStateMgr.ActivateViewState.AFTER_RESEND);
                        callStartResendTimer(LinkEmailAddressActivity.this);
                    }
                }
        );
    }

    public final void submitEmail() {
        // The field is set before validation, so an empty or invalid value stays in email until
        // the next submit.
        email = emailInput.getText().toString().trim();

        if (email.isEmpty()) {
            AnalyticsLogger.getInstance().logEvent("link_email", "link_email_address_dialog_email_address_verification_empty");
            this.showEmptyEmailDialog(this);
        } else if (!EmailUtil.isValidEmail(email)) {
            AnalyticsLogger.getInstance().logEvent("link_email", "link_email_address_dialog_email_address_verification_invalid");
            this.showInvalidEmailDialog(this, email);
        } else {

            // A valid address still needs a Yes in this dialog. Only Yes moves on to the
            // activated-user check, and No leaves the email panel as it is.
            String strPromptMsg = String.format(getString(StringIds.more_myprofile_input_email_dialog_content), email);
            DialogInterface.OnClickListener onNoClickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AnalyticsLogger.getInstance().logEvent("link_email", "link_email_address_dialog_email_address_verification_no");
                    dialog.dismiss();
                }

            };

            DialogInterface.OnClickListener onYesClickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // do the email registration
                    AnalyticsLogger.getInstance().logEvent("link_email", "link_email_address_dialog_email_address_verification_ok");
                    dialog.dismiss();
                    callCheckActivationStatus(LinkEmailAddressActivity.this);
                }
            };

            CustomDialog.createWithNoteAndTwoButtons(this.activity,
                    getString(StringIds.more_myprofile_input_email_dialog_title),
                    strPromptMsg,
                    null,
                    getString(StringIds.no),
                    onNoClickListener,
                    getString(StringIds.yes),
                    onYesClickListener);
        }
    }

    public final void concatAccessCode() {
        // Each box is trimmed and appended in order, so boxes 4,"",7,"" would give 47. appendDigit
        // and deleteLastDigit keep the filled boxes contiguous from the left.
        this.accessCode = this.accessCodeDigit1.getText().toString().trim();
        this.accessCode += this.accessCodeDigit2.getText().toString().trim();
        this.accessCode += this.accessCodeDigit3.getText().toString().trim();
        this.accessCode += this.accessCodeDigit4.getText().toString().trim();
    }

    /**
     * The Finish button opens MoreBindEmailActivity with isSuccess set. The invite button goes to
     * the invite screen, asking for a name first when the profile's full name is empty.
     */
    public final void showBindSuccessDialog() {
        DialogInterface.OnClickListener onPositiveClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(LinkEmailAddressActivity.this), MoreBindEmailActivity.class);
                intent.putExtra("isSuccess", true);
                getActivity(LinkEmailAddressActivity.this).startActivity(intent);
                LinkEmailAddressActivity.this.finish();
            }
        };

        DialogInterface.OnClickListener onNegativeClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // This activity finishes right after the name dialog is shown; the invite screen
                // opens only once the name is confirmed.
                if (MyProfileManager.getMyProfile().getFullName().isEmpty()){
                    InviteFriendUtil.showNameInputDialog(DTApplication.getInstance().getCurrentActivity(), new DoneCallback(){

                        @Override
                        public void onConfirmed(){
                            InviteFirstActivity.launch(LinkEmailAddressActivity.this);
                        }
                    });
                } else {
                    InviteFirstActivity.launch(LinkEmailAddressActivity.this);
                }
                LinkEmailAddressActivity.this.finish();
            }
        };

        CustomDialog.createWithNoteAndTwoButtons(this.activity,
                this.activity.getString(StringIds.bind_email_ok_title),
                this.activity.getString(StringIds.bind_email_ok_content),
                null,
                this.activity.getString(StringIds.finish),
                onPositiveClick,
                this.activity.getString(StringIds.bind_email_ok_invite),
                onNegativeClick
        );
    }

    /**
     * Uses the activity passed in for both the strings and the dialog, so it can be shown over a
     * screen other than this one.
     */
    public final void showInvalidEmailDialog(Activity activity, String invalidEmail) {
        // Prepare the content
        String sTitle = activity.getString(StringIds.warning);
        String sPrompt = activity.getString(StringIds.bind_email_invalid_email, invalidEmail);

        // Initialize the listeners
        DialogInterface.OnClickListener onOkClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        // Create and show the dialog
        CustomDialog.createWithNoteAndPrimaryButton(activity,
                sTitle, sPrompt, null, activity.getString(StringIds.ok), onOkClickListener);
    }

    public final void showEmptyEmailDialog(Activity activity) {
        // Prepare the content
        String sTitle = activity.getString(StringIds.bind_email_your_email_address);
        String sPrompt = activity.getString(StringIds.bind_email_enter_email);

        // Initialize the listeners
        DialogInterface.OnClickListener onOkClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        // Create and show the dialog
        CustomDialog.createWithNoteAndPrimaryButton(activity,
                sTitle, sPrompt, null, activity.getString(StringIds.ok), onOkClickListener);
    }

    public final void showNoAccessCodeDialog() {

        // The registration success time, formatted by CallHistoryDb, goes into the dialog text
        // next to the address.
        String registerDate = CallHistoryDb.formatCallDate(ActivationManager.getInstance().getRegisterSuccessTime());

        if (actionType != null && (actionType.equals("recoverPassword") || actionType.equals("activate"))) {
           // The recover flows show recoverEmail in the message; isFromDialog shows the address
           // the dialog passed, which onResume also reads.
           email = recoverEmail;
        }
        // This runs after the recover check, so in the dialog flow the intent address wins even if
        // both conditions hold.
        if (isFromDialog) {
            email = getIntent().getStringExtra("email");
        }
        DialogInterface.OnClickListener onNegativeClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsLogger.getInstance().logEvent("link_email", "link_email_access_code_dialog_no_access_code_empty_resend_code");
                dialog.dismiss();
                // Resends without the confirmation dialog and without changing the resend state or
                // the timers.
                callResendAccessCodeRequest(LinkEmailAddressActivity.this);
            }
        };

        DialogInterface.OnClickListener onPositiveClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsLogger.getInstance().logEvent("link_email", "link_email_access_code_dialog_no_access_code_empty_ok");
                dialog.dismiss();
            }
        };

        CustomDialog.createWithNoteAndTwoButtons(this.activity,
                this.activity.getString(StringIds.bind_email_no_access_code_titile),
                this.activity.getString(StringIds.bind_email_no_access_code_content1, email, registerDate),
                null,
                this.activity.getString(StringIds.bind_email_no_access_code_resend),
                onNegativeClick,
                this.activity.getString(StringIds.ok),
                onPositiveClick
        );
    }

    public final void showWrongCodeDialog() {

        // No dialog is shown while the app is in the background, and the wrong-code result is then
        // dropped.
        if (DTApplication.getInstance().isInBackground()) {
            return;
        }

        DialogInterface.OnClickListener onNegativeClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        CustomDialog.createWithNoteAndPrimaryButton(this,
                getString(StringIds.access_code_warning_wrong_code_title),
                getString(StringIds.bind_email_enter_the_correct_access_code),
                null,
                getString(StringIds.ok),
                onNegativeClick);
    }

    @Override
    public void onActivationResponse(DTActivationResponse response) {
        // The activation response is only logged here; success and errors reach this screen
        // through onNetworkError.
        TZLog.e(logTag, "onActivateEmail, response:" + response.toString());
    }

    @Override
    public void onActivationCodeSent(DTActivationResponse response) {
    }

    @Override
    public void onVerifyResult(boolean isValid) {
    }

    @Override
    public void onActivated(DTActivationResponse response) {
    }

    @Override
    public void onPhoneNumberRegistered(DTRegisterPhoneNumberResponse response) {
    }

    /**
     * isActivatedUser and isSameElraniaId come from the latest handleActivatedUsers call and
     * default to false. Codes 60203 and 60204 take priority over the activated-user branch.
     */
    public final void handleSignupError(final int errCode) {
        // With isActivatedUser false, 80301 shows the same-email dialog and any other code shows
        // the server-down dialog. With isActivatedUser true, 80301 takes the activated branch
        // instead.
        if (errCode == 60203 ||
                errCode == 60204) {
            showWrongCodeDialog();
        } else if (isActivatedUser) {
            if (isSameElraniaId) {
                showBindSuccessDialog();
            } else {
                // Passes the entered code together with the id and name of the last activated user
                // that handleActivatedUsers saw.
                openDeactivatePreviousAccount(ActivationManager.ActivationType.EMAIL_LATER, email, activatedElraniaId, activatedDisplayName,accessCode);
                finish();
            }
        }else {
            if (errCode == 80301) {
                ActivationUtil.showSameEmailActivatingDialog(activity);
            } else {
                ActivationManager.getInstance().showEmailServerDownDialog();
            }

        }
    }

    public final void openDeactivatePreviousAccount(ActivationManager.ActivationType activationType, String email, String elraniaId, String displayName, String accessCode) {
        DeactivatePreviousAccountActivity.start(this, activationType, email, elraniaId, displayName, accessCode);
    }

    /**
     * Called when the check for users already activated with this email completes.
     */
    @Override
    public void onActivatedUsersLoaded(final int resultType, ArrayList<DTCheckActivatedUserResponse.ActivatedUser> activatedUsers) {
        // This logs the flag from the previous check, because handleActivatedUsers only updates it
        // after this line.
        TZLog.i(logTag, "onCheckActivatedUserResult, isActivatedUser = " + isActivatedUser);
        // Only result type 1 caches the list under this email and continues the flow; any other
        // type stops the flow here.
        if (resultType == 1) {
            ActivationManager.getInstance().putActivatedUsers(email, activatedUsers);
            handleActivatedUsers(activatedUsers);
        }
    }

    public final void checkActivationStatus() {
        // When isLocalNumberMatched reports true for this email, the cached list is used.
        // Otherwise a server check is sent, and its answer arrives in onActivatedUsersLoaded.
        if (ActivationManager.getInstance().isLocalNumberMatched(email)) {
            ArrayList<DTCheckActivatedUserResponse.ActivatedUser> activatedUsers = ActivationManager.getInstance().getActivatedUsers(email);
            handleActivatedUsers(activatedUsers);
        }else{
        ActivationManager.getInstance().checkActivatedUserByEmail(email);
    }
    }

    public final void handleActivatedUsers(ArrayList<DTCheckActivatedUserResponse.ActivatedUser> activatedUsers) {
        // A null or empty list gives false. isSameElraniaId is not reset here, so it keeps the
        // value of an earlier check.
        this.isActivatedUser = (activatedUsers != null && activatedUsers.size() > 0);
        TZLog.i(logTag, "handleEmailActivatedUser, isActivatedUser:" + isActivatedUser);
        String elraniaAccountId = AppInfo.getInstance().getAccountId();
        if (this.isActivatedUser) {
            // Only the first entry decides the branch. A non-zombie user on an app type other than
            // modeNone gets the other-app dialog, and the flow stops without registering.
            if (activatedUsers.get(0).appType != AppConstants.modeNone) {
                if (!activatedUsers.get(0).isZombieUser) {
                    AnalyticsLogger.getInstance().logEventFull("activation_new", "is_active_user", null, 0L);
                    ActivationManager.getInstance().showHaveRegisteredOtherAppDialog(activatedUsers.get(0).appType, 1, false);
                    return;
                }
                AnalyticsLogger.getInstance().logEventFull("activation_new", "is_zombie_user", null, 0L);

                // For a zombie user that is not deactivated, a warning appears whose retry button
                // reruns submitEmail, and that asks for confirmation again. The flow stops without
                // registering.
                if( !activatedUsers.get(0).isUserDeactivated){
                    AnalyticsLogger.getInstance().logEventFull("activation_new", "zombie_user_deactivated_success", null, 0L);
                    CustomDialog.createWithNoteAndTwoButtons(activity, this.activity.getResources()
                            .getString(StringIds.warning), this.activity.getResources().getString(StringIds.logout_fail),
                            null, activity.getResources().getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, activity.getResources().getString(StringIds.dialog_duplicate_country_code_pstn_try), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AnalyticsLogger.getInstance().logEvent("link_email", "link_email_address_continue");
                                    if (NetworkUtil.isNetworkAvailable(LinkEmailAddressActivity.getActivity(LinkEmailAddressActivity.this))) {
                                        callSubmitEmail(LinkEmailAddressActivity.this);
                                    }
                                }
                            });
                    return;
                }else{
                    AnalyticsLogger.getInstance().logEventFull("activation_new", "zombie_user_deactivated_fail", null, 0L);
                }
            }
            // Each pass overwrites the fields, so they end up holding the last entry. For users
            // [A, B], isSameElraniaId compares the account only against B.
            for (DTCheckActivatedUserResponse.ActivatedUser user : activatedUsers) {
                activatedElraniaId = String.valueOf(user.elraniaId);
                activatedDisplayName = user.displayName;
                isSameElraniaId = elraniaAccountId.equals(activatedElraniaId);
                TZLog.i(logTag, "handleEmailActivatedUser, isSameElraniaID:" + isSameElraniaId);
            }
        }
        // The same device-id test as in submitAccessCode chooses the replace path or the later
        // path for registration.
        if (AppInfo.getInstance().getDeviceId() != null && !AppInfo.getInstance().getDeviceId().isEmpty()) {
            ActivationManager.getInstance().registerEmailReplace(email);
        } else {
            ActivationManager.getInstance().registerEmailLater2(email);
        }
    }

    public static void callSubmitEmail(LinkEmailAddressActivity linkEmailAddressActivity) {
        linkEmailAddressActivity.submitEmail();
    }

    public static void callDeleteDigit(LinkEmailAddressActivity linkEmailAddressActivity) {
        linkEmailAddressActivity.deleteLastDigit();
    }

    public static void callCheckActivationStatus(LinkEmailAddressActivity linkEmailAddressActivity) {
        linkEmailAddressActivity.checkActivationStatus();
    }

    public static void callResendAccessCodeRequest(LinkEmailAddressActivity linkEmailAddressActivity){
        linkEmailAddressActivity.resendAccessCodeRequest();
    }

    @Override
    public void onStatusChanged(boolean status) {
    }

    @Override
    public void onPrimaryNumberReplaced(DTReplaceRegisterPrimaryPhoneNumberResponse response) {
    }

    @Override
    public void onActivationFailed(DTRestCallBase resp) {
    }

    @Override
    public void onVerifyFailed(DTRestCallBase errResp) {
    }

    @Override
    public void onRegisterFailed(DTRestCallBase result) {
    }

    /**
     * Error code 0 opens the code panel, except in the dialog flow, where onResume already showed
     * it. Other codes are ignored.
     */
    @Override
    public void onCheckFailed(DTRestCallBase cmd) {
        if (cmd.getErrCode() == 0) {
            if (!isFromDialog) {
                showAccessCodeView(email);
            }
        }
    }

    @Override
    public void onNetworkError(DTRestCallBase result) {
        // Error code 0 is handled as success: the email is marked verified and the success dialog
        // opens. Any other code goes to handleSignupError.
        if (result.getErrCode() == 0) {
            VariousStatusPrefs.setUserVerifyEmail(true);
            showBindSuccessDialog();
        } else {
            handleSignupError(result.getErrCode());
        }
    }

    @Override
    public void onTimer(DTTimer timer) {
        // Ticks 1 to 15 are shown as text. On the 16th, the countdown stops, the resend button
        // appears and the email's state becomes RESEND, about 16 seconds after the start.
        if (timer.equals(resendTimer)) {
            resendCountdown++;
            if (resendCountdown > 15) {
                cancelResendCountdown();
                setResendVisible(false);
                resendLayout.setVisibility(View.VISIBLE);
                activateViewStateMgr.setStateOfPhoneNumber(this.email, ActivateViewStateMgr.ActivateViewState.RESEND);

            } else {
                timeText.setText(String.valueOf(resendCountdown));
            }
        } else if (timer.equals(accessCodeTimer)) {
            reportUsLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void scheduleShowKeyboard() {
        // The 250 ms delay runs through deleteRepeatHandler, so the keyboard is shown on that
        // handler's thread after the email panel has been set up.
        deleteRepeatHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(LinkEmailAddressActivity.this);
            }
        }, 250L);
    }

    @Override
    public void onFacebookActivated(DTActivateFacebookResponse response) {
    }

    public final void showEmailInputView() {
        // The email panel is the first panel pushed, so it stays at the base of panelsById.
        TabSwitcher.inflateIntoGroup(this, IdRes.link_email_input, LayoutRes2.more_myprofile_input_email);
        currentPanel = (LinearLayout) findViewById(IdRes.link_email_input);
        if (null != actionType) {
            if(actionType.equals("recoverPassword") || actionType.equals("activate")){
                currentPanel.setVisibility(View.GONE);
            }
        }

        if (isFromDialog) {
            currentPanel.setVisibility(View.GONE);
        }

        TabSwitcher.pushLayout(panelsById, currentPanel);

        emailInput = (EditText) currentPanel.findViewById(IdRes.et_input_email);
        emailInput.requestFocus();
        emailInput.setFocusableInTouchMode(true);
        // The cursor starts at position 0 and moves to the end only when a prefill is applied
        // below.
        emailInput.setSelection(0);

        backButtonLayout = (LinearLayout) currentPanel.findViewById(IdRes.ll_input_email_back);
        continueLayout = (LinearLayout) currentPanel.findViewById(IdRes.ll_input_email_continue);

        backButtonLayout.setOnClickListener(this);
        continueLayout.setOnClickListener(this);

        // A non-empty value from AppInfo's getPushId is placed in the input, with the cursor at
        // its end.
        if (!AppInfo.getInstance().getPushId().isEmpty()) {
            emailInput.setText(AppInfo.getInstance().getPushId());
            emailInput.setSelection(this.emailInput.length());
        }

        // The keyboard opens by itself only in the plain link flow, where the email panel is
        // visible.
        if ((null == actionType || actionType.isEmpty()) && !isFromDialog) {
            scheduleShowKeyboard();
        }
    }

}
