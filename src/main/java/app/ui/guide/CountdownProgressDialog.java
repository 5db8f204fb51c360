/*
 * Shows a non-cancelable progress dialog with a spinning icon, a message and an optional seconds
 * countdown. Callers arm the countdown with setCountdown before the dialog is created. onCreate
 * then shows the starting value and starts a DTTimer, and each onTimer callback lowers secondsLeft
 * and redraws timeView until it reaches zero. The view fields are filled only in onCreate, so
 * setMessage and showSeconds have no visible effect before then. dismiss and cancel clear the
 * countdown and release the timer.
 */
package app.ui.guide;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.AppResources;

import me.elrania.app.im.util.DTTimer;

public class CountdownProgressDialog extends Dialog implements DTTimer.OnTimerListener {    
    public DTTimer timer;
    public int secondsLeft;
    public String message;
    public TextView messageView;
    public ImageView imageView;
    public int iconResId;
    public boolean countdownActive = false;

    public TextView timeView;

    public CountdownProgressDialog(Context context) {
        super(context, AppResources.StyleRes.dialog);
    }

    public CountdownProgressDialog(Context context, String message) {
        super(context, AppResources.StyleRes.dialog);
        this.message = message;
    }
    
    public void startCountdown(){
        // Stopping first means a second call replaces the running timer rather than leaving an
        // extra one whose onTimer callbacks would also decrement secondsLeft.
        stopTimer();
        timer = new DTTimer(1000, true, this);
        timer.startTimer();
    }
    

    public void stopTimer(){
        if(timer != null){
            timer.stopTimer();
            // Nulling the field is what makes onTimer ignore callbacks that arrive after stopping.
            timer = null;
        }
    }

    public void setCountdown(int seconds) {
        countdownActive = true;
        secondsLeft = seconds;
    }

    @Override
    public void cancel() {
        super.cancel();
        countdownActive = false;
        stopTimer();
    }

    /**
     * Only the view is updated and the message field is left as it was, so a call made before
     * onCreate is lost.
     */
    public void setMessage(String message) {
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        countdownActive = false;
        stopTimer();
    }

    public void showSeconds(int seconds){
        if(timeView != null){
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(String.valueOf(seconds));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutRes2.layout_custom_progress_dialog);

        messageView = (TextView) findViewById(AppResources.IdRes.custom_progress_display);
        imageView = (ImageView) findViewById(AppResources.IdRes.custom_progress_imageview);
        timeView = (TextView) findViewById(AppResources.IdRes.time_text);

        if (message != null) {
            messageView.setText(message);
        }
        if (iconResId != 0) {
            imageView.setBackgroundResource(iconResId);
        }
        setTitle(null);
        setCancelable(false);
        setOnCancelListener(null);

        if (countdownActive) {
            showSeconds(secondsLeft);
            startCountdown();
        }
    }

    @Override
    public void onTimer(DTTimer dtTimer) {
        if(timer != null){
            // Example: setCountdown(3) shows 3 in onCreate; the next callbacks show 2, then 1, and
            // the third reaches 0 and stops the timer without redrawing, so 1 stays on screen.
            secondsLeft--;
            if(secondsLeft == 0){
                stopTimer();
            }else{
                showSeconds(secondsLeft);
            }
        }
    }

    @Override
    public void show() {
        super.show();
        
        // The icon is animated here, after super.show(), because imageView is assigned only in
        // onCreate, which the first show triggers; it turns around its centre once every 2000 ms
        // and repeats without end.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 359f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lirInterpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(lirInterpolator);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setDuration(2000);     
        imageView.setAnimation(rotateAnimation);
        imageView.startAnimation(rotateAnimation); 
    }
}
