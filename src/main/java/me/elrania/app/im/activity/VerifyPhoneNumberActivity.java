/*
 * Shows a waiting screen with a spinning icon and a seconds countdown, then sends an SMS request
 * when the countdown runs out. onCreate builds the views, starts a DTTimer, subscribes to the
 * event bus and remembers the application's current DTActivity. Each onTimer callback lowers
 * countDown and redraws the label. onDestroy stops the timer, unsubscribes and puts the remembered
 * activity back. An ActivityFinishEvent posted from elsewhere closes the screen early, and the
 * back key is swallowed so the user cannot leave by hand.
 */
package me.elrania.app.im.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import im.app.shared.base.events.ActivityFinishEvent;
import app.resources.IdRes;
import app.resources.LayoutRes2;

import me.elrania.app.im.manager.ActivationManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DTTimer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VerifyPhoneNumberActivity extends DTActivity implements View.OnClickListener, DTTimer.OnTimerListener {
    public TextView waitTimeText;
    /**
     * Ticks remaining. Starting at 16, the labels shown run from 15s down to 1s, and the sixteenth
     * tick triggers the timeout.
     */
    public int countDown = 16;
    /**
     * Captured in onCreate and restored into DTApplication in onDestroy, so the application's
     * current-activity slot goes back to whatever held it before this screen opened.
     */
    public DTActivity previousActivity;
    public RelativeLayout callRequestLayout;
    public DTTimer countDownTimer;
    public ImageView progressIcon;
    public View waitProgressLayout;

    public VerifyPhoneNumberActivity() {
    }

    @Override
    public void onClick(View view) {
    }

    public void startCountDown() {
        // Stopping first keeps a repeated call from leaving an earlier timer running alongside the
        // new one.
        stopCountDown();
        this.countDownTimer = new DTTimer(1000L, true, this);
        countDownTimer.start();
    }

    public void stopCountDown() {
        if (this.countDownTimer != null) {
            this.countDownTimer.stop();
            // Clearing the field is what makes onTimer ignore any callback that arrives after the
            // stop.
            this.countDownTimer = null;
        }
    }

    public void initViews() {
        callRequestLayout = (RelativeLayout) this.findViewById(IdRes.call_request_layout);
        waitTimeText = (TextView) this.findViewById(IdRes.wait_time);
        progressIcon = (ImageView) this.findViewById(IdRes.iv_progress);
        waitProgressLayout = this.findViewById(IdRes.rl_wait_progress);
    }

    public void setListeners() {
        callRequestLayout.setOnClickListener(this);
    }

    public void showWaitTime(int time) {
        String strWaitTime = String.format("%ds", time);
        waitTimeText.setText(strWaitTime);
        waitTimeText.setVisibility(View.VISIBLE);
        waitProgressLayout.setVisibility(View.VISIBLE);
        // The animation is started only on the first tick; later ticks just update the text, so
        // the spin is not restarted on every tick.
        if (progressIcon.getAnimation() == null) {
            RotateAnimation rotateAnimation = new RotateAnimation(0f, 358f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // -1 is Animation.INFINITE, so the spin repeats for as long as the animation stays on
            // the view, each turn taking 1000 ms at a constant rate.
            rotateAnimation.setRepeatCount(-1);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            progressIcon.startAnimation(rotateAnimation);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes2.activity_voice_activation_a);
        this.initViews();
        this.setListeners();
        this.startCountDown();
        // Registered here and unregistered in onDestroy; the two calls must stay paired or
        // EventBus keeps a reference to a finished activity.
        EventBus.getDefault().register(this);
        previousActivity = DTApplication.getInstance().getDtActivity();
        AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "enter_phonenumbera_activate_ui", null, 0L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.stopCountDown();
        EventBus.getDefault().unregister(this);
        DTApplication.getInstance().setDtActivity(previousActivity);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ActivityFinishEvent activityFinishEvent) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the screen closes only when the countdown
            // ends or an ActivityFinishEvent arrives.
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
    public void onTimer(DTTimer timer) {
        if (countDownTimer != null) {
            countDown--;

            // Example: from 16, the call that brings countDown to 0 stops the timer, sends the SMS
            // request and finishes. The return skips showWaitTime, so "0s" is never drawn.
            if (countDown == 0) {
                this.stopCountDown();
                ActivationManager.getInstance().sendSmsRequest();
                finish();
                AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "phonenumbera_ui_waiting_timeout", null, 0L);
                return;
            }
            this.showWaitTime(countDown);
        }
    }
}
