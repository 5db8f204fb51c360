/*
 * Modal check-in dialog that shows a native ad beside a visible countdown and closes itself when
 * the count reaches zero. onCreate inflates the layout, reads the start value, binds the views,
 * starts a DTTimer whose ticks call onTimer, and asks AdLoader to fill adContainer. show sets
 * adShown, and dismiss acts only once that flag is set. The timer, the close views and the ad
 * callbacks all go through that same guarded dismiss. Subclasses can change the length and react
 * to view readiness or to the finish through the empty hooks.
 */
package app.dialog2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DTTimer;
import ads.loader.AdLoader;
import ads.nativead.AdCallback;
import ads.nativead.AdItem;
import ads.nativead.model.AdInfo;
import app.resources.AppResources;

public class CheckinAdDialog extends BaseDialog implements View.OnClickListener, DTTimer.OnTimerListener{
	public TextView loadTimeText;
	public TextView messageText;
	public DTTimer countdownTimer;
	public Context context;
    public  RelativeLayout adContainer;
	public String message;
	/**
	 * Seconds remaining. onCreate overwrites it with getCountdownSeconds, and each tick lowers it
	 * by one.
	 */
	public int countdownSeconds = 8; // 8 seconds
	public int elapsedSeconds = 0;	
	/**
	 * Set by show and cleared by dismiss; dismiss does nothing while it is false.
	 */
	public boolean adShown = false;
	public int adPosition;
	
    public CheckinAdDialog(Context context, int theme,int pos,String messages) {
        super(context, theme);
        adPosition = pos;
        message = messages;
        this.context = context;
    }
    
    @Override
    public void dismiss() {
        DTActivity mainActivity = DTApplication.getInstance().getDtActivity();
        // All three conditions must hold. A dismiss before show, after an earlier dismiss, or with
        // no main activity leaves the dialog as it is. Exceptions thrown by the platform dismiss
        // are swallowed.
        if (this.isShowing() && mainActivity != null && adShown) {
        	stopCountdown();
        	try {
        		super.dismiss();
        	} catch (Exception e) {
        		
        	}
            adShown = false;
        }
    }
    
    public final void startCountdown() {
    	// Stops any running timer first, so repeated calls never leave two timers ticking.
    	stopCountdown();
    	countdownTimer = new DTTimer(1000, true, this);
    	countdownTimer.start();
    }
    
    @Override
    public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == AppResources.IdRes.rl_close) {
			this.dismiss();
			return;
		} 

		if (viewId == AppResources.IdRes.btn_close_dialog) {
			this.dismiss();
			return;
		} 

    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutRes2.activity_checkin_ad_dialog);
        // Read before initViews so the first label already shows the starting value, e.g. "8s".
        countdownSeconds = getCountdownSeconds();
        initViews();
		startCountdown();
		setCanceledOnTouchOutside(false);
		// loadAd casts context to Activity, so this dialog must be constructed with an Activity.
		loadAd();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and never closes the dialog; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
    }
    
    public void onTimer(DTTimer timer) {
    	String logText = "initAd3 " + Thread.currentThread().getName();
    	 // Ticks that arrive after stopCountdown has nulled the timer are ignored. Starting from
    	 // 8, ticks one to seven show "7s" down to "1s". The eighth tick reaches 0, stops the
    	 // timer, runs the finish hook and dismisses the dialog if it is showing.
    	 if (countdownTimer != null) {
    		 countdownSeconds--;
    		 if (countdownSeconds == 0) {
    			 stopCountdown();
    			 onCountdownFinished();
    			 DTActivity mainActivity = DTApplication.getInstance().getDtActivity();
    			 if (mainActivity != null && this.isShowing() && adShown) {
    				 this.dismiss();
    			 }
    		 } else {
    			 updateCountdownText(countdownSeconds);
    		 }
			 elapsedSeconds++;

    	 }
    }
    
    public void stopCountdown() {
		if (countdownTimer != null) {
			countdownTimer.stop();
			countdownTimer = null;
		}
    }
    
    @Override
    public void show() {
    	super.show();
    	adShown = true;
    }
  
	public void loadAd(){	
		String logText = "initAd1 " + Thread.currentThread().getName();
        AdLoader adLoader = new AdLoader();
        adLoader.loadAd((Activity) context, adPosition, 1, new AdCallback() {

            @Override
            public void onAdLoaded(AdItem item) {

            }

            @Override
            public void onAdClicked(AdInfo adInfo) {
                String logText = "initAd2 " + Thread.currentThread().getName();
                
            }

            @Override
            public void onAdViewBound(AdInfo adInfo, View adView) {
                String logText = "onLoadSuccess " + adInfo.getAdType();
                // Replaces whatever the container held with the bound ad view and makes the
                // container visible.
                adContainer.removeAllViews();
                adContainer.addView(adView);
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdEvent(int eventType, AdInfo adInfo) {

            }

            @Override
            public void onAdStatusChanged(int type, AdInfo adInfo) {
                String logText = "checkin dialog  clicked  adType" + type;
                // Any ad status change closes the dialog while it is showing, through the guarded
                // dismiss.
                if (CheckinAdDialog.this.isShowing()) {
                    CheckinAdDialog.this.dismiss();
                }
            }

            @Override
            public void onAdClosed(AdItem item) {

            }
        });


	}
	
    public final void initViews() {
    	loadTimeText = (TextView)findViewById(AppResources.IdRes.load_time);
    	messageText = (TextView)findViewById(AppResources.IdRes.checkin_message_conditions);
    	adContainer = (RelativeLayout)findViewById(AppResources.IdRes.rl_ad_layout);
		// A null or empty message keeps the layout's default text.
		if(message!=null&&!"".equals(message)) {
			messageText.setText(message);
		}
    	onViewsReady();
    	updateCountdownText(countdownSeconds);
    }

    /**
     * Start value for the countdown, read in onCreate; a subclass overrides it to change the
     * length.
     */
    public int getCountdownSeconds() {
    	return 8;
    }
    
    public void onViewsReady() {

    }

    public void onCountdownFinished() {

    }

    public void updateCountdownText(int seconds) {
    	String text = String.format("%ds", new Object[]{seconds});
    	loadTimeText.setText(text);
    }
    
}
