/*
 * Shows a bottom-anchored, full-screen popup offering call options for one phone number, filled in
 * with whatever call and SMS rates can be found. The caller builds it, then calls setupForNumber
 * to query rates and pick one of three layouts (uiType), setClickListeners to wire the buttons,
 * and show to display it. Rates that are not ready yet arrive later: RateManager invokes the two
 * callback classes, which post ProfileHolder or UserProfileHolder on EventBus, and the subscriber
 * methods update the views on the main thread. A receiver for the login-success broadcast repeats
 * the queries once login completes. close dismisses the window and undoes the EventBus, callback
 * and receiver registrations.
 */
package me.elrania.app.im.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.OnPermissionCallback;

import app.call.CallRateInfo;
import app.call.RateManager;
import app.data.setting.ProfileHolder;
import app.data.setting.UserProfileHolder;
import app.dialog2.DialogActionListener;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.settings.AppConstants;
import app.util.BroadcastActions;
import app.util.CallRatesUtil;
import app.util.DebugLogger;
import app.util.FilePathUtil;
import app.util.SmsUtil;
import app.util.VariousStatusPrefs;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import me.elrania.app.im.call.CallUtil;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;

public class CreditCallPopupWindow {
    private static final String TAG = "CreditCallPopupWindow";
    /**
     * Layout selector: 2 is the callback-only layout, 1 is call plus SMS, 0 is call plus invite.
     * It is chosen in setupForNumber and read by setSmsRate and by the regular button's click
     * handler.
     */
    public int uiType = 0;
    public Activity activity;
    
    public String phoneNumber;

    public PopupWindow popupWindow;
    public Button freeCallButton;
    public Button cheapCallButton;
    public Button regularCallButton;
    public Button cancelButton;
    public TextView headText;
    public TextView tipText;
    
    public TextView tipStar;
    public View connFeeContainer;
    public LinearLayout connFeeLayout;
    public TextView connFeeText;
    public TextView connFeeStar;
    public TextView premiumCallText;
    public LinearLayout tipThreeLayout;

    /**
     * Set from the cbOnly argument of setupForNumber; when true the popup uses layout 2 whatever
     * rates were found.
     */
    public boolean callbackOnly;   
    /**
     * Becomes true only when setupForNumber got both a call rate and a primary SMS rate back at
     * once; the login receiver uses its own copy to skip re-querying.
     */
    public boolean rateReady = false;
    
    public BroadcastReceiver receiver;
    public CallRateCallback callRateListener = new CallRateCallback();
    public SmsRateCallback smsRateListener = new SmsRateCallback();
    
    
    /**
     * Registers with EventBus right away, so a popup that is built but never closed stays
     * subscribed until close or unregisterAll runs.
     */
    public CreditCallPopupWindow(Activity activity) {
        this.activity = activity;
        inflateViews(activity);
        EventBus.getDefault().register(this);
        TZLog.d(TAG, "register event bus ");
    }

    /**
     * Creates and registers the receiver at most once; while receiver is non-null, further calls
     * do nothing. The receiver gets copies of phoneNumber and rateReady as they are at this
     * moment, so this must run after setupForNumber has set them, and later changes to the outer
     * fields do not reach it.
     */
    public final void registerLoginReceiver() {
        if (receiver == null) {
            receiver = new BroadcastReceiverForCreditPopWindow(callRateListener, smsRateListener, phoneNumber, rateReady);
            TZLog.d(TAG, "register receiver");
            DTApplication.getInstance().registerReceiver(receiver, new IntentFilter(BroadcastActions.APP_LOGIN_SUCCESS));
        }       
    }

    /**
     * Static, so it holds no reference to the popup; its results reach the popup only through the
     * two callbacks, which post on EventBus.
     */
    public static class BroadcastReceiverForCreditPopWindow extends BroadcastReceiver {
        public boolean rateReady;
        public String phoneNumber;
        public CallRateCallback callRateListener;
        public SmsRateCallback smsRateListener;
        
