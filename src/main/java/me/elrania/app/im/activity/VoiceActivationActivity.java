/*
 * Lets the user ask for a voice call and reports back to the caller how far they got. Tapping the
 * call button marks it clicked, dims and disables it, starts a DTTimer countdown, sends the call
 * request through ActivationManager and posts a delayed handler message. Three seconds later that
 * message re-enables the button with new text and a listener that returns the result. Each onTimer
 * callback lowers countDown and refreshes the wait label until it reaches zero, when a
 * confirmation dialog may be shown. Leaving by the back view, the back key or the re-enabled
 * button all go through returnWithResult, which packs clicked and whether the countdown finished
 * into the result intent.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.NetworkUtil;
import app.dialog2.CustomDialog;

import me.elrania.app.im.manager.ActivationManager;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;

public class VoiceActivationActivity extends DTActivity implements View.OnClickListener, DTTimer.OnTimerListener {

    private static final String TAG = "VoiceActivationActivity";
    public RelativeLayout callRequestLayout;
    public TextView callText;
    public LinearLayout voiceBackLayout;
    public TextView hintText;
    public TextView waitTimeText;
    public TextView waitCallText;
    /**
     * Ticks remaining. From 31, the labels show 30 down to 1, and the thirty-first tick ends the
     * countdown.
     */
    public int countDown = 31;
    public DTTimer countDownTimer;
    /**
     * Set once the call button is tapped and returned to the caller as isClickReady.
     */
    public boolean clicked = false;

    public Activity activity;
    public Resources resources;
    public static final String INTENT_PARAM_CALLBACK_TYPE = "operateType";
    /**
     * Read from the launching intent, defaulting to 0. Only the value 1 makes the end of the
     * countdown open the back-confirm dialog.
     */
    public int operateType;

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted with a 3000 ms delay from onClick and removed in onDestroy, so it cannot
                // touch views after the activity is gone.
                case 1:
                    // Re-enable the call button a while after it was pressed
                    callText.setText(getResources().getString(StringIds.enter_access_code));
                    callRequestLayout.setClickable(true);
                    callRequestLayout.getBackground().setAlpha(255);
                    // Replacing the listener means a later tap no longer reaches onClick, so the
                    // call request cannot be sent twice from this screen.
                    callRequestLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VoiceActivationActivity.this.returnWithResult();
                        }
                    });
                    break;
            }
        }
    };

    public final void returnWithResult() {
        Intent intent = new Intent();
        TZLog.i("VoiceActivationActivity", "mCountDownTick = " + countDown);
        intent.putExtra("isClickReady", clicked);
        // True only when onTimer has driven the countdown all the way to 0. A user who leaves
        // mid-countdown gets false even if they tapped the button.
        intent.putExtra("isAfterThirTy", countDown == 0 ? true : false);
        this.setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void requestVoiceCall() {
        TZLog.i(TAG, "voice request server call");
        AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "voice_request_send", null, 0L);
        ActivationManager.getInstance().prepareCallActivation();
    }

    public void startCountDown() {
        stopCountDown();
        countDownTimer = new DTTimer(1000, true, this);
        countDownTimer.start();
    }

    public void stopCountDown() {
        // Hiding the label here makes the wait text disappear both when the countdown finishes
        // and, briefly, when the timer is restarted until the next tick shows it again.
        if (waitTimeText != null) {
            waitTimeText.setVisibility(View.GONE);
        }

        if (countDownTimer != null) {
            countDownTimer.stop();
            countDownTimer = null;
        }
    }

    public void initViews() {
        callRequestLayout = (RelativeLayout) this.findViewById(IdRes.call_request_layout);
        callText = (TextView) this.findViewById(IdRes.call_text);
        voiceBackLayout = (LinearLayout) this.findViewById(IdRes.voice_back);
        hintText = (TextView) this.findViewById(IdRes.hint_text);
        // Underlines the hint so it reads as a tappable link.
        hintText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        waitTimeText = (TextView) this.findViewById(IdRes.wait_time);
        waitCallText = (TextView) this.findViewById(IdRes.wait_call);
        // The wait message embeds the registered phone number, formatted by DtUtil.
        String waitCallWord = getResources().getString(StringIds.retrieve_access_code_text1, DtUtil.getFormatedPhoneNumber(ActivationManager.getInstance().getRegisterPhoneNumber()));
        waitCallText.setText(waitCallWord);
    }

    public void setListeners() {
        voiceBackLayout.setOnClickListener(this);
        callRequestLayout.setOnClickListener(this);
        hintText.setOnClickListener(this);
    }

    public void updateWaitTime(int time) {
        String text = getResources().getString(StringIds.wait_call_time, time);
        // The string resource is parsed as HTML, so markup in it is rendered rather than shown as
        // text.
        waitTimeText.setText(Html.fromHtml(text));
        waitTimeText.setVisibility(View.VISIBLE);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes2.activity_voice_activation_b);
        activity = this;
        resources = this.getResources();
        operateType = getIntent().getIntExtra(INTENT_PARAM_CALLBACK_TYPE, 0);
        this.initViews();
        this.setListeners();
        AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "enter_phonenumberb_activate_ui", null, 0L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeMessages(1);
        this.stopCountDown();
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            returnWithResult();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.voice_back) {
            returnWithResult();
        } else if (id == IdRes.call_request_layout) {
            // This branch runs at most once, because the listener is cleared below and later
            // replaced by the handler's. The countdown is therefore started only once.
            clicked = true;
            startCountDown();
            hintText.setVisibility(View.VISIBLE);
            // An alpha of 160 out of 255 dims the button while it is disabled; the handler
            // restores it to 255.
            callRequestLayout.getBackground().setAlpha(160);
            callRequestLayout.setClickable(false);
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessageDelayed(msg, 3000L);

            callRequestLayout.setOnClickListener(null);
            requestVoiceCall();
        } else if (id == IdRes.hint_text) {
            // Shows a waiting dialog before the error report, which is given this activity to work
            // with.
            showWaitingDialog(StringIds.wait);
            ActivationManager.getInstance().reportActivationError(activity);
        }
    }

    public final void showBackConfirmDialog() {
        CustomDialog.createWithNoteAndTwoButtons(
                activity,
                resources.getString(StringIds.why_back_title),
                resources.getString(StringIds.sign_up_phone_number_why_back),
                null,
                resources.getString(StringIds.back_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                resources.getString(StringIds.activate_now_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Without a network connection the dialog just closes and no registration
                        // is attempted.
                        if (NetworkUtil.isNetworkAvailable(activity)) {
                            ActivationManager.getInstance().registerDevice2();
                        }
                    }
                }
        );
    }

    @Override
    public void onTimer(DTTimer timer) {
        if (countDownTimer != null) {
            countDown--;

            if (countDown == 0) {
                // The dialog appears only for operateType 1. In every case the timer stops and the
                // wait label is hidden.
                if (operateType == 1) {
                    showBackConfirmDialog();
                }
                this.stopCountDown();
            } else {
                updateWaitTime(countDown);
            }
        }
    }
}