        public BroadcastReceiverForCreditPopWindow(CallRateCallback callRateListener, SmsRateCallback smsRateListener, String phoneNumber, boolean rateReady) {
            super();
            this.rateReady = rateReady;
            this.phoneNumber = phoneNumber;
            this.callRateListener = callRateListener;
            this.smsRateListener = smsRateListener;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadcastActions.APP_LOGIN_SUCCESS.equals(action)) {
                 TZLog.d(TAG, "receive app login success broadcast call rate ready = " + rateReady);
                 // Both rates were already available when setupForNumber ran, so nothing is
                 // queried again.
                 if (rateReady) {
                     return;
                 }
                 int callType = CallUtil.getCallType();
                 // Call type 2 is the callback type; the callback flag is set on the listener
                 // before the callback-rate query, matching what setupForNumber does.
                 boolean queryCallbackRate = (callType == 2)? true: false;
                 CallRateInfo callRateInfo;
                 if (queryCallbackRate) {
                     callRateListener.setCallbackFlag(true);
                     callRateInfo = RateManager.getInstance().queryCallbackCallRateWithCallback(phoneNumber, callRateListener);
                 } else {
                     callRateInfo = RateManager.getInstance().queryCallRateByNumberWithCallback(phoneNumber, callRateListener);
                 }
                 CallRateInfo primarySmsRateInfo = RateManager.getInstance().getPrimarySmsRate(phoneNumber);
                 // An SMS rate is requested only when none is available yet and the call rate came
                 // back at once; if the call rate is still pending, no SMS query is made here.
                 if (primarySmsRateInfo == null && callRateInfo != null) {
                     RateManager.getInstance().querySmsRateForPrimaryNumber(phoneNumber, smsRateListener);
                 }
            }
        }
    }
    
    /**
     * Inflates the layout, keeps references to its views and builds the PopupWindow around it. It
     * runs once from the constructor, so every view field used later is set before setupForNumber
     * touches it.
     */
    public final void inflateViews(Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater .inflate(LayoutRes2.keypad_call_popup_window, null);        
        
        freeCallButton = (Button) view .findViewById(IdRes.btn_free_call);
        freeCallButton.setText(activity.getString(StringIds.keypad_elrania_number_call_btn_free));
        cheapCallButton = (Button) view .findViewById(IdRes.btn_cheap_call);
        regularCallButton = (Button) view .findViewById(IdRes.btn_regular_call);        
        cancelButton = (Button) view .findViewById(IdRes.btn_cancel_call);
        headText = (TextView) view .findViewById(IdRes.tv_text_head);
        // tip2
        tipStar = (TextView) view .findViewById(IdRes.tv_tip2_star);
        tipText = (TextView) view .findViewById(IdRes.tv_tip2);
        // connection Fee        
        connFeeContainer = view .findViewById(IdRes.tv_conn_fee_layout);
        // no premium call button
        premiumCallText = (TextView) view .findViewById(IdRes.tv_premium_call);
        premiumCallText.setVisibility(View.GONE);
        
        // connFeeStar and connFeeText are looked up only when the connection fee is shown and stay
        // null otherwise, which is why setCheapCallRate checks connFeeText for null.
        if (AppConstants.showConnectionFee) {
            connFeeContainer.setVisibility(View.VISIBLE);
            connFeeStar = (TextView) view.findViewById(IdRes.tv_conn_fee_star);
            connFeeText = (TextView) view .findViewById(IdRes.tv_conn_fee);
        } else {
            connFeeContainer.setVisibility(View.GONE);
        }

        tipThreeLayout = (LinearLayout) view .findViewById(IdRes.rl_tip3);
        tipThreeLayout.setVisibility(View.VISIBLE);         
        connFeeLayout = (LinearLayout) view.findViewById(IdRes.rl_conn_fee_layout);
        
        // On a device reported as "Pad" the regular button starts hidden, but setupForNumber sets
        // its visibility again for layouts 1 and 0.
        if(FilePathUtil.getDeviceType(activity).equals("Pad")) {
            regularCallButton.setVisibility(View.GONE);
        } else {
            regularCallButton.setVisibility(View.VISIBLE);
        }
        
        // Initial label from the current call type; setCheapCallRate sets the same text again once
        // a rate is known.
        cheapCallButton.setText(getCallTypeDescription());
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(DrawableRes.mm_trans));

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // The back key closes the popup on key-down; returning false leaves the event unconsumed,
        // so other handlers still see it.
        view.setOnKeyListener(new View.OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    close();
                }
                return false;
            }
        });        
    }
    
    /**
     * Dismisses the window only while the activity is still alive, but always detaches both rate
     * callbacks, EventBus and the receiver, so no later rate result reaches this object. Each step
     * is guarded, so a second call does nothing more.
     */
    public void close() {
        if (this.activity != null && !this.activity.isFinishing()) {
            popupWindow.dismiss();
        }
        RateManager.getInstance().removeCallback(callRateListener);
        RateManager.getInstance().removeCallback(smsRateListener);
        if (EventBus.getDefault().isRegistered(this)) {
            TZLog.d(TAG, "unregister event bus ");
            EventBus.getDefault().unregister(this);
        }
        if (receiver != null) {
            DTApplication.getInstance().unregisterReceiver(receiver);
            receiver = null;
        }
    }
    
    /**
     * Maps call type 1 to the local-call label, 2 to the callback label and 0 to the IP-call
     * label; any other value keeps the IP-call label set first.
     */
    public final String getCallTypeDescription() {
        String callTypeDescription = this.activity.getResources().getString(StringIds.keypad_ip_call);
        int callType = CallUtil.getCallType();
        if (callType == 1) {
            callTypeDescription = this.activity.getResources().getString(StringIds.keypad_localcall);
        } else if (callType == 2) {
            callTypeDescription = this.activity.getResources().getString(StringIds.keypad_callback);
        } else if (callType == 0) {
            callTypeDescription = this.activity.getResources().getString(StringIds.keypad_ip_call);
        } 
        TZLog.d(TAG, "getCallTypeDescription callType = " + callTypeDescription);
        return callTypeDescription;
    }
    
    /**
     * Order matters: phoneNumber is stored first because the queries and the receiver use it, the
     * rates decide uiType before any view changes, and registerLoginReceiver runs last so the
     * receiver gets the final rateReady.
     */
    public void setupForNumber(boolean cbOnly, String number) {
        DebugLogger.logObject(" phone number should not be null", number);
        phoneNumber = number;
        callbackOnly = cbOnly;
        CallRateInfo callRateInfo = null;
        CallRateInfo smsRateInfo = null;
        int callType = CallUtil.getCallType();
        boolean queryCallbackRate = (callType == 2)? true: false;       
        
        // A null result means no rate is available yet; the listener passed in is the path by
        // which a later result arrives, through onEventMainThread(ProfileHolder).
        if (queryCallbackRate) {
            callRateListener.setCallbackFlag(true);
            callRateInfo = RateManager.getInstance().queryCallbackCallRateWithCallback(phoneNumber, callRateListener);
        } else {
            callRateInfo = RateManager.getInstance().queryCallRateByNumberWithCallback(phoneNumber, callRateListener);
        }
             
        smsRateInfo = RateManager.getInstance().getPrimarySmsRate(phoneNumber);
        
        if (callRateInfo != null && smsRateInfo != null) {
            rateReady = true;
        }
        
        // Only the SMS rate is missing here, so it is requested for the primary number; its result
        // comes back through smsRateListener and onEventMainThread(UserProfileHolder).
        if (smsRateInfo == null && callRateInfo != null) {
            RateManager.getInstance().querySmsRateForPrimaryNumber(phoneNumber, smsRateListener);
        }
        
        // Example: with callbackOnly false, a call rate found and an SMS rate of 3.5, uiType is 1;
        // an SMS rate of 12, or no SMS rate yet, gives uiType 0. The value chosen here is not
        // recomputed when rates arrive later.
        if (callbackOnly) {
            uiType = 2;
        } else if(callRateInfo != null && smsRateInfo != null && Float.compare(smsRateInfo.getSmsRate(), 10f) < 0 ){
            uiType = 1;
        } else {
            uiType = 0;
        }
        TZLog.d(TAG, "initViewCanSendSms uiType = " + uiType);
        
        // Layout 2 shows the free-call button and the head text, and hides the regular button, the
        // connection-fee row and the third tip.
        if (uiType == 2) {
            if (queryCallbackRate) {
                headText.setText(activity.getString(StringIds.keypad_elrania_number_callback_call_content));
            } else {
                headText.setText(activity.getString(StringIds.keypad_elrania_number_call_content));
            }
            
            freeCallButton.setVisibility(View.VISIBLE);
            regularCallButton.setVisibility(View.GONE);
            headText.setVisibility(View.VISIBLE);
            connFeeLayout.setVisibility(View.GONE);
            tipThreeLayout.setVisibility(View.GONE);
            setCheapCallRate(callRateInfo, number);
        } else if (uiType == 1) {        
            headText.setVisibility(View.GONE);
            freeCallButton.setVisibility(View.GONE);
            regularCallButton.setVisibility(View.VISIBLE);
            regularCallButton.setText(DTApplication.getInstance().getString(StringIds.keypad_cheap_call_btn_send_sms));
            connFeeLayout.setVisibility(View.VISIBLE);
            setCheapCallRate(callRateInfo, number);
            setSmsRate(smsRateInfo);
            tipThreeLayout.setVisibility(View.GONE);
        } else if (uiType == 0) {            
            freeCallButton.setVisibility(View.GONE);
            headText.setVisibility(View.VISIBLE);
            if (queryCallbackRate) {
                headText.setText(activity.getString(StringIds.keypad_callback_call_content));
            } else {
                headText.setText(activity.getString(StringIds.keypad_cheap_call_content));
            }
            // The premium-call text appears only for non-callback calls when the standard-quality
            // preference is off.
            if (!queryCallbackRate && !VariousStatusPrefs.isStandardCallQualityButtonStatus()) {
                premiumCallText.setVisibility(View.VISIBLE);
            }
            else {
                premiumCallText.setVisibility(View.GONE);
            }
            regularCallButton.setVisibility(View.VISIBLE);
            regularCallButton.setText(DTApplication.getInstance().getString(StringIds.keypad_cheap_call_btn_invite_sms));           
            setCheapCallRate(callRateInfo, number);
            connFeeLayout.setVisibility(View.GONE);
            tipThreeLayout.setVisibility(View.GONE);
        }
        
        registerLoginReceiver();
    }
    
    /**
     * Sets the cheap-call button label and, when connFeeText exists, the connection-fee tip from
     * rateInfo. In both branches connFeeContainer ends up hidden. With a null rate only that
     * hiding happens, so labels from earlier calls stay in place.
     */
    public final void setCheapCallRate(CallRateInfo rateInfo, String phoneNumber) {
        TZLog.d(TAG, "setCheapCallRate uiType = " + uiType);
        if (rateInfo != null) {
            String callTypeDescription = getCallTypeDescription();
            String rate = CallRatesUtil.formatUnits(rateInfo.getRate());
            DtUtil.getCountryCodeByPhoneNumber(phoneNumber);
            
            connFeeContainer.setVisibility(View.GONE);
            
            cheapCallButton.setText(callTypeDescription);
            if (connFeeText != null) {
                String connectFee = CallRatesUtil.formatUnits(rateInfo.getConnectFee());
                String tip = this.activity.getString(StringIds.keypad_elrania_number_call_btn_tip1, connectFee);
                connFeeText.setText(tip);
                connFeeStar.setText("*");
            }
        } else {
            connFeeContainer.setVisibility(View.GONE);
        }
    }
    
    /**
     * Each handler calls close after acting, so the popup is dismissed and detached whichever
     * button is tapped.
     */
    public void setClickListeners(final DialogActionListener listener) {
        freeCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close() runs right after the request is issued and does not wait for the OnPermissionCallback
                // callback. listener.onQuaternaryAction is reached only through that callback's b
                // method.
                requestRecordAudio();
                close();
            }

            public final void requestRecordAudio() {
                // Asks for RECORD_AUDIO through XXPermissions on the popup's activity; a denial
                // falls through to the interface's default onDenied, so no listener method runs.
                XXPermissions permissionRequest = XXPermissions.with(getActivity(CreditCallPopupWindow.this));
                permissionRequest.permission("android.permission.RECORD_AUDIO");
                permissionRequest.request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean always) {
                        listener.onQuaternaryAction();
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean always) {
                        OnPermissionCallback.super.onDenied(permissions, always);
                    }
                });
            }
        });

        cheapCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the free-call button, except that a granted permission leads to
                // onTertiaryAction.
                requestRecordAudio();
                close();
            }

            public final void requestRecordAudio() {
                XXPermissions permissionRequest = XXPermissions.with(getActivity(CreditCallPopupWindow.this));
                permissionRequest.permission("android.permission.RECORD_AUDIO");
                permissionRequest.request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean always) {
                        listener.onTertiaryAction();
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean always) {
                        OnPermissionCallback.super.onDenied(permissions, always);
                    }
                });
            }
        });

        regularCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In layout 0 the button sends an invite SMS directly through SmsUtil; in layouts
                // 1 and 2 it reports onSecondaryAction to the listener.
                if (getUiType(CreditCallPopupWindow.this) == 0) {
                    SmsUtil.sendInviteSmsIntent(getActivity(CreditCallPopupWindow.this), getPhoneNumber(CreditCallPopupWindow.this), false);
                } else {
                    listener.onSecondaryAction();
                }
                close();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is told before the popup closes.
                listener.onPrimaryAction();
                close();
            }
        });
    }
    
    /**
     * Writes the SMS-rate tip and marks the regular button, but only for a non-null rate while
     * uiType is 1.
     */
    public final void setSmsRate(CallRateInfo smsRate) {
        
        if (smsRate == null) {
            TZLog.d(TAG, "setSmsRate rate is null");
            return;
        }
        
        if (uiType != 1) {
            TZLog.d(TAG, "setSmsRate ui type is not call sms");
            return;
        }
        
        TZLog.d(TAG, "setSmsRate smsRate = " + smsRate.getSmsRate());
        // Accepts rates above 0.00001 and below 10: a rate of 3.5 shows the tip, while 0 or 12
        // clears the star and the tip text.
        if (smsRate != null 
                && Float.compare(smsRate.getSmsRate(), 0.00001f) > 0 
                && Float.compare(smsRate.getSmsRate(), 10f) < 0 ) {
            TZLog.d(TAG, "set sms rate ui state");
            String smsRateValue = CallRatesUtil.formatUnits(smsRate.getSmsRate());
            
            // When the connection fee is shown its note uses a single star, so the SMS note and
            // the button use two; otherwise they use one.
            if(AppConstants.showConnectionFee) {
                tipStar.setText("**");
                regularCallButton.setText(DTApplication.getInstance().getString(StringIds.keypad_cheap_call_btn_send_sms) +" **");
            }
            else {
                tipStar.setText("*");
                regularCallButton.setText(DTApplication.getInstance().getString(StringIds.keypad_cheap_call_btn_send_sms) +" *");
            }
            
            tipText.setText(activity.getString(StringIds.sms_rate_contact_info, smsRateValue));
        } else {
            tipStar.setText("");
            tipText.setText("");
        }        
    }
    
    /**
     * Re-registers with EventBus when needed, since close unregisters it; the login receiver is
     * not re-created here, only by setupForNumber.
     */
    public void show(View parentView) {
        if (!EventBus.getDefault().isRegistered(this)) {
            TZLog.d(TAG, "register event bus ");
            EventBus.getDefault().register(this);
        }        
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }
    
    /**
     * Same EventBus and receiver cleanup as close, but without dismissing the window or removing
     * the RateManager callbacks.
     */
    public void unregisterAll() {
        if (EventBus.getDefault().isRegistered(this)) {
            TZLog.d(TAG, "unregister event bus ");
            EventBus.getDefault().unregister(this);
        }
        if (receiver != null) {
            DTApplication.getInstance().unregisterReceiver(receiver);
            receiver = null;
        }
    }
    
    /**
     * Receives every ProfileHolder posted on EventBus; the event carries no phone number, so the
     * views are updated with whatever rate it holds. The call-rate result also goes to setSmsRate,
     * which reads its SMS rate and acts only in layout 1.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProfileHolder cr) {
        TZLog.d(TAG, "onComplete call rate of phone number " + phoneNumber);
        CallRateInfo info = cr.getProfile();
        setCheapCallRate(info, phoneNumber);
        setSmsRate(info);
    }
    
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserProfileHolder sr) {
        CallRateInfo info = sr.getProfile();
        TZLog.d(TAG, "onComplete sms rate of phone number " + phoneNumber + " sma rate = " + info.getRate());
        setSmsRate(info);
    }
    
    /**
     * Turns a RateManager result into a ProfileHolder event; because the subscriber uses
     * ThreadMode.MAIN, the views are updated on the main thread whichever thread RateManager calls
     * back on.
     */
    public static class CallRateCallback extends RateManager.RateQueryCallback {
        
        public CallRateCallback() {
        }
        
        @Override
        public void onRateResult(CallRateInfo info) {
            ProfileHolder h = new ProfileHolder();
            h.setProfile(info);
            EventBus.getDefault().post(h);
        }

    }
    
    /**
     * Works like CallRateCallback but posts UserProfileHolder, which routes the result to the
     * SMS-rate subscriber instead.
     */
    public static class SmsRateCallback extends RateManager.RateQueryCallback {
        
        public SmsRateCallback() {
        }
        
        @Override
        public void onRateResult(CallRateInfo info) {
            UserProfileHolder h = new UserProfileHolder();
            h.setProfile(info);
            EventBus.getDefault().post(h);
        }

    }

    /**
     * Static getters the click handlers use to read the popup's activity, layout and number.
     */
    public static Activity getActivity(CreditCallPopupWindow creditCallPopupWindow) {
        return creditCallPopupWindow.activity;
    }

    public static int getUiType(CreditCallPopupWindow creditCallPopupWindow) {
        return creditCallPopupWindow.uiType;
    }

    public static String getPhoneNumber(CreditCallPopupWindow creditCallPopupWindow) {
        return creditCallPopupWindow.phoneNumber;
    }
}
