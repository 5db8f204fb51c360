/*
 * Drives the full-screen call UI for one call, found by a call id taken from the launching intent
 * and looked up through CallManager when needed rather than held as an object. Lifecycle methods
 * find views, register broadcast receivers and the proximity sensor, and tie the activity to the
 * call as its event listener. Call events and user clicks funnel into setCallType, which reshapes
 * the bottom bar, the control panel and button enablement for the current screen state. Many view
 * fields stay null until their layout is found or inflated, so most helpers null-check them first.
 * A main-thread Handler carries quality refreshes and recording start and stop signals back to the
 * UI.
 */
package me.elrania.app.im.activity;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.OnPermissionCallback;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import i.a.a.a.sms.SmsManager;
import i.a.a.a.sms.SmsUtil;
import app.ui.adapter.RouteInfoAdapter;
import app.group.GroupUtils;
import app.call.recording.RecordingDialogs;
import app.call.recording.CallRecordingController;
import app.call.CallEventListener;
import app.call.CallManager;
import app.call.PstnCall;
import app.call.PstnCallInfo;
import app.call.PstnCallManager;
import app.call.ServerAddress;
import app.call.quality.CallQualityStatisticMgr;
import app.core.NotificationSettings;
import app.core.AppInfo;
import app.core.ChatManager;
import app.core.UnknownUserManager;
import app.core.ContactDataMgr;
import app.core.UnreadManager;
import app.core.ContactUtil;
import app.followlist.FollowListManager;
import app.analytics.AnalyticsLogger;
import app.util.DtmfPlayer;
import app.util.MessageTools;
import app.util.ElapsedTimer;
import app.util.BroadcastActions;
import app.util.LocalInfoPrefs;
import app.util.AudioPlayerManager;
import app.util.AudioUtility;
import app.util.DebugLogger;
import app.resources.AnimationResIds;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.RawResIds;
import app.resources.StringIds;
import app.galderia.GaldeRiaNumberManager;
import app.deviceconfig.DeviceConfigManager;
import app.dialog2.CustomDialog;
import app.dialog2.PermissionOverlayDialog;
import app.ptt.PushToTalkManager;
import app.settings.AppConstants;

import java.util.ArrayList;
import java.util.List;

import me.elrania.app.im.call.CallQuality;
import me.elrania.app.im.call.DTCall;
import me.elrania.app.im.call.PSTNCallBase;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.view.AlwaysMarqueeTextView;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.datatype.message.DtPstnCallDTMFMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * The activity is its own click, call-event and sensor listener. It registers itself with the call
 * in onCreate, with the proximity sensor in onStart, and with each control view as that view is
 * found, so every path into the screen ends up in one of these callbacks.
 */
public class CallActivity extends DTActivity implements
        View.OnClickListener,
        CallEventListener,
        SensorEventListener {
    public static String TAG = "DTCallActivity";

    /**
     * UI state of the screen, separate from DTCall.CallState. onStart and the call callbacks map
     * call states onto these values, and setCallType switches on them to decide which layouts and
     * buttons are visible and enabled.
     */
    public enum CallType {
        IN, OUT, ANSWERING, CONNECTED, RECONNECTING
    }

    //incoming
    public ImageView incomingBackground;

    /**
     * Inflated with the voicemail greeting panel; a click opens an SMS chat with the phone number
     * of the incoming call's sender.
     */
    public LinearLayout voicemailMessageLayout;

    /**
     * Gets an animation drawable as its background in setViewForVoicemailGreeting; that drawable
     * is cached in voicemailAnimation and started there.
     */
    public ImageView voicemailAnimImage;

    //dialog
    public RelativeLayout callMenuLayout;

    /**
     * Main grid of call controls inside the control panel; the keypad, voicemail and main-menu
     * switches toggle its visibility against keypadMenuLayout and the voicemail panels.
     */
    public LinearLayout menuMainLayout;

    /**
     * Mute control; its background doubles as the highlight for both the muted and the held state
     * through setMuteState.
     */
    public LinearLayout muteLayout;

    public ImageView muteImage;

    public TextView muteText;

    public LinearLayout keypadLayout;

    public ImageView keypadImage;

    public TextView keypadText;

    public LinearLayout speakerLayout;

    public ImageView speakerImage;

    public TextView speakerText;

    /**
     * Shared button whose meaning depends on the call: add member for free calls, conference
     * detail in conference mode, and start or stop recording for PSTN-style calls, so its icon and
     * label are rewritten by the recording helpers.
     */
    public LinearLayout addLayout;

    public ImageView addImage;

    public TextView addText;

    public LinearLayout contactsLayout;

    public ImageView contactsImage;

    public TextView contactsText;

    public LinearLayout messageLayout;

    public ImageView messageImage;

    public TextView messageText;

    public LinearLayout voicemailSpeakerLayout;

    /**
     * Shows the call title; it is hidden while dialed keypad digits are displayed in
     * keypadNumberEdit and shown again when the keypad closes.
     */
    public AlwaysMarqueeTextView topNameText;

    /**
     * Status line under the title: calling, answering, elapsed time, hold or disconnect text,
     * depending on the latest state or event.
     */
    public TextView statusText;

    /**
     * Unread-message dot on the message button; shown by the new-message broadcast or by onRestart
     * when unread count for the peer is above zero.
     */
    public ImageView redPointImage;

    /**
     * Times how long the settings icon is held. It is reset on finger down, and on finger up the
     * quality popup opens only if at least 5 seconds have elapsed.
     */
    public ElapsedTimer clickTimer = new ElapsedTimer();
    public ImageView settingImage;
    /**
     * Diagnostic popup built once by createQualityPopup; its value fields are filled by
     * updateQualityStatus only while the popup is showing.
     */
    public PopupWindow qualityPopup;
    public TextView callQualityText;
    public TextView cpuUsageText;
    public TextView cloudNodeText;
    public TextView roundTripText;
    public TextView packetLossText;
    public TextView packetDeliveryText;
    public TextView overallDelayText;
    public TextView waitTimeText;
    public ListView routePathListView;
    public Button statusSettingsButton;
    public TextView audioModeText;
    public TextView rudpText;
    public TextView secureSocketText;
    public TextView forceTcpText;
    public TextView pgsNameText;
    public TextView providerText;
    public TextView vadText;
    /**
     * Warning popup anchored under the settings icon; shown when quality drops to the worst level
     * and dismissed when quality recovers.
     */
    public PopupWindow badQualityPopup;

    public TextView displayNameText;

    public TextView inAnotherCallHint;

    /**
     * One-shot timer started when recording begins; when it fires it re-enables the add button.
     * cancelCallTimer stops it on recording stop and in onDestroy.
     */
    public DTTimer callTimer;

    /**
     * Starts as the intent's "Num" extra; for incoming non-group calls with a sender number it is
     * replaced by the formatted sender number, and the IN state shows it in the status line.
     */
    public String phoneNumberText;

    /**
     * From the intent's "conference" extra. It turns the add button into a conference-detail
     * entry, disables messaging on PSTN calls and shows the access code in the caller-number
     * banner.
     */
    public boolean conferenceMode;
    public String contactName;

    /**
     * Key for every call lookup in this screen. It comes from the intent and is replaced by the
     * call's own id when onCallDialing reports one.
     */
    public String callId;
    /**
     * Signal icons indexed by the quality value 0, 1 or 2 from CallQuality; updateQualityStatus
     * only indexes it after checking the value is in that range.
     */
    public int[] qualityIcons = new int[]{
            DrawableRes.icon_signal_strongle,
            DrawableRes.icon_signal_normal,
            DrawableRes.icon_signal_bad};

    /**
     * Text labels indexed in parallel with qualityIcons; for example quality 1 gives the label
     * "good" and the second icon.
     */
    public String[] qualityLabels = new String[]{"excellent", "good", "bad"};

    /**
     * One receiver handles five broadcast actions. Recording and badge actions are turned into
     * uiHandler messages 2, 3 and 4 so their UI work runs through the handler; the name update
     * writes straight into the title.
     */
    public BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new message only lights the red dot; nothing is fetched here.
            if (intent.getAction().equals(BroadcastActions.NEW_MESSAGE_ARRIVED)) {
                if (redPointImage != null) {
                    redPointImage.setVisibility(View.VISIBLE);
                }
            } else if (intent.getAction().equals(BroadcastActions.RECORDING_STARTED)) {
                uiHandler.sendEmptyMessage(2);
            } else if (intent.getAction().equals(BroadcastActions.RECORDING_STOPPED)) {
                uiHandler.sendEmptyMessage(3);
            } else if (intent.getAction().equals(BroadcastActions.UNKNOWN_USER_NAME_UPDATED)) {
                topNameText.setText(intent.getStringExtra("UnknownUserName"));
            } else if (BroadcastActions.RECORDING_FEATURE_VIEWED.equals(intent.getAction())) {
                // Hides the recording new-feature badge after a 500 ms delay via message 4.
                uiHandler.sendEmptyMessageDelayed(4, 500L);
            }
        }
    };

    /**
     * Starts as OUT; onStart and the call callbacks replace it with the real state, and onResume
     * reapplies whatever value it holds once the control panel views exist.
     */
    public CallType callType = CallType.OUT;

    /**
     * Main-thread dispatcher keyed by message code: 1 refreshes quality, 2 marks recording on, 3
     * marks recording off, 4 hides the recording badge. Created as a field initializer, it binds
     * to the looper of the thread building the activity.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateQualityStatus();
                    break;
                case 2: {
                    // getValidCall returns a call only for PSTN, inbound or PSTN-converted calls,
                    // so recording broadcasts are ignored for plain free calls; converted calls
                    // are also skipped by the extra check.
                    DTCall call = getValidCall();
                    if (call != null && !call.isPstnChangeToFreeCall()) {
                        call.setRecording(true);
                        updateRecordingControl(true, call);
                        // Recording start arms the 5-second timer whose expiry calls
                        // enableAddButton, which redraws the add button from the call's recording
                        // flag.
                        startCallTimer();
                    }
                    break;
                }
                case 3: {
                    DTCall call = getValidCall();
                    if (call != null && !call.isPstnChangeToFreeCall()) {
                        call.setRecording(false);
                        updateRecordingControl(true, call);
                        // Recording stop cancels the pending timer so enableAddButton is not
                        // called late.
                        cancelCallTimer();
                    }
                    break;
                }
                // Hides the new-feature badge only if it is currently visible.
                case 4:
                    if (recordingNewFeatureImage.getVisibility() == View.VISIBLE) {
                        recordingNewFeatureImage.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };
    public LinearLayout keypadButtonLayout;
    public LinearLayout keypadEndLayout;
    public LinearLayout keypadHideLayout;
    public RelativeLayout bottomLayout;
    /**
     * Lowest proximity reading seen so far, truncated to int. It only ever moves downward once
     * seeded.
     */
    public int minProximity = 0;
    /**
     * False until the first proximity reading seeds minProximity.
     */
    public boolean proximityReady = false;
    /**
     * Set in onDestroy so handler messages that arrive afterwards skip updateQualityStatus and do
     * not build popups for a finished screen.
     */
    public boolean destroyed = false;
    public LinearLayout groupOwnerPopLayout;
    /**
     * Holds the speaker-promotion dialog so a new alert can dismiss the old one and onDestroy can
     * close it.
     */
    public CustomDialog permissionDialog;
    /**
     * Null until findCallControlPanelSubViews runs; the keypad and voicemail inflate methods
     * return early while it is null, which makes it a readiness flag for the control panel.
     */
    public FrameLayout menuContainer = null;
    /**
     * While true, inflateCallOutEndLayout does nothing so the keypad's bottom bar is not replaced;
     * hideKeypad clears it before restoring the normal bar.
     */
    public boolean keypadShown = false;
    public EditText keypadNumberEdit;
    /**
     * Last non-empty route list reported by the call; an empty or null report leaves the previous
     * list in place.
     */
    public ArrayList<ServerAddress> routeList = new ArrayList<>();
    public RouteInfoAdapter routePathAdapter;
    public SensorManager sensorManager;
    public LinearLayout voicemailTransferLayout;
    public ImageView transferImage;
    public RelativeLayout voicemailGreetingLayout;
    public LinearLayout callerNumberLayout;
    public LinearLayout keypadOneLayout;
    public LinearLayout keypadTwoLayout;
    public LinearLayout keypadThreeLayout;
    public LinearLayout keypadFourLayout;
    public LinearLayout keypadFiveLayout;
    public LinearLayout keypadSixLayout;
    public LinearLayout keypadSevenLayout;
    public LinearLayout keypadEightLayout;
    public LinearLayout keypadNineLayout;
    public LinearLayout keypadTenLayout;
    public LinearLayout keypadZeroLayout;
    public LinearLayout keypadElevenLayout;
    public LinearLayout keypadMenuLayout;
    public LinearLayout outEndLayout;
    public TextView outEndText;
    public LinearLayout inLayout;
    public TextView inAcceptText;
    public LinearLayout inAnswerLayout;
    public LinearLayout inEndLayout;
    public TextView callerNumberText;
    /**
     * DTMF tone player created when the keypad is shown and released in onDestroy.
     */
    public DtmfPlayer toneHelper;
    /**
     * Conference access code from the intent, shown in the caller-number banner when
     * conferenceMode is set on a call of type 1.
     */
    public String accessCode;
    public String conferenceId;
    public LinearLayout wantToSpeakLayout;

    public TextView rtpPingText;
    public TextView staticNoiseText;
    public TextView rudpPriorToTcpText;
    public TextView sample44kText;
    public TextView rtcpPingResultText;
    public ImageView recordingNewFeatureImage;
    /**
     * Cached animation for the voicemail greeting; created once from voicemailAnimImage's
     * background and then only restarted.
     */
    public AnimationDrawable voicemailAnimation;

    /**
     * Setup order matters: intent extras supply callId, which initBottomLayout and getCurrentCall
     * need; top views must exist before the settings touch listener is attached. The control panel
     * is found later, from onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopBarBackground(ColorRes.keypad_general_bg);
        AnalyticsLogger.getInstance().logScreenView("call");
        setContentView(LayoutRes2.activity_call);
        TZLog.d(TAG, "oncreate callType = " + callType);

        // Must run first because every later call lookup uses the callId read here.
        readIntentExtras();
        // Picks the incoming bar for an INCOMING call and the end-call bar otherwise.
        initBottomLayout();
        findCallTopViews();
        setTouchListenerOnSettings();
        DTCall call = getCurrentCall();
        if (call != null) {
            // The activity becomes a listener of the call so its callbacks drive the screen;
            // onDestroy removes it again.
            call.addCallListener(this);
        } else {
            TZLog.e(TAG, "dtCall object is null");
        }

        // These window flags keep the screen on, wake it and dismiss the keyguard so the call
        // screen is usable when it opens on a locked device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        if (null != call) {
            // A host of a connected group call can tap the title to open group call control.
            if (call.isGroupCall() && call.isGroupCallHost() && call.isCallConnected()) {
                topNameText.setOnClickListener(this);
            }
        }

        // Cleared here so quality updates are processed for this instance.
        destroyed = false;
        // The same receiver object is registered once per action; onDestroy unregisters it with a
        // single call.
        registerReceiver(callStateReceiver, new IntentFilter(BroadcastActions.NEW_MESSAGE_ARRIVED));
        registerReceiver(callStateReceiver, new IntentFilter(BroadcastActions.RECORDING_STARTED));
        registerReceiver(callStateReceiver, new IntentFilter(BroadcastActions.RECORDING_STOPPED));
        registerReceiver(callStateReceiver, new IntentFilter(BroadcastActions.UNKNOWN_USER_NAME_UPDATED));
        registerReceiver(callStateReceiver, new IntentFilter(BroadcastActions.RECORDING_FEATURE_VIEWED));
        // Volume keys are mostly caught in onKeyDown, but this sets the stream the system adjusts
        // when they are not.
        setVolumeControlStream(TpClient.getVolumeMode());
        // Only the manager is fetched here; the proximity listener is registered in onStart and
        // removed in onStop.
        sensorManager = (SensorManager) DTApplication.getInstance().getBaseContext().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Tears down in roughly the reverse order of setup: timer, SMS indicator, receiver, call
     * listener, dialogs and popups, then the destroyed flag, keypad input reset and tone player
     * release.
     */
    @Override
    public void onDestroy() {
        TZLog.d(TAG, "onDestroy");
        super.onDestroy();

        // Stops the recording timer so it cannot call enableAddButton after the screen is gone.
        cancelCallTimer();
        SmsManager.getInstance().dismissIndicator();
        unregisterReceiver(callStateReceiver);
        DTCall call = getCurrentCall();
        if (call != null) {
            // Detaches from the call so no more callbacks reach this activity.
            call.removeCallListener(this);
        }

        // Dismisses and drops the promotion dialog so it does not outlive the screen.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }

        if (badQualityPopup != null) {
            badQualityPopup.dismiss();
        }

        if (qualityPopup != null) {
            qualityPopup.dismiss();
        }
        // From here on, queued quality-refresh messages return early.
        destroyed = true;
        PushToTalkManager.getInstance().refreshDialogForActivity();
        // Clears any dialed digits and restores the title view.
        if (null != keypadNumberEdit) {
            keypadNumberEdit.setVisibility(View.GONE);
            keypadNumberEdit.setText("");
        }
        if (null != topNameText) {
            topNameText.setVisibility(View.VISIBLE);
        }
        releaseToneHelper();
        PermissionOverlayDialog.showOverlayIfNeeded();
    }

    /**
     * Volume keys are consumed in all cases. While the call is INCOMING they stop the call's audio
     * player instead of changing volume; otherwise they step the call volume stream by +1 or -1.
     * Any other key returns false without calling the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (getCurrentCall() != null && getCurrentCall().getCallState() == DTCall.CallState.INCOMING) {
                getCurrentCall().stopAudioPlayer();
                return true;
            }
            AudioUtility.adjustVolume(TpClient.getVolumeMode(), 1, 1);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (getCurrentCall() != null && getCurrentCall().getCallState() == DTCall.CallState.INCOMING) {
                getCurrentCall().stopAudioPlayer();
                return true;
            }
            AudioUtility.adjustVolume(TpClient.getVolumeMode(), -1, 1);
            return true;
        }
        return false;
    }

    /**
     * Registers the proximity listener, refreshes the title from the call kind, maps the call's
     * state onto a CallType, and closes the screen when no call matches callId. The logged cost is
     * nanoseconds divided by 1,000,000, so 3,500,000 ns logs as 3 ms.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (sensorManager != null) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
        }
        TZLog.d(TAG, "Begin onStart");
        final long t1 = System.nanoTime();
        // Lets the activity show on top of the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        DTCall call = getCurrentCall();
        if (call != null) {
            TZLog.d(TAG, "onStart callState = " + call.getCallState());
            // The title is refreshed only when the name view is visible, so digits typed on the
            // keypad are not overwritten.
            if (topNameText.getVisibility() == View.VISIBLE) {
                // Title source depends on the call kind: free calls use the user's call title,
                // PSTN-converted calls their hybrid display name, all others the PSTN display
                // name.
                if (call.isFreeElraniaCall()) {
                    contactName = MessageTools.getCallTitle(Long.valueOf(call.getUserId()));
                } else if (call.isPstnChangeToFreeCall()) {
                    contactName = call.getHybridFreeCallDisplayName();
                } else {
                    contactName = call.getPstnCallDisplayName();
                }
                topNameText.setText(contactName);
            }

            // CALLING stays on the outgoing layout; the speaker highlight is restored if the call
            // already routes to the speaker.
            if (call.getCallState() == DTCall.CallState.CALLING) {
                setCallType(CallType.OUT);
                if (call.isSpeakerOpen()) {
                    setSpeakerOnBackground();
                }
            } else if (call.getCallState() == DTCall.CallState.INCOMING) {
                // An incoming call builds its caller name and number and ends in the IN state.
                showIncomingCallInfo(call);
            } else if (call.getCallState() == DTCall.CallState.ANSWERING) {
                setCallType(CallType.ANSWERING);
            } else if (call.isCallConnected()) {
                // While the call is still ringing other users, the screen stays in OUT and the
                // title lists the users being called; otherwise it shows elapsed time and
                // CONNECTED.
                if (!call.isCallingUser()) {
                    statusText.setText(DtUtil.secondsToCallTimeFormat(call.getCallEllapsedTime()));
                    setCallType(CallType.CONNECTED);
                    // In a one-to-one call, if the peer is no longer in the call, the disconnected
                    // message replaces the status.
                    if (!call.isGroupCall() && ! call.isUserInCall(Long.valueOf(call.getUserId()))) {
                        showUserDisconnected(Long.valueOf(call.getUserId()));
                    }
                } else {
                    setCallType(CallType.OUT);
                    if (topNameText.getVisibility() == View.VISIBLE) {
                        topNameText.setText(getCallingUsersTitle());
                    }
                }
            } else if ((call.getCallState() == DTCall.CallState.RECONNECTING) ||
                    (call.getCallState() == DTCall.CallState.DISCONNECTED)) {
                statusText.setText(StringIds.call_disconnected);
                setCallType(CallType.RECONNECTING);
            }

            if (call.isGroupCall() && call.isGroupCallHost()) {
                topNameText.setOnClickListener(this);
            }

            // With more than two people the title scrolls as a marquee instead of being cut off.
            if (call.getUserCountInCall() > 2) {
                topNameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            }
            updateEndButtonText();
        } else {
            TZLog.e(TAG, "dtCall object is null");
            // No call means nothing to show: leave without navigating and close.
            exitCallScreen(false);
            finish();
        }

        // Warns when audio goes to a Bluetooth headset and no wired headset is plugged in.
        if (AudioUtility.isBluetoothHeadsetConnected() && !AudioUtility.isWiredHeadsetOn()) {
            Toast.makeText(this, getString(StringIds.bluetooth_headset_is_on), Toast.LENGTH_LONG).show();
        }

        if (null != call) {
            // onStop turns this off again, pairing with the sensor listener registration.
            call.enableProximityDetector(true);
        }
        long t2 = System.nanoTime();

        TZLog.d(TAG, "onStart const time = " + (t2 - t1) / 1000000L);
    }

    /**
     * Mirror of onStart: disables the call's proximity detector and removes the sensor listener.
     */
    @Override
    public void onStop() {
        super.onStop();
        DTCall call = getCurrentCall();
        TZLog.d(TAG, "onStop");
        if (call != null) {
            call.enableProximityDetector(false);
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TZLog.d(TAG, "onpause");
    }

    /**
     * Coming back from another screen, lights the unread dot if the peer has unread messages, and
     * reopens the speaker when the call says it is open but audio is not on it.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        DTCall call = getCurrentCall();
        if (call != null) {
            Integer unRead = UnreadManager.getInstance().getUnreadNum(getCurrentCall().getUserId());
            if (unRead != null && unRead > 0 && redPointImage != null) {
                redPointImage.setVisibility(View.VISIBLE);
            }

            if (call.isSpeakerOpen() && !AudioUtility.isSpeakerOn()) {
                AudioUtility.openSpeaker();
            }
        }
    }

    /**
     * setSelected(true) lets the marquee title scroll. The rest is posted 100 ms later: find the
     * control panel views once, reapply the current callType to them, restore mute and speaker
     * highlights, then show the caller-number banner.
     */
    @Override
    public void onResume() {
        super.onResume();
        topNameText.setSelected(true);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                inflateControlPanelLayout();
                setCallType(callType);
                restoreCallUiState();
                updateCallerNumber();
            }
        }, 100L);
        TZLog.d(TAG, "onResume");
    }

    /**
     * Tracks the smallest proximity reading. The first reading seeds it; later readings at or
     * below it lower it and count as near. Trace: readings 5, 0, 0 seed 5, then lower to 0 and
     * fire, then fire again; a later 5 does nothing. A near reading on a connected call sets
     * PstnCorrectTime to 2, only while it is still 0.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        if (values != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            TZLog.i(TAG, "onSensorChanged :its[0]" + values[0]);
            if (!proximityReady) {
                minProximity = (int) values[0];
                proximityReady = true;
            } else {
                if (values[0] <= minProximity) {
                    minProximity = (int) values[0];
                }
                if ((int) values[0] <= minProximity) {
                    DTCall call = getCurrentCall();
                    if (call != null && call.isCallConnected() && call.getPstnCorrectTime() == 0) {
                        call.setPstnCorrectTime(2);
                    }
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Single dispatcher for every control in the screen, keyed on the clicked view's id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.call_mute_layout) {
            toggleMute();
        } else if (id == IdRes.call_keypad_layout) {
            inflateKeypadMenu();
            inflateKeypadEndLayout();
            switchMenuView(1);
            showKeypadMenu();
        } else if (id == IdRes.call_speaker_layout) {
            toggleSpeaker();
        } else if (id == IdRes.call_menu_voicemail_speaker) {
            toggleSpeaker();
        } else if (id == IdRes.call_add_layout) {
            final DTCall call = getCurrentCall();
            if (call != null) {
                if (call.isFreeElraniaCall()) {
                    addCallMember();
                } else {
                    if (conferenceMode) {
                        openConferenceDetail();
                    } else {
                        // Recording asks for audio and image-read permissions first and toggles
                        // only when every one was granted.
                        XXPermissions permissionRequest = XXPermissions.with(this);
                        permissionRequest.permission("android.permission.RECORD_AUDIO", "android.permission.READ_MEDIA_IMAGES");
                        permissionRequest.request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> list, boolean all) {
                                if (all) toggleRecording(call);
                            }
                        });
                    }
                }
            }
        } else if (id == IdRes.call_contacts_layout) {
            openMainActivity();
        } else if (id == IdRes.call_message_layout) {
            DTCall call = getCurrentCall();
            if (call != null) {
                openMessageForCall(call);
            }
        } else if (id == IdRes.call_menu_voicemail_message) {
            // Each missing piece of the incoming message ends the click silently.
            DTCall call = getCurrentCall();
            if (call == null) {
                return;
            }
            if (call.getIncomingCallMsg() == null) {
                return;
            }
            if (call.getIncomingCallMsg().getMessageSenderInfo() == null) {
                return;
            }
            SmsUtil.startSmsChatWithPhoneNumber(this, call.getIncomingCallMsg().getMessageSenderInfo().getPhoneNumber());
        } else if (id == IdRes.call_transfer_image) {
            onTransferVoicemailClicked();
        } else if (id == IdRes.call_in_answer) {
            XXPermissions permissionRequest = XXPermissions.with(this);
            permissionRequest.permission("android.permission.RECORD_AUDIO");
            permissionRequest.request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> list, boolean all) {
                    answerIncomingCall();
                }
            });
        } else if (id == IdRes.call_in_end) {
            // While the call is going to voicemail, decline behaves like end call; otherwise the
            // decline is logged as inbound PSTN or free before hanging up.
            DTCall call = getCurrentCall();
            if (call != null) {
                if (call.isTransferingToVoiceMail()) {
                    onEndCallClicked();
                    return;
                } else {
                    if (call.isInboundCall()) {
                        AnalyticsLogger.getInstance().logEventFull("inbound_call", "inbound_pstn_call_decline", null, 0L);
                    } else {
                        AnalyticsLogger.getInstance().logEventFull("inbound_call", "inbound_free_call_decline", null, 0L);
                    }
                }
            }
            hangUpAndFinish();
        } else if (id == IdRes.call_out_end) {
            onEndCallClicked();
        } else if (id == IdRes.call_keypad_end) {
            onEndCallClicked();
        } else if (id == IdRes.call_keypad_hide) {
            hideKeypad();
        } else if (id == IdRes.call_status_settings_button) {
            if (leaveCallScreenIfNeeded()) {
                return;
            }
            Intent intent;
            intent = new Intent(this, CallSettingActivity.class);
            intent.putExtra("call_setting_lossless", CallQualityStatisticMgr.uplinkTcp);
            intent.putExtra("call_setting_connection", CallQualityStatisticMgr.p2pMode);
            startActivityForResult(intent, 5200);
        } else if (id == IdRes.call_top_name) {
            openGroupCallControl();
        } else if (id == IdRes.call_wantospeak_layout) {
            // Digit keys play a local tone and send the matching DTMF character. Tone indices
            // follow the key: 0 to 9 for digits, 10 for "*" and 11 for "#".
            requestToSpeak();
        } else if (id == IdRes.call_menu_keypad_one_layout) {
            toneHelper.playTone(1);
            sendDtmf("1");
        } else if (id == IdRes.call_menu_keypad_two_layout) {
            toneHelper.playTone(2);
            sendDtmf("2");
        } else if (id == IdRes.call_menu_keypad_three_layout) {
            toneHelper.playTone(3);
            sendDtmf("3");
        } else if (id == IdRes.call_menu_keypad_four_layout) {
            toneHelper.playTone(4);
            sendDtmf("4");
        } else if (id == IdRes.call_menu_keypad_five_layout) {
            toneHelper.playTone(5);
            sendDtmf("5");
        } else if (id == IdRes.call_menu_keypad_six_layout) {
            toneHelper.playTone(6);
            sendDtmf("6");
        } else if (id == IdRes.call_menu_keypad_seven_layout) {
            toneHelper.playTone(7);
            sendDtmf("7");
        } else if (id == IdRes.call_menu_keypad_eight_layout) {
            toneHelper.playTone(8);
            sendDtmf("8");
        } else if (id == IdRes.call_menu_keypad_nine_layout) {
            toneHelper.playTone(9);
            sendDtmf("9");
        } else if (id == IdRes.call_menu_keypad_ten_layout) {
            toneHelper.playTone(10);
            sendDtmf("*");
        } else if (id == IdRes.call_menu_keypad_zero_layout) {
            toneHelper.playTone(0);
            sendDtmf("0");
        } else if (id == IdRes.call_menu_keypad_eleven_layout) {
            toneHelper.playTone(11);
            sendDtmf("#");
        }
    }

    /**
     * An outgoing call that starts ringing out shows the OUT layout.
     */
    @Override
    public void onCallCalling(DTCall call) {
        TZLog.d(TAG, "onCalling ");
        setCallType(CallType.OUT);
    }

    /**
     * Connecting already switches the screen to CONNECTED.
     */
    @Override
    public void onCallConnecting(DTCall call) {
        setCallType(CallType.CONNECTED);
    }

    /**
     * While the far side rings, all six menu controls are disabled until a later state re-enables
     * them.
     */
    @Override
    public void onCallRinging(DTCall call) {
        disableKeypadButton();
        disableSpeakerButton();
        disableMuteButton();
        disableAddButton();
        disableContactsButton();
        disableMessageButton();
    }

    /**
     * Shows the failure text in the status line and logs a negative end.
     */
    @Override
    public void onCallFailed(String errMessage) {
        statusText.setText(errMessage);
        AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_event_negetive_end_call", null, 0L);
    }

    /**
     * Clears the mute highlight when the call starts.
     */
    @Override
    public void onCallStarted(DTCall call) {
        setMuteState(false);
    }

    @Override
    public void onCallConnected(DTCall call) {
    }

    /**
     * No call is active any more, so the screen closes without navigating.
     */
    @Override
    public void onCallNotOnCall(DTCall call) {
        exitCallScreen(false);
        finish();
    }

    /**
     * A closed call ends the screen the same way as a missed or not-on-call event.
     */
    @Override
    public void onCallClosed(DTCall call, boolean closed) {
        exitCallScreen(false);
        finish();
    }

    /**
     * Adopts the call id reported by the dialing call so later lookups find it.
     */
    @Override
    public void onCallDialing(DTCall call) {
        TZLog.d(TAG, "onCallPropertyChanged callid = " + callId);
        callId = call.getCallId();
        TZLog.d(TAG, "onCallPropertyChanged after callid = " + callId);
    }

    /**
     * Promotion to speaker plays a sound and asks the user whether to stay a speaker; either way
     * the speaker controls are shown.
     */
    @Override
    public void onSpeakingChanged(DTCall call, boolean speaking) {
        if (speaking) {
            AudioPlayerManager.getInstance().playSound(this, RawResIds.speaker_promoted);
            showPromoteSpeakerAlert();
        }
        showSpeakerControls();
    }

    @Override
    public void onCallStatsUpdated(DTCall call) {

    }

    /**
     * Shows busy text in the status line on this event.
     */
    @Override
    public void onCallHold(DTCall call) {
        statusText.setText(StringIds.call_busy);
    }

    /**
     * Ignored while still CALLING; otherwise shows the disconnected text and the RECONNECTING
     * layout.
     */
    @Override
    public void onCallResumed(DTCall call) {
        if (call.getCallState() == DTCall.CallState.CALLING)
            return;

        statusText.setText(StringIds.call_disconnected);

        setCallType(CallType.RECONNECTING);

    }

    @Override
    public void onCallError(DTCall call, String errMessage) {

    }

    @Override
    public void onCallMissed(DTCall call) {
        exitCallScreen(false);
        finish();
    }

    @Override
    public void onCallEnded(DTCall call) {

    }

    @Override
    public void onCallAnswered(DTCall call) {

    }

    @Override
    public void onCallDeclined(DTCall call) {

    }

    /**
     * Highlights the mute control on this event.
     */
    @Override
    public void onCallHangup(DTCall call) {
        setMuteState(true);
    }

    /**
     * Retitles the screen with the users being called and returns to OUT while they are rung.
     */
    @Override
    public void onParticipantJoined(DTCall dtCall, long userId) {
        setTopName(getCallingUsersTitle());

        setCallType(CallType.OUT);
    }

    /**
     * Retitles with the current participants; with two or fewer the title goes back to
     * end-ellipsis.
     */
    @Override
    public void onParticipantAdded(DTCall dtCall, long userId) {
        String title = getDisplayTitle();
        if (dtCall.getUserCountInCall() <= 2) {
            topNameText.setEllipsize(TextUtils.TruncateAt.END);
        }
        setTopName(title);
    }

    /**
     * Moves the screen to CONNECTED if it is not there yet, otherwise only retitles; then
     * refreshes the end button, the host title tap, the marquee, the in-another-call hint and the
     * group control hint.
     */
    @Override
    public void onParticipantMuted(DTCall dtCall, long userId) {
        if (dtCall == null) {
            TZLog.e(TAG, "onUserJoined dtCall object is null");
            return;
        }

        if (callType != CallType.CONNECTED) {
            setCallType(CallType.CONNECTED);
        } else {
            setTopName(getDisplayTitle());
        }

        updateEndButtonText();
        if (dtCall.isGroupCall() && dtCall.isGroupCallHost()) {
            topNameText.setOnClickListener(this);
        }

        if (dtCall.getUserCountInCall() > 2) {
            topNameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }

        if (dtCall.isGroupCall()) {
            setAnotherCallHint(false);
        } else {
            displayNameText.setVisibility(View.GONE);
        }

        updateGroupControlHint();
    }

    @Override
    public void onParticipantUnmuted(DTCall dtCall, long userId) {

    }

    /**
     * Resets the status to zero time, applies CONNECTED and refreshes the group control hint.
     */
    @Override
    public void onParticipantVideoOff(DTCall dtCall, long userId) {
        statusText.setText("00:00");
        setCallType(CallType.CONNECTED);
        updateGroupControlHint();
    }

    /**
     * Shows the disconnected message for the given user.
     */
    @Override
    public void onParticipantVideoOn(DTCall dtCall, long userId) {
        showUserDisconnected(userId);
    }

    /**
     * Shows reconnect-failed text; the screen stays open.
     */
    @Override
    public void onCallTimeout(DTCall call) {
        statusText.setText(StringIds.call_reconnecting_failed);
    }

    /**
     * Returns to CONNECTED once the call is connected and no longer ringing other users.
     */
    @Override
    public void onParticipantsInvited(DTCall call, ArrayList<Long> failedIds) {
        TZLog.d(TAG, String.format("onCallCanceled"));
        if (call.isCallConnected() && !call.isCallingUser()) {
            setCallType(CallType.CONNECTED);
        }
    }

    /**
     * Swaps the add button for the request-to-speak control and disables mute.
     */
    @Override
    public void onCallCanceled(DTCall dtCall, boolean autoCancel) {
        showListenerControls();
    }

    @Override
    public void onCallUpdated(DTCall dtCall) {

    }

    /**
     * Passes the network flag to setAnotherCallHint, which shows the hint when it is true and
     * restores title and status when it is false.
     */
    @Override
    public void onNetworkStateChanged(boolean available) {
        setAnotherCallHint(available);
    }

    /**
     * Keeps the new route list only if it has entries, then posts message 1 so updateQualityStatus
     * runs through uiHandler.
     */
    @Override
    public void onServerRoutePathDetected(ArrayList<ServerAddress> routes) {
        if (routes != null && routes.size() > 0) {
            routeList.clear();
            routeList.addAll(routes);
        }
        Message message = Message.obtain();
        message.what = 1;
        uiHandler.sendMessage(message);
    }

    /**
     * Only the CONNECTED screen shows elapsed seconds, and a call about to end is ignored so its
     * final time stays.
     */
    @Override
    public void onCallQualityChanged(DTCall call, int seconds) {
        if (call.getCallState() == DTCall.CallState.WILL_END) {
            return;
        }
        if (callType == CallType.CONNECTED) {
            statusText.setText(DtUtil.secondsToCallTimeFormat(seconds));
        }
    }

    /**
     * Only successful results act. 5200 closes the quality popup after call settings; 5100 carries
     * the chosen user id under "ID", defaulting to 0 when absent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case 5200:
                if (qualityPopup != null && qualityPopup.isShowing()) {
                    qualityPopup.dismiss();
                }
                break;
            case 5100:
                if (data != null) {
                    long userId = data.getLongExtra("ID", 0L);
                    TZLog.d(TAG, String.format("select user(%d) to call", userId));

                    DTCall dtCall = getCurrentCall();
                    if (dtCall != null) {
                        // Users already in the call are not rung again.
                        if (!dtCall.isUserInCall(userId)) {
                            callUser(userId);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * When the badge setting is on and no notification is pending, the screen steps aside to the
     * main activity and returns true so the caller drops its own navigation.
     */
    public final boolean leaveCallScreenIfNeeded() {
        if (NotificationSettings.getInstance().getBadgeEnabled() &&
                !DTApplication.getInstance().isNotifyPending()) {
            exitCallScreen(true);

            return true;
        }
        return false;
    }

    /**
     * Thin entry point used across this activity; all the work is in onCallScreenExit.
     */
    public final void exitCallScreen(boolean leaving) {
        onCallScreenExit(leaving);
    }

    /**
     * Leaving (not ending) the call screen brings the main screen to the front and closes this
     * one; the call goes on. Otherwise the caller closes the screen itself.
     */
    public final void onCallScreenExit(boolean leaving) {
        TZLog.d(TAG, "onCallScreenExit leaving = " + leaving);
        if (leaving) {
            Intent intent = new Intent(this, MainElrania.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns null when no call matches callId, for example after the call has been removed, so
     * callers check the result.
     */
    public final DTCall getCurrentCall() {
        return CallManager.getInstance().findCallById(callId);
    }

    /**
     * Resets both speaker controls, main and voicemail, to the normal drawable; either may be
     * missing.
     */
    public final void setSpeakerOffBackground() {
        if (null != speakerLayout) {
            speakerLayout.setBackgroundResource(DrawableRes.call_menu_top_left_xml);
        }

        if (null != voicemailSpeakerLayout)
            voicemailSpeakerLayout.setBackgroundResource(DrawableRes.call_menu_top_left_xml);
    }

    /**
     * Highlights both speaker controls with the light blue colour.
     */
    public final void setSpeakerOnBackground() {
        if (null != speakerLayout) {
            speakerLayout.setBackgroundColor(DTApplication.getInstance().getResources()
                    .getColor(ColorRes.keypad_blue_light));
        }

        if (null != voicemailSpeakerLayout) {
            voicemailSpeakerLayout.setBackgroundColor(DTApplication.getInstance().getResources()
                    .getColor(ColorRes.keypad_blue_light));
        }
    }

    /**
     * The disable and enable helpers share one pattern: enabled flag, background, on or off icon,
     * and gray or blue text. Disabling leaves the click listener attached; a disabled view does
     * not report clicks, and the enable helpers set the listener again.
     */
    public final void disableKeypadButton() {
        if (null != keypadLayout) {
            keypadLayout.setEnabled(false);
            keypadLayout.setBackgroundResource(DrawableRes.call_menu_bg);
            keypadImage.setImageResource(DrawableRes.icon_call_keypad);
            keypadText.setTextColor(getResources()
                    .getColor(ColorRes.gray));
        }
    }

    public final void enableKeypadButton() {
        if (null != keypadLayout) {
            keypadLayout.setEnabled(true);
            keypadLayout.setBackgroundResource(DrawableRes.call_menu_top_left_xml);
            keypadImage.setImageResource(DrawableRes.icon_call_keypad_on);
            keypadText.setTextColor(getResources()
                    .getColor(ColorRes.blue_light));
        }
    }

    public final void disableMuteButton() {
        if (null != muteLayout) {
            muteLayout.setEnabled(false);
            muteLayout.setBackgroundResource(DrawableRes.call_menu_bg);
            muteImage.setImageResource(DrawableRes.icon_call_mute);
            muteText.setTextColor(getResources()
                    .getColor(ColorRes.gray));
        }
    }

    public final void enableMuteButton() {
        if (null != muteLayout) {
            muteLayout.setEnabled(true);
            muteLayout.setOnClickListener(this);
            muteLayout.setBackgroundResource(DrawableRes.call_menu_top_left_xml);
            muteImage.setImageResource(DrawableRes.icon_call_mute_on);
            muteText.setTextColor(getResources()
                    .getColor(ColorRes.blue_light));
        }
    }

    public final void disableContactsButton() {
        if (null != contactsLayout) {
            contactsLayout.setEnabled(false);
            contactsLayout.setBackgroundResource(DrawableRes.call_menu_bg);
            contactsImage.setImageResource(DrawableRes.icon_call_contact);
            contactsText.setTextColor(getResources()
                    .getColor(ColorRes.gray));
        }
    }

    public final void enableContactsButton() {
        if (null != contactsLayout) {
            contactsLayout.setEnabled(true);
            contactsLayout.setOnClickListener(this);
            contactsLayout.setBackgroundResource(DrawableRes.call_menu_top_left_xml);
            contactsImage.setImageResource(DrawableRes.icon_call_contact_on);
            contactsText.setTextColor(getResources()
                    .getColor(ColorRes.blue_light));
        }
    }

    public final void disableMessageButton() {
        if (null != messageLayout) {
            messageLayout.setEnabled(false);
            messageLayout.setBackgroundResource(DrawableRes.call_menu_bg);
            messageImage.setImageResource(DrawableRes.icon_call_message);
            messageText.setText(StringIds.call_message);
            messageText.setTextColor(getResources()
                    .getColor(ColorRes.gray));
        }
    }

    public final void enableMessageButton() {
        if (null != messageLayout) {
            messageLayout.setEnabled(true);
            messageLayout.setOnClickListener(this);
            messageLayout.setBackgroundResource(DrawableRes.call_menu_top_left_xml);
            messageImage.setImageResource(DrawableRes.icon_call_message_on);
            messageText.setText(StringIds.call_message);
            messageText.setTextColor(getResources()
                    .getColor(ColorRes.blue_light));
        }
    }

    /**
     * true paints the mute control with the highlight colour, false restores its drawable; it
     * marks both the muted and the held state.
     */
    public final void setMuteState(boolean isOnHold) {
        if (null != muteLayout) {
            if (isOnHold) {
                muteLayout.setBackgroundColor(DTApplication.getInstance().getResources()
                        .getColor(ColorRes.keypad_blue_light));
            } else {
                muteLayout.setBackgroundResource(DrawableRes.call_menu_top_left_xml);
            }
        }
    }

    /**
     * Opens the main screen and closes this one unless leaveCallScreenIfNeeded already navigated.
     */
    public final void openMainActivity() {
        if (leaveCallScreenIfNeeded()) return;
        Intent intent = new Intent(this, AppConstants.mainActivityClass);
        startActivity(intent);
        finish();
    }

    /**
     * A group host with more than two people, past dialing and not on the OUT screen, gets a
     * confirmation dialog; every other case ends at once, logging a positive end for PSTN calls.
     */
    public final void onEndCallClicked() {
        TZLog.i(TAG, "Click end call button");
        DTCall call = getCurrentCall();
        if (call == null) {
            TZLog.e(TAG, "onClickEndCallButton object is null");
            exitCallScreen(false);
            finish();
            return;
        }

        if (call.isGroupCallHost() && call.isGroupCall() && call.getCallState() != DTCall.CallState.CALLING
                && callType != CallType.OUT && call.getUserCountInCall() > 2) {
            showEndGroupCallDialog();
        } else {
            if (call.isPstnCall()) {
                AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_event_positive_end_call", null, 0L);
            }
            endCall();
        }
    }

    /**
     * Returns the current call only if it is PSTN, inbound or PSTN-converted; recording controls
     * apply to those kinds alone.
     */
    public final DTCall getValidCall() {
        DTCall call = getCurrentCall();
        if (null != call) {
            if (call.isPstnCall() || call.isInboundCall() || call.isPstnChangeToFreeCall()) {
                return call;
            }
        }

        return null;
    }

    /**
     * The call's recording flag picks the label: stop while recording, recording otherwise. The
     * boolean picks the active or gray icon.
     */
    public final void updateRecordingControl(boolean inponent, DTCall call) {
        if (null == call) {
            return;
        }

        if (call.isRecording()) {
            setStopRecordingState(inponent);
        } else {
            setRecordingState(inponent);
        }
    }

    /**
     * Besides the label, the active form shows the new-feature badge unless already seen, and the
     * gray form always hides it.
     */
    public final void setRecordingState(boolean inponent) {
        if (null == addImage || null == addText)
            return;

        if (inponent) {
            addImage.setImageResource(DrawableRes.icon_call_record_on);
            addText.setTextColor(getResources().getColor(ColorRes.blue_light));
        } else {
            addImage.setImageResource(DrawableRes.icon_call_record);
            addText.setTextColor(getResources().getColor(ColorRes.gray));
        }
        addText.setText(StringIds.recording);
        if (inponent) {
            updateRecordingFeatureVisibility();
        } else {
            recordingNewFeatureImage.setVisibility(View.GONE);
        }
    }

    /**
     * Same as setRecordingState but with stop icons and label, and without touching the badge.
     */
    public final void setStopRecordingState(boolean inponent) {
        if (null == addImage || null == addText)
            return;

        if (inponent) {
            addImage.setImageResource(DrawableRes.icon_call_stop_on);
            addText.setTextColor(getResources().getColor(ColorRes.blue_light));
        } else {
            addImage.setImageResource(DrawableRes.icon_call_stop);
            addText.setTextColor(getResources().getColor(ColorRes.gray));
        }
        addText.setText(StringIds.stop);
    }

    /**
     * true hides the status line and shows the in-another-call hint, formatted with an empty name;
     * false restores title, status and hides the hint.
     */
    public final void setAnotherCallHint(boolean isInACallState) {
        if (isInACallState) {
            statusText.setVisibility(View.GONE);
            inAnotherCallHint.setVisibility(View.VISIBLE);
            String strContactName = "";
            String strMessage = String.format(getString(StringIds.call_in_another_call_hint), strContactName);
            inAnotherCallHint.setText(strMessage);
        } else {
            topNameText.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            inAnotherCallHint.setVisibility(View.GONE);
        }
    }

    /**
     * Reads launch extras: "Name", "Num", "CallId", "conference" (default false), "access_code"
     * and "conference_id". A missing string extra leaves the field null.
     */
    public final void readIntentExtras() {
        Intent intent = getIntent();
        contactName = intent.getStringExtra("Name");
        phoneNumberText = intent.getStringExtra("Num");
        callId = intent.getStringExtra("CallId");
        conferenceMode = intent.getBooleanExtra("conference", false);
        accessCode = intent.getStringExtra("access_code");
        conferenceId = intent.getStringExtra("conference_id");
    }

    /**
     * Order matters: keypadShown is cleared before inflateCallOutEndLayout, which does nothing
     * while it is true. Then the main menu returns, the digit field is hidden and cleared, and the
     * title is recomputed.
     */
    public final void hideKeypad() {
        switchMenuView(2);
        keypadShown = false;
        inflateCallOutEndLayout();
        showMenuMainLayout();
        topNameText.setVisibility(View.VISIBLE);
        keypadNumberEdit.setVisibility(View.GONE);
        keypadNumberEdit.setText("");
        setTopName(getDisplayTitle());
    }

    /**
     * Finds the title area views; the display name and in-another-call hint start hidden, and the
     * settings icon starts with a small message icon until a signal icon replaces it.
     */
    public final void findCallTopViews() {
        topNameText = (AlwaysMarqueeTextView) findViewById(IdRes.call_top_name);
        topNameText.setEllipsize(TextUtils.TruncateAt.END);
        topNameText.setSelected(true);
        keypadNumberEdit = (EditText) findViewById(IdRes.call_top_keypad_num);
        statusText = (TextView) findViewById(IdRes.call_top_status);
        displayNameText = (TextView)findViewById(IdRes.call_top_display_name);
        displayNameText.setVisibility(View.GONE);

        inAnotherCallHint = (TextView)findViewById(IdRes.call_top_in_another_call_hint);
        inAnotherCallHint.setVisibility(View.GONE);

        settingImage = (ImageView) findViewById(IdRes.call_setting_dialog);
        settingImage.setImageResource(DrawableRes.icon_keypad_sms_little);
        settingImage.setScaleType(ImageView.ScaleType.FIT_START);
        recordingNewFeatureImage = (ImageView) findViewById(IdRes.call_recording_new_feature);
    }

    /**
     * The drawable background is set first and the highlight after it, so an open speaker stays
     * highlighted when the button is re-enabled.
     */
    public final void enableSpeakerButton() {
        if (null != speakerLayout) {
            TZLog.d(TAG, "setSpeakerLayoutEnable ");
            speakerLayout.setEnabled(true);
            speakerLayout.setOnClickListener(this);
            speakerLayout.setBackgroundResource(DrawableRes.call_menu_top_left_xml);
            speakerImage.setImageResource(DrawableRes.icon_call_speaker_on);
            speakerText.setTextColor(getResources()
                    .getColor(ColorRes.blue_light));

            DTCall dtCall = getCurrentCall();
            if (null != dtCall && dtCall.isSpeakerOpen()) {
                speakerLayout.setBackgroundColor(DTApplication.getInstance().getResources()
                        .getColor(ColorRes.keypad_blue_light));
            }
        }
    }

    public final void disableSpeakerButton() {
        if (null != speakerLayout) {
            speakerLayout.setEnabled(false);
            speakerLayout.setBackgroundResource(DrawableRes.call_menu_bg);
            speakerImage.setImageResource(DrawableRes.icon_call_speaker);
            speakerText.setTextColor(getResources()
                    .getColor(ColorRes.gray));
        }
    }

    /**
     * Replaces the bottom bar with the answer and decline layout and rebinds those fields to the
     * fresh views.
     */
    public final void inflateCallInEndLayout() {
        TZLog.d(TAG, "Begin inflateCallInEndLayout");

        if (bottomLayout == null)
            bottomLayout = (RelativeLayout) findViewById(IdRes.call_bottom);

        bottomLayout.removeAllViews();
        this.getLayoutInflater().inflate(LayoutRes2.call_in_bottom, bottomLayout);
        inLayout = (LinearLayout)findViewById(IdRes.call_in_layout);
        inAnswerLayout = (LinearLayout)findViewById(IdRes.call_in_answer);
        inEndLayout = (LinearLayout)findViewById(IdRes.call_in_end);
        inAcceptText = (TextView)findViewById(IdRes.call_in_accept_text);

        if (inAnswerLayout != null) {
            inAnswerLayout.setOnClickListener(this);
        }

        if (inEndLayout != null)
            inEndLayout.setOnClickListener(this);

        TZLog.d(TAG, "End inflateCallInEndLayout");
    }

    /**
     * Replaces the bottom bar with the single end-call layout, unless the keypad is open and its
     * own bar must stay.
     */
    public final void inflateCallOutEndLayout() {
        TZLog.d(TAG, "begin inflateCallOutEndLayout");

        if (keypadShown) {
            return;
        }

        if (bottomLayout == null)
            bottomLayout = (RelativeLayout) findViewById(IdRes.call_bottom);

        bottomLayout.removeAllViews();
        this.getLayoutInflater().inflate(LayoutRes2.call_out_end, bottomLayout);

        TZLog.d(TAG, "end inflateCallOutEndLayout");

        outEndLayout = (LinearLayout)findViewById(IdRes.call_out_end);
        outEndText = (TextView)findViewById(IdRes.call_out_text);

        if (outEndLayout != null)
            outEndLayout.setOnClickListener(this);
    }

    /**
     * Despite its name it inflates nothing: it finds the control panel views already in the
     * activity layout and wires their clicks. The non-null callMenuLayout after the first pass
     * makes later calls return.
     */
    public final void inflateControlPanelLayout() {
        TZLog.d(TAG, "begin inflateControlPanelLayout");

        if (callMenuLayout != null)
            return;

        TZLog.d(TAG, "end inflateControlPanelLayout");

        findCallControlPanelSubViews();

        if (null != muteLayout) {
            muteLayout.setOnClickListener(this);
        }

        if (null != keypadLayout) {
            keypadLayout.setOnClickListener(this);
        }

        if (null != speakerLayout) {
            speakerLayout.setOnClickListener(this);
        }

        if (null != addLayout) {
            addLayout.setOnClickListener(this);
        }

        if (null != contactsLayout) {
            contactsLayout.setOnClickListener(this);
        }

        if (null != messageLayout) {
            messageLayout.setOnClickListener(this);
        }

        if (null != wantToSpeakLayout) {
            wantToSpeakLayout.setOnClickListener(this);
        }
    }

    /**
     * Replaces the bottom bar with the keypad's end and hide buttons; unlike the others it always
     * replaces, ignoring keypadShown.
     */
    public final void inflateKeypadEndLayout() {
        TZLog.d(TAG, "begin inflateKeypadEndLayout");
        if (bottomLayout == null)
            bottomLayout = (RelativeLayout) findViewById(IdRes.call_bottom);
        bottomLayout.removeAllViews();
        this.getLayoutInflater().inflate(LayoutRes2.call_pstn_keypad_bottom, bottomLayout);
        keypadButtonLayout = (LinearLayout)findViewById(IdRes.call_keypad_btoom_btn);
        keypadEndLayout = (LinearLayout)findViewById(IdRes.call_keypad_end);
        keypadHideLayout = (LinearLayout)findViewById(IdRes.call_keypad_hide);

        keypadEndLayout.setOnClickListener(this);
        keypadHideLayout.setOnClickListener(this);
        TZLog.d(TAG, "end inflateKeypadEndLayout");
    }

    /**
     * Inflates the digit grid into menuContainer once and wires all twelve keys to onClick.
     */
    public final void inflateKeypadMenu() {
        if (menuContainer == null)
            return;

        if (null != keypadMenuLayout) {
            return;
        }
        getLayoutInflater().inflate(
                LayoutRes2.activity_call_menu_keypad, menuContainer);
        keypadMenuLayout = (LinearLayout) findViewById(IdRes.call_menu_keypad);
        keypadOneLayout = (LinearLayout) findViewById(IdRes.call_menu_keypad_one_layout);
        keypadTwoLayout = (LinearLayout) findViewById(IdRes.call_menu_keypad_two_layout);
        keypadThreeLayout = (LinearLayout) findViewById(IdRes.call_menu_keypad_three_layout);
        keypadFourLayout = (LinearLayout) findViewById(IdRes.call_menu_keypad_four_layout);
        keypadFiveLayout = (LinearLayout) findViewById(IdRes.call_menu_keypad_five_layout);
        keypadSixLayout = (LinearLayout) findViewById(IdRes.call_menu_keypad_six_layout);
        keypadSevenLayout = (LinearLayout) findViewById(IdRes.call_menu_keypad_seven_layout);
        keypadEightLayout = (LinearLayout) findViewById(IdRes.call_menu_keypad_eight_layout);
        keypadNineLayout = (LinearLayout) findViewById(IdRes.call_menu_keypad_nine_layout);
        keypadTenLayout = (LinearLayout) findViewById(IdRes.call_menu_keypad_ten_layout);
        keypadZeroLayout = (LinearLayout) findViewById(IdRes.call_menu_keypad_zero_layout);
        keypadElevenLayout = (LinearLayout) findViewById(IdRes.call_menu_keypad_eleven_layout);
        keypadOneLayout.setOnClickListener(this);
        keypadTwoLayout.setOnClickListener(this);
        keypadThreeLayout.setOnClickListener(this);
        keypadFourLayout.setOnClickListener(this);
        keypadFiveLayout.setOnClickListener(this);
        keypadSixLayout.setOnClickListener(this);
        keypadSevenLayout.setOnClickListener(this);
        keypadEightLayout.setOnClickListener(this);
        keypadNineLayout.setOnClickListener(this);
        keypadTenLayout.setOnClickListener(this);
        keypadZeroLayout.setOnClickListener(this);
        keypadElevenLayout.setOnClickListener(this);
    }

    /**
     * Inflated once into the root layout; menuContainer being null means the panel is not ready,
     * so nothing is inflated yet.
     */
    public final void inflateVoicemailGreeting() {
        if (menuContainer == null)
            return;

        if (null != voicemailGreetingLayout) {
            return;
        }
        RelativeLayout layout = (RelativeLayout) findViewById(IdRes.call_layout_root);
        getLayoutInflater().inflate(
                LayoutRes2.activity_call_menu_voicemail_greeting, layout);
        voicemailGreetingLayout = (RelativeLayout) findViewById(IdRes.call_menu_voicemail_greeting);
        voicemailSpeakerLayout = (LinearLayout) findViewById(IdRes.call_menu_voicemail_speaker);
        voicemailMessageLayout = (LinearLayout) findViewById(IdRes.call_menu_voicemail_message);
        voicemailAnimImage = (ImageView) findViewById(IdRes.voicemail_lopping_anim_imageview);
        voicemailMessageLayout.setOnClickListener(this);
        voicemailSpeakerLayout.setOnClickListener(this);
    }

    /**
     * Binds every control panel view to its field; the unread dot starts hidden.
     */
    public final void findCallControlPanelSubViews() {
        TZLog.d(TAG, "begin findCallControlPanelSubViews");
        //Music incoming background
        incomingBackground = (ImageView) findViewById(IdRes.incoming_call_bg);
        //Call Control panel
        callMenuLayout = (RelativeLayout) findViewById(IdRes.call_menu);
        menuMainLayout = (LinearLayout) findViewById(IdRes.call_menu_main);
        menuContainer = (FrameLayout) findViewById(IdRes.call_menu_container);
        muteLayout = (LinearLayout) findViewById(IdRes.call_mute_layout);
        muteImage = (ImageView) findViewById(IdRes.call_mute_image);
        muteText = (TextView) findViewById(IdRes.call_mute_text);
        keypadLayout = (LinearLayout) findViewById(IdRes.call_keypad_layout);
        keypadImage = (ImageView) findViewById(IdRes.call_keypad_image);
        keypadText = (TextView) findViewById(IdRes.call_keypad_text);
        speakerLayout = (LinearLayout) findViewById(IdRes.call_speaker_layout);
        speakerImage = (ImageView) findViewById(IdRes.call_speaker_image);
        speakerText = (TextView) findViewById(IdRes.call_speaker_text);
        addLayout = (LinearLayout) findViewById(IdRes.call_add_layout);
        addImage = (ImageView) findViewById(IdRes.call_add_image);
        addText = (TextView) findViewById(IdRes.call_add_text);
        contactsLayout = (LinearLayout) findViewById(IdRes.call_contacts_layout);
        contactsImage = (ImageView) findViewById(IdRes.call_contacts_image);
        contactsText = (TextView) findViewById(IdRes.call_contacts_text);
        messageLayout = (LinearLayout) findViewById(IdRes.call_message_layout);
        messageImage = (ImageView) findViewById(IdRes.call_message_image);
        messageText = (TextView) findViewById(IdRes.call_message_text);
        wantToSpeakLayout = (LinearLayout) findViewById(IdRes.call_wantospeak_layout);
        redPointImage = (ImageView) findViewById(IdRes.iv_red_point);
        redPointImage.setVisibility(View.GONE);
        TZLog.d(TAG, "end findCallControlPanelSubViews");
    }

    /**
     * The user's name goes in the separate display-name view, and the status text is the
     * disconnected message formatted with an empty argument.
     */
    public final void showUserDisconnected(long userId) {
        final String strName = MessageTools.getNameForUserId(userId);
        String strUserLeft = getString(StringIds.call_user_disconnected);
        displayNameText.setVisibility(View.VISIBLE);
        displayNameText.setText(strName);
        strUserLeft = String.format(strUserLeft, "");

        statusText.setText(strUserLeft);
    }

    /**
     * Inflated once, starting hidden; tapping the hint hides it again.
     */
    public final void inflateGroupControlHintLayout() {
        TZLog.d(TAG, "begin inflateGroupControlHintLayout");
        if (null == groupOwnerPopLayout) {
            RelativeLayout layout = (RelativeLayout) findViewById(IdRes.call_layout_root);
            getLayoutInflater().inflate(
                    LayoutRes2.group_call_control_hint, layout);

            groupOwnerPopLayout = (LinearLayout) findViewById(IdRes.call_group_owner_pop_layout);
            groupOwnerPopLayout.setVisibility(View.GONE);
            groupOwnerPopLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != groupOwnerPopLayout) {
                        groupOwnerPopLayout.setVisibility(View.GONE);
                    }
                }
            });
        }

        TZLog.d(TAG, "end inflateGroupControlHintLayout");

    }

    /**
     * Title rules: PSTN calls use their display name; inbound calls look up the caller;
     * PSTN-converted calls use the hybrid name if this side is host, otherwise the caller lookup;
     * other calls join the in-call users with ", ". No call gives "".
     */
    public final String getDisplayTitle() {
        DTCall call = getCurrentCall();
        if (call == null) {
            return "";
        }
        String name = "";
        if (call.isPstnCall()) {
            name = call.getPstnCallDisplayName();
        } else {
            if (call.isInboundCall()) {
                name = getInboundContactTitle();
            } else if (call.isPstnChangeToFreeCall()) {
                if (call.isHost()) {
                    name = call.getHybridFreeCallDisplayName();
                } else {
                    name = getPstnContactTitle();
                }
            } else {
                name = DtUtil.getTitleByUsersWithSplit(call.getUsersInCall(), ", ");
            }
            TZLog.d(TAG, String.format("title %s", name));
        }
        return name;
    }

    /**
     * Free calls list the users being rung, joined by ", "; PSTN calls use their display name.
     */
    public final String getCallingUsersTitle() {
        DTCall call = getCurrentCall();
        if (!call.isPstnCall()) {
            return DtUtil.getTitleByUsersWithSplit(call.getCallingUsers(), ", ");
        } else {
            return call.getPstnCallDisplayName();
        }
    }

    /**
     * A null value leaves the title alone, except for a group host, who sees the no-one-in-call
     * text.
     */
    public final void setTopName(String value) {
        DTCall call = CallManager.getInstance().findCallById(callId);
        if (null == value) {
            if (call.isGroupCall() && call.isGroupCallHost()) {
                topNameText.setText(StringIds.call_no_one_in_the_call);
            }
        } else {
            topNameText.setText(value);
        }
    }

    /**
     * Title for the far end of a PSTN-converted call: its contact name if the sender number is
     * saved, the unknown-number text for that literal number or a null number, otherwise the
     * formatted number. Other calls get "".
     */
    public final String getPstnContactTitle() {
        DTCall call = getCurrentCall();
        if (call == null) {
            return "";
        }

        if (!call.isPstnChangeToFreeCall()) {
            return "";
        }

        String phoneNumber = call.getIncomingCallMsg().getMessageSenderInfo().getPhoneNumber();
        String strName = "";
        if (phoneNumber != null) {
            ContactListItemModel contact = ContactDataMgr.getInstance().findContactByPhone(phoneNumber);
            if (contact != null) {
                strName = contact.getContactNameForUI();
                TZLog.d(TAG, "found the contact name = " + contactName);
            } else {
                if ("99999999999".equals(phoneNumber)) {
                    strName = getString(StringIds.unknown_phone_number);
                } else {
                    strName = DtUtil.getFormatedPhoneNumber(phoneNumber);
                }
            }
        } else {
            strName = getString(StringIds.unknown_phone_number);
        }

        return strName;
    }

    /**
     * Same lookup as getPstnContactTitle but for inbound calls; any other call gives "".
     */
    public final String getInboundContactTitle() {
        DTCall call = getCurrentCall();
        if (call == null) {
            return "";
        }

        if (!call.isInboundCall()) {
            return "";
        }

        String phoneNumber = call.getIncomingCallMsg().getMessageSenderInfo().getPhoneNumber();
        String strName = "";
        if (phoneNumber != null) {
            ContactListItemModel contact = ContactDataMgr.getInstance().findContactByPhone(phoneNumber);
            if (contact != null) {
                strName = contact.getContactNameForUI();
                TZLog.d(TAG, "found the contact name = " + contactName);
            } else {
                if ("99999999999".equals(phoneNumber)) {
                    strName = getString(StringIds.unknown_phone_number);
                } else {
                    strName = DtUtil.getFormatedPhoneNumber(phoneNumber);
                }
            }
        } else {
            strName = getString(StringIds.unknown_phone_number);
        }

        return strName;
    }

    /**
     * Free calls send no DTMF and echo nothing. PSTN calls need the active internet call for its
     * transaction id and stop if it is missing; other calls use 1. The digit is echoed into the
     * keypad field before the message is built and sent through TpClient.
     */
    public final void sendDtmf(String digit) {
        DTCall call = getCurrentCall();
        DebugLogger.logObject("dtCall is null", call);
        if (call == null) {
            return;
        }

        if (call.isFreeElraniaCall()) {
            return ;
        }
        long transactionId = 1L;
        if (call.isPstnCall()) {
            if (PstnCallManager.getInstance().getInternetCall() == null) {
                return ;
            }
            transactionId = PstnCallManager.getInstance().getInternetCall().getTransactionId();
        }

        appendDigitToInput(digit);

        DtPstnCallDTMFMessage notificationMessage = new DtPstnCallDTMFMessage();
        notificationMessage.setSenderId(AppInfo.getInstance().getUserNumber());
        notificationMessage.setConversationUserId(call.getUserId());
        notificationMessage.setGroupChat(false);
        notificationMessage.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        notificationMessage.setEventList(digit);
        notificationMessage.setTransactionId(transactionId);
        TpClient.getInstance().sendMessage(notificationMessage);
        TZLog.d(TAG, "send Dtmf notification msg = " + notificationMessage.toString());
    }

    /**
     * PSTN-converted and inbound calls take numbers from the incoming message or, for a host, from
     * the call. A target that is one of the user's own numbers, not expired (flag 0) and not
     * suspended opens a chat from that number; else a plain chat with the sender.
     */
    public final void openMessageForCall(DTCall call) {
        if (leaveCallScreenIfNeeded()) return;
        if (call == null)
            return;
        if (call.isPstnChangeToFreeCall() || call.isInboundCall()) {
            String targetNumber = null;
            String senderNumber = null;
            if (!call.isHost()) {
                targetNumber = call.getIncomingCallMsg().getTargetPhoneNumber();
                senderNumber = call.getIncomingCallMsg().getMessageSenderInfo().getPhoneNumber();
            } else {
                targetNumber = call.getCallerPhoneNumber();
                senderNumber = call.getCallingPhoneNumber();
            }
            // Stripping non-digits turns the literal "9|9999999999" into "99999999999", which is
            // compared with the target; a null target compares unequal, so no exception arises.
            if (!"9|9999999999".replaceAll("[^\\d]*", "").equals(targetNumber) && targetNumber != null && !targetNumber.isEmpty()) {
                GaldeRiaItemOfMine mine = GaldeRiaNumberManager.getInstance().findMineByNumber(targetNumber);
                if (mine != null && mine.getIsExpire() == 0 && !mine.isSuspendFlag()) {
                    TZLog.d(TAG, "pstn call valid private phone number = " + targetNumber);
                    SmsUtil.startSmsChatWithGaldeRiaNumber(this, targetNumber, senderNumber);
                } else {
                    SmsUtil.startSmsChatWithPhoneNumber(this, senderNumber);
                }
            } else {
                SmsUtil.startSmsChatWithPhoneNumber(this, senderNumber);
            }
        } else if (call.isPstnCall()) {
            String targetNumber = call.getCallingPhoneNumber();
            PSTNCallBase base = PstnCallManager.getInstance().getInternetCall();
            if (base == null) {
                SmsUtil.startSmsChatWithPhoneNumber(this, targetNumber);
            } else {
                String privateNumber = base.createCallerNumber();
                if ("9|9999999999".equals(privateNumber) || privateNumber == null || privateNumber.isEmpty()) {
                    SmsUtil.startSmsChatWithPhoneNumber(this, targetNumber);
                } else {
                    String callerNumber = privateNumber.replaceAll("[^\\d]*", "");
                    GaldeRiaItemOfMine mine = GaldeRiaNumberManager.getInstance().findMineByNumber(callerNumber);
                    if (mine != null && mine.getIsExpire() == 0 && !mine.isSuspendFlag()) {
                        TZLog.d(TAG, "pstn call valid private phone number = " + callerNumber);
                        SmsUtil.startSmsChatWithGaldeRiaNumber(this, callerNumber, targetNumber);
                    } else {
                        SmsUtil.startSmsChatWithPhoneNumber(this, targetNumber);
                    }
                }
            }
        } else {
            // Free calls need a peer user id to open the chat.
            if (call.getUserId() == null || call.getUserId().equals("")) {
                return;
            }

            ChatManager.getInstance().startChatForCall(call.getUserId(), this);
        }
    }

    /**
     * A held call ignores the mute button. Otherwise the highlight is changed first and then the
     * call is muted or unmuted, so the UI follows the flag before the call acts.
     */
    public final void toggleMute() {
        DTCall call = CallManager.getInstance().findCallById(callId);
        if (null == call) {
            return;
        }

        if (call.getCallState() == DTCall.CallState.ONHOLD) {
            return;
        }

        if (call.isMuted()) {
            setMuteState(false);

            call.unmute();
        } else {
            setMuteState(true);
            call.mute();
        }
    }

    /**
     * Opens group control only for a host with a participants manager. Setting the vibrate mode to
     * 1 is what updateGroupControlHint checks, since it shows the hint only while that value is 0.
     */
    public final void openGroupCallControl() {
        DTCall call = getCurrentCall();
        if (null != call && call.isGroupCall() && call.isGroupCallHost() && null != call.getCallParticipantsManager()) {
            if (null != groupOwnerPopLayout) {
                groupOwnerPopLayout.setVisibility(View.GONE);
            }
            AppInfo.getInstance().setVibrateMode(1);
            LocalInfoPrefs.savePopGroupCallOwner();

            Intent intent = new Intent(this, GroupCallControlActivity.class);
            intent.putExtra("callId", callId);
            startActivity(intent);
        }
    }

    /**
     * In demo mode recording toggles straight away together with the add-button timer; otherwise
     * the disclaimer dialog takes over, and the recording broadcasts later update this screen.
     */
    public final void toggleRecording(final DTCall call) {
        if (call == null)  {
            return ;
        }

        AnalyticsLogger.getInstance().logEventFull("pstn_call", "calling_click_recording", null, 0L);
        boolean isDemo = AppInfo.getInstance().getDemo();
        if (isDemo) {
            if (call.isRecording()) {
                call.setRecording(false);
                CallRecordingController.stopRecording(call);
                cancelCallTimer();
            } else {
                call.setRecording(true);
                CallRecordingController.startRecording(call);
                startCallTimer();
            }
            updateRecordingControl(true, call);
        } else {
            RecordingDialogs.showDisclaimerDialog(this, call);
        }
    }

    /**
     * Non-group calls and calls without a group id are supported. Group type bits 1 require a
     * buildable group contact; 6 require the current user to own the group; other types are
     * supported.
     */
    public final boolean isGroupCallSupported() {
        DTCall call = getCurrentCall();
        if (call == null) {
            return false;
        }

        if (call.isGroupCall() && call.getGroupId() != 0L) {
            int groupType = GroupUtils.getGroupTypeBits(call.getGroupId());
            if (1 == groupType) {
                return ContactUtil.buildGroupContact(call.getGroupId()) != null;
            }
            if (6 == groupType) {
                GroupModel groupModel = ContactDataMgr.getInstance().getGroupById(call.getGroupId());
                return groupModel != null && groupModel.getGroupOwnerId() == Long.valueOf(AppInfo.getInstance().getUserNumber()).longValue();
            }
        }

        return true;
    }

    /**
     * Flips speaker routing, the highlight and the call's flag together; turning the speaker on
     * also raises the media volume.
     */
    public final void toggleSpeaker() {
        DTCall call = getCurrentCall();
        if (call == null) {
            return;
        }

        if (call.isSpeakerOpen()) {
            setSpeakerOffBackground();
            AudioUtility.closeSpeaker();
            call.setSpeakerOpened(false);
        } else {
            setSpeakerOnBackground();
            AudioUtility.openSpeaker();
            call.setSpeakerOpened(true);
            raiseSpeakerVolume();
        }
    }

    /**
     * Asks to become an active speaker only when the host is in the call; otherwise a toast
     * explains why not.
     */
    public final void requestToSpeak() {
        DTCall call = getCurrentCall();
        if (null == call) {
            return;
        }

        if (call.isHostInCall()) {
            call.RequestToBeActiveSpeaker();
        } else {
            Toast.makeText(this, StringIds.call_reqeust_speaker_nohost, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The badge stays visible until AppInfo's dirty flag is set.
     */
    public final void updateRecordingFeatureVisibility() {
        boolean hasOpen = AppInfo.getInstance().getDirty();
        recordingNewFeatureImage.setVisibility(hasOpen ? View.GONE : View.VISIBLE);
    }

    /**
     * Picks up a call that was going to voicemail: show CONNECTED with the menu faded in, hide
     * both voicemail panels, show the end bar and hide the answer bar.
     */
    public final void onPickupClicked() {
        DTCall dtCall = getCurrentCall();
        if (null != dtCall) {
            TZLog.d(TAG, "pick up clicked");
            dtCall.pickupCall();
            setCallType(CallType.CONNECTED);
            if (menuMainLayout != null) {
                menuMainLayout.setVisibility(View.VISIBLE);
                showCallMenuWithFadeIn();
            }
            if (null != voicemailTransferLayout) {
                voicemailTransferLayout.setVisibility(View.GONE);
            }

            if (null != voicemailGreetingLayout) {
                voicemailGreetingLayout.setVisibility(View.GONE);
            }

            if (null != outEndLayout) {
                outEndLayout.setVisibility(View.VISIBLE);
            }

            if (null != inLayout) {
                inLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Switches to the greeting view first, then sends the call to voicemail and shows answering
     * text; both analytics events are logged even without a call.
     */
    public final void onTransferVoicemailClicked() {
        TZLog.d(TAG, "\tonTransferVoicemailClicked() is called!!!!");
        setViewForVoicemailGreeting();

        DTCall call = getCurrentCall();
        if (call != null) {
            call.transferToVoiceMail();
            statusText.setText(StringIds.call_answering);
        }

        AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_voicemail_transfer_click", null, 0L);
        AnalyticsLogger.getInstance().logEventWithValue("GaldeRia", "private_phone_voicemail_transfer_click", 0L);
    }

    /**
     * Despite its name it answers: restores the main menu, hides voicemail panels and the answer
     * button, then joins the call and shows ANSWERING.
     */
    public void declineOrAnswer() {
        if (menuMainLayout != null) {
            menuMainLayout.setVisibility(View.VISIBLE);
        }
        if (null != voicemailTransferLayout) {
            voicemailTransferLayout.setVisibility(View.GONE);
        }

        if (null != voicemailGreetingLayout) {
            voicemailGreetingLayout.setVisibility(View.GONE);
        }

        if (null != inAnswerLayout) {
            inAnswerLayout.setVisibility(View.GONE);
        }
        DTCall call = getCurrentCall();
        DebugLogger.logObject("answerCall callObject should not be null", call);
        if (call != null) {
            call.joinCall();
            setCallType(CallType.ANSWERING);
        } else {
            TZLog.e(TAG, "CallActivity answerCall dtCall is null");
        }
    }

    /**
     * finish only schedules the close, so the call lookup after it still works and the call is
     * declined.
     */
    public void hangUpAndFinish() {
        exitCallScreen(false);
        finish();
        DTCall call = CallManager.getInstance().findCallById(callId);

        if (call != null) {
            call.declineCall();
        }
    }

    /**
     * An OUT screen means the call is not yet connected, so it is cancelled; otherwise it is ended
     * on behalf of the current user number.
     */
    public void endCall() {
        DTCall call = getCurrentCall();
        if (call != null) {
            if (callType == CallType.OUT) {
                call.cancelCall(false);
            } else {
                call.endCallByUser(Long.valueOf(AppInfo.getInstance().getUserNumber()));
            }
        }
    }

    /**
     * Slides the menu container up from one full height below to its place over 300 ms.
     */
    public final void startMenuAnimation() {
        AnimationSet animationSet = new AnimationSet(true);

        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 1.0F,
                Animation.RELATIVE_TO_SELF, 0.0F);
        translateAnimation.setDuration(300L);
        animationSet.addAnimation(translateAnimation);
        menuContainer.startAnimation(animationSet);
    }

    /**
     * Rings an extra user, retitles with the users being called and returns to OUT.
     */
    public final void callUser(long userId) {
        getCurrentCall().callUser(userId);
        setTopName(getCallingUsersTitle());
        setCallType(CallType.OUT);
    }

    /**
     * Reapplies call flags to the fresh control panel for a connected call: listener controls if
     * the user is muted, the in-another-call hint, and the hold, speaker and mute highlights.
     */
    public final void restoreCallUiState() {
        DTCall call = getCurrentCall();
        if (call == null) {
            return;
        }
        TZLog.d(TAG, "restoreCallUiState call state = " + call.getCallState());
        if (call.getCallState() == DTCall.CallState.CONNECTED) {
            if (call.isUserMuted(Long.valueOf(AppInfo.getInstance().getUserNumber()))) {
                onCallCanceled(call, false);
            }
            if (call.isRemoteUserInAnotherCall()) {
                setAnotherCallHint(true);
            }
            if (call.getCallState() == DTCall.CallState.ONHOLD) {
                setMuteState(true);
            }
            if (call.isSpeakerOpen()) {
                setSpeakerOnBackground();
            }
            if (call.isMuted()) {
                setMuteState(true);
            }
        }
    }

    /**
     * Needs menuContainer already found. Position 1 shows the main menu and hides the keypad grid;
     * any other value does the reverse; both hide the voicemail panels and play the slide-up
     * animation.
     */
    public final void switchMenuView(int position) {
        int centerX = menuContainer.getWidth() / 2;
        int centerY = menuContainer.getHeight() / 2;
        TZLog.d("Anim", "changeMenuView...position=" + position);
        if (position == 1) {
            if (null != keypadMenuLayout) {
                keypadMenuLayout.setVisibility(View.GONE);
            }
            if (null != menuMainLayout) {
                menuMainLayout.setVisibility(View.VISIBLE);
            }
            if (null != voicemailTransferLayout) {
                voicemailTransferLayout.setVisibility(View.GONE);
            }
            if (null != voicemailGreetingLayout) {
                voicemailGreetingLayout.setVisibility(View.GONE);
            }
            if (null != menuMainLayout) {
                menuMainLayout.requestFocus();
            }
        } else {
            if (null != menuMainLayout) {
                menuMainLayout.setVisibility(View.INVISIBLE);
            }
            if (null != keypadMenuLayout) {
                keypadMenuLayout.setVisibility(View.VISIBLE);
            }
            if (null != voicemailTransferLayout) {
                voicemailTransferLayout.setVisibility(View.GONE);
            }
            if (null != voicemailGreetingLayout) {
                voicemailGreetingLayout.setVisibility(View.GONE);
            }
            if (null != keypadMenuLayout) {
                keypadMenuLayout.requestFocus();
            }
        }
        startMenuAnimation();
    }

    /**
     * Looked up each time; missing layouts are ignored.
     */
    public final void setTopStatusVisibility(int visibility) {
        LinearLayout topStatusLayout = (LinearLayout) findViewById(IdRes.call_top_status_layout);
        if (topStatusLayout != null) {
            topStatusLayout.setVisibility(visibility);
        }
    }

    /**
     * Consumes every touch on the settings icon. On the IN screen it opens a chat with the caller;
     * on build type 1 any touch opens the quality popup; otherwise the popup needs a hold of at
     * least 5 seconds, timed by clickTimer.
     */
    public final void setTouchListenerOnSettings() {
        settingImage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (callType == CallType.IN) {
                    if (leaveCallScreenIfNeeded()) {
                        return true;
                    }
                    // This path uses CallManager's current call rather than the callId lookup.
                    DTCall call = CallManager.getInstance().getCurrentCall();
                    if (call == null) {
                        return true;
                    }
                    if (call.getUserId() != null && !call.getUserId().equals("")) {
                        ChatManager.getInstance().startChatForCall(call.getUserId(), CallActivity.this);
                    }
                    return true;
                }

                if (TpClient.getBuildType() == 1) {
                    createQualityPopup();
                    qualityPopup.showAsDropDown(findViewById(IdRes.call_setting_dialog), 0, 0);
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    clickTimer.reset();
                } else if (event.getAction() == MotionEvent.ACTION_UP && clickTimer.getElapsedSeconds() >= 5L) {
                    createQualityPopup();
                    qualityPopup.showAsDropDown(findViewById(IdRes.call_setting_dialog), 0, 0);
                }

                return true;
            }
        });
    }

    /**
     * Built once and non-focusable, so it shows a warning without taking input from the call
     * screen.
     */
    public final void createBadQualityPopup() {
        if (badQualityPopup == null) {
            View stateView = getLayoutInflater().inflate(LayoutRes2.call_bad_quality_hint, null);
            badQualityPopup = new PopupWindow(stateView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            badQualityPopup.setFocusable(false);
            badQualityPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Built once: binds every diagnostic field, the route list adapter and the settings button. It
     * is focusable with a transparent background.
     */
    public final void createQualityPopup() {
        if (qualityPopup == null) {
            View stateView = getLayoutInflater().inflate(LayoutRes2.call_status_dialog, null);
            callQualityText = (TextView) stateView.findViewById(IdRes.call_status_call_quality_value);
            cpuUsageText = (TextView) stateView.findViewById(IdRes.call_status_cpu_value);
            cloudNodeText = (TextView) stateView.findViewById(IdRes.call_status_cloud_node_value);
            roundTripText = (TextView) stateView.findViewById(IdRes.call_status_roundtrip_value);
            packetLossText = (TextView) stateView.findViewById(IdRes.call_status_packet_loss_value);
            packetDeliveryText = (TextView) stateView.findViewById(IdRes.call_status_packet_delivery_value);
            overallDelayText = (TextView) stateView.findViewById(IdRes.call_status_overall_delay_value);
            waitTimeText = (TextView) stateView.findViewById(IdRes.call_status_wait_time_value);
            audioModeText = (TextView) stateView.findViewById(IdRes.call_status_audio_mode_value);
            rudpText = (TextView) stateView.findViewById(IdRes.call_status_rudp);
            vadText = (TextView) stateView.findViewById(IdRes.call_status_vad);
            secureSocketText = (TextView) stateView.findViewById(IdRes.call_status_securesocket);
            forceTcpText = (TextView) stateView.findViewById(IdRes.call_status_forceusetcp);
            pgsNameText = (TextView) stateView.findViewById(IdRes.call_status_pgsname);
            providerText = (TextView) stateView.findViewById(IdRes.call_status_provider);
            sample44kText = (TextView) stateView.findViewById(IdRes.tv_use44ksample_status);
            staticNoiseText = (TextView) stateView.findViewById(IdRes.tv_staticnoise_limit);
            rudpPriorToTcpText = (TextView) stateView.findViewById(IdRes.tv_rudppriortotcp);
            rtpPingText = (TextView) stateView.findViewById(IdRes.tv_rtppingenabled);
            rtcpPingResultText = (TextView) stateView.findViewById(IdRes.tv_rtcpingresult);


            statusSettingsButton = (Button) stateView.findViewById(IdRes.call_status_settings_button);

            routePathListView = (ListView) stateView.findViewById(IdRes.lv_routepath);
            routePathListView.setDivider(null);
            routePathAdapter = new RouteInfoAdapter();
            routePathListView.setAdapter(routePathAdapter);

            statusSettingsButton.setOnClickListener(this);
            qualityPopup = new PopupWindow(stateView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            qualityPopup.setFocusable(true);
            qualityPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Always enables the button. For recording-capable calls it is disabled again when
     * PSTN-converted, becomes the conference entry in conference mode, or shows the recording
     * state. Other calls get the active add-member icon.
     */
    public final void enableAddButton() {
        if (null != addLayout) {
            addLayout.setEnabled(true);
            addLayout.setOnClickListener(this);
            addLayout.setBackgroundResource(DrawableRes.call_menu_top_left_xml);

            DTCall call = getValidCall();
            if (null != call) {
                if (call.isPstnChangeToFreeCall()) {
                    disableAddButton();
                } else if (conferenceMode) {
                    showAddRecordingHint();
                } else {
                    updateRecordingControl(true, call);
                }
            } else {
                addImage.setImageResource(DrawableRes.icon_call_add_on);
                addText.setTextColor(getResources().getColor(ColorRes.blue_light));
            }
        }
    }

    /**
     * Recording-capable calls keep their recording label in gray; other calls get the gray
     * add-member icon.
     */
    public final void disableAddButton() {
        if (null != addLayout) {
            addLayout.setEnabled(false);
            addLayout.setBackgroundResource(DrawableRes.call_menu_bg);

            DTCall call = getValidCall();
            if (null != call) {
                updateRecordingControl(false, call);
            } else {
                addImage.setImageResource(DrawableRes.icon_call_add);
                addText.setTextColor(getResources()
                        .getColor(ColorRes.gray));
            }
        }
    }

    /**
     * A connected group host, not on the OUT screen, with three or more users gets the
     * end-group-call label; with fewer users the label is left as is. Everyone else gets the plain
     * end-call label.
     */
    public final void updateEndButtonText() {
        DTCall call = getCurrentCall();
        if (call == null) {
            return;
        }

        if (call.isGroupCall() && call.isGroupCallHost() && call.isCallConnected() && callType != CallType.OUT) {
            if (call.getUserCountInCall() >= 3) {
                if (null != outEndText) {
                    outEndText.setText(StringIds.call_end_group_call);
                }
            }
        } else {
            if (null != outEndText) {
                outEndText.setText(StringIds.call_out_end);
            }
        }
    }

    /**
     * Inflated once into the root layout; the panel and its image both route clicks to onClick.
     */
    public final void inflateVoicemailTransfer() {
        if (menuContainer == null)
            return;

        if (null != voicemailTransferLayout) {
            return;
        }
        RelativeLayout layout = (RelativeLayout) findViewById(IdRes.call_layout_root);
        getLayoutInflater().inflate(
                LayoutRes2.activity_call_menu_voicemail_transfer, layout);
        voicemailTransferLayout = (LinearLayout) findViewById(IdRes.call_menu_voicemail_transfer);
        transferImage = (ImageView) findViewById(IdRes.call_transfer_image);
        voicemailTransferLayout.setOnClickListener(this);
        transferImage.setOnClickListener(this);
    }

    /**
     * Chooses the first bottom bar from the call state at creation; setCallType may replace it
     * later.
     */
    public final void initBottomLayout() {
        DTCall call = getCurrentCall();
        TZLog.d(TAG, "initBottomLayout dtCall = " + call);
        if (call == null)
            return;
        TZLog.d(TAG, "initBottomLayout call state  " + call.getCallState());

        if (call.getCallState() == DTCall.CallState.INCOMING) {
            inflateCallInEndLayout();
        } else {
            inflateCallOutEndLayout();
        }
    }

    /**
     * The dialog uses the app's top activity and is skipped when the app is in the background or
     * no activity is on top. Confirming ends the call for everyone; cancel only closes the dialog.
     */
    public final void showEndGroupCallDialog() {
        Activity topActivity = DTApplication.getInstance().getDtActivity();
        if (DTApplication.getInstance().isInBackground() || topActivity == null) {
            return;
        }

        CustomDialog.createWithNoteAndTwoButtons(
                topActivity,
                topActivity.getResources().getString(StringIds.call_end_group_call),
                topActivity.getResources().getString(StringIds.call_end_group_call_confirm),
                null,
                topActivity.getResources().getString(StringIds.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        CallActivity.this.endCall();
                    }
                },
                topActivity.getResources().getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }
        );
    }

    /**
     * Hides the main menu, voicemail panels and both end bars, shows the keypad grid and its
     * buttons, then marks the keypad open and makes sure the tone player exists.
     */
    public final void showKeypadMenu() {
        if (null != menuMainLayout) {
            menuMainLayout.setVisibility(View.INVISIBLE);
        }
        if (null != keypadMenuLayout) {
            keypadMenuLayout.setVisibility(View.VISIBLE);
        }
        if (null != voicemailTransferLayout) {
            voicemailTransferLayout.setVisibility(View.GONE);
        }

        if (null != voicemailGreetingLayout) {
            voicemailGreetingLayout.setVisibility(View.GONE);
        }
        if (null != inLayout) {
            inLayout.setVisibility(View.GONE);
        }

        if (null != outEndLayout) {
            outEndLayout.setVisibility(View.GONE);
        }

        if (null != keypadButtonLayout) {
            keypadButtonLayout.setVisibility(View.VISIBLE);
        }
        keypadShown = true;
        initToneHelper();
    }

    /**
     * Inverse of showKeypadMenu for visibility; it does not change keypadShown, which hideKeypad
     * handles.
     */
    public final void showMenuMainLayout() {
        if (null != menuMainLayout) {
            TZLog.d(TAG, "setMenuMainVisible ");
            menuMainLayout.setVisibility(View.VISIBLE);
        }
        if (null != keypadMenuLayout) {
            keypadMenuLayout.setVisibility(View.GONE);
        }
        if (null != voicemailTransferLayout) {
            voicemailTransferLayout.setVisibility(View.GONE);
        }

        if (null != voicemailGreetingLayout) {
            voicemailGreetingLayout.setVisibility(View.GONE);
        }

        if (null != keypadButtonLayout) {
            keypadButtonLayout.setVisibility(View.GONE);
        }

        if (null != outEndLayout) {
            outEndLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lazily created, so only keypad use allocates the player.
     */
    public final void initToneHelper() {
        if (toneHelper == null) {
            toneHelper = new DtmfPlayer(this);
        }
    }

    public final void releaseToneHelper() {
        if (toneHelper != null) {
            toneHelper.release();
            toneHelper = null;
        }
    }

    /**
     * Cancels any running timer first, so only one timer is ever live; this one fires once after
     * 5000 ms and calls enableAddButton.
     */
    public final void startCallTimer() {
        cancelCallTimer();
        callTimer = new DTTimer(5000L, false, new DTTimer.Listener() {
            @Override
            public void onTimer(DTTimer timer) {
                TZLog.i(TAG, "TIMEOUT_FINISH...");
                enableAddButton();
            }
        });
        callTimer.startTimer();
    }

    public final void cancelCallTimer() {
        if (callTimer != null) {
            callTimer.stopTimer();
            callTimer = null;
        }
    }

    /**
     * Plays the fade-in and makes the panel visible in the same step.
     */
    public final void showCallMenuWithFadeIn() {
        if (null != callMenuLayout) {
            Animation fadeinAnimation = AnimationUtils.loadAnimation(this, AnimationResIds.fadein);
            callMenuLayout.startAnimation(fadeinAnimation);
            callMenuLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the caller-number banner when the call type is not 0 and the call gives a non-empty
     * number. Type 1 shows the caller number, or the access code in conference mode; type 2 the
     * callee number; type 3 the callee for incoming calls and the caller otherwise.
     */
    public final void updateCallerNumber() {
        DTCall call = getCurrentCall();
        if (call == null)
            return;
        if (call.getCallType() == 0)
            return;
        String callNumber = call.generateCallerNumber(this);
        if (callNumber == null || "".equals(callNumber))
            return;
        // The banner views are looked up once and stay visible afterwards.
        if (callerNumberLayout == null) {
            RelativeLayout layout = (RelativeLayout) findViewById(IdRes.call_layout_root);
            callerNumberLayout = (LinearLayout) layout.findViewById(IdRes.call_caller_number);
            callerNumberLayout.setVisibility(View.VISIBLE);
            callerNumberText = (TextView) callerNumberLayout.findViewById(IdRes.call_caller_number_text);
            callerNumberLayout.getViewTreeObserver();
        }

        if (call.getCallType() == 1) {
            if (conferenceMode) {
                callerNumberText.setText(getString(StringIds.conference_call_access_code) + accessCode);
            } else {
                callerNumberText.setText(getString(StringIds.call_caller_number, DtUtil.getFormatedGaldeRiaNumber(callNumber)));
            }
        } else if (call.getCallType() == 2) {
            callerNumberText.setText(getString(StringIds.call_callee_number, DtUtil.getFormatedGaldeRiaNumber(callNumber)));
        } else if (call.getCallType() == 3) {
            if ((call.getCallState() == DTCall.CallState.INCOMING) || (call.getIncomingCallMsg() != null)) {
                callerNumberText.setText(getString(StringIds.call_callee_number, DtUtil.getFormatedGaldeRiaNumber(callNumber)));
            } else {
                callerNumberText.setText(getString(StringIds.call_caller_number, DtUtil.getFormatedGaldeRiaNumber(callNumber)));
            }
        }
    }

    /**
     * Only raises the media stream, to half its maximum plus two. Example: max 15 gives 15 / 2 + 2
     * = 9, so a volume of 4 becomes 9 and a volume of 12 is left alone.
     */
    public final void raiseSpeakerVolume() {
        AudioManager am = (AudioManager) DTApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        TZLog.d(TAG, "resetSpeakerLouder, maxVolume:" + maxVolume + ", music_volume:" +
                volume + ", music_volume_max:" + maxVolume);
        int adjustVolume = maxVolume / 2 + 2;

        if (volume < adjustVolume) {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, adjustVolume, 0);
            int newVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            TZLog.d(TAG, "resetSpeakerLouder, newVolume:" + newVolume);
        }
    }

    /**
     * The hint goes only to a group host on a connected call, while the vibrate mode is 0 and the
     * launch count is under 3. Each time it is shown the count goes up by one, so it appears at
     * most three times: counts 0, 1 and 2.
     */
    public final void updateGroupControlHint() {
        DTCall call = getCurrentCall();
        if (null != call && call.isGroupCall() && call.isGroupCallHost()) {
            if (AppInfo.getInstance().getVibrateMode() == 0 &&
                    call.getCallState() == DTCall.CallState.CONNECTED &&
                    AppInfo.getInstance().getLaunchCount() < 3) {
                inflateGroupControlHintLayout();

                if (groupOwnerPopLayout.getVisibility() == View.GONE) {
                    groupOwnerPopLayout.setVisibility(View.VISIBLE);
                    int launchCount = AppInfo.getInstance().getLaunchCount() + 1;
                    AppInfo.getInstance().setLaunchCount(launchCount);
                    LocalInfoPrefs.savePopGroupCallOwnerShow();
                }
            }
        } else {
            if (null != groupOwnerPopLayout) {
                groupOwnerPopLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Speakers get mute and add; listeners get request-to-speak instead.
     */
    public final void updateSpeakerControl() {
        DTCall call = getCurrentCall();
        if (null != call) {
            if (call.isSpeaker()) {
                showSpeakerControls();
            } else {
                showListenerControls();
            }
        }
    }

    public final void showListenerControls() {
        if (null != addLayout) {
            addLayout.setVisibility(View.GONE);
        }

        if (null != wantToSpeakLayout) {
            wantToSpeakLayout.setVisibility(View.VISIBLE);
        }

        disableMuteButton();
    }

    public final void showSpeakerControls() {
        if (null != addLayout) {
            addLayout.setVisibility(View.VISIBLE);
        }

        if (null != wantToSpeakLayout) {
            wantToSpeakLayout.setVisibility(View.GONE);
        }

        enableMuteButton();
    }

    /**
     * Inflates the greeting panel and hides the control panel, background, menus and transfer
     * panel. It turns the speaker highlight off, starts the cached animation and installs the
     * answer bar relabelled as pick up, with the end bar hidden and the status shown.
     */
    public final void setViewForVoicemailGreeting() {
        TZLog.d(TAG, "\tsetViewForVoicemailGreeting is called!!!!");
        inflateVoicemailGreeting();
        if (null != callMenuLayout) {
            callMenuLayout.setVisibility(View.GONE);
        }
        if (null != incomingBackground) {
            incomingBackground.setVisibility(View.GONE);
        }
        if (null != menuMainLayout) {
            menuMainLayout.setVisibility(View.INVISIBLE);
        }

        if (null != keypadMenuLayout) {
            keypadMenuLayout.setVisibility(View.GONE);
        }

        if (null != voicemailTransferLayout) {
            voicemailTransferLayout.setVisibility(View.GONE);
        }

        if (null != voicemailGreetingLayout) {
            voicemailGreetingLayout.setVisibility(View.VISIBLE);
        }
        setSpeakerOffBackground();

        if (null != voicemailSpeakerLayout) {
            voicemailSpeakerLayout.setEnabled(true);
        }

        if (null == voicemailAnimation) {
            if (null != voicemailAnimImage) {
                voicemailAnimImage.setBackgroundResource(AnimationResIds.anim_voice_from);
                voicemailAnimation = (AnimationDrawable)voicemailAnimImage.getBackground();
            }
        }

        if (null != voicemailAnimation) {
            // When called on the main thread, runOnUiThread runs the start at once.
            runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    voicemailAnimation.start();
                }
            });
        }

        inflateCallInEndLayout();

        if (null != inLayout) {
            inLayout.setVisibility(View.VISIBLE);
            TZLog.d(TAG, " set text to pick up");
            inAcceptText.setText(StringIds.call_in_pickup);
        }


        if (null != outEndLayout) {
            outEndLayout.setVisibility(View.GONE);
        }

        setTopStatusVisibility(View.VISIBLE);
        if (null != statusText) {
            statusText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows only the voicemail transfer panel, hiding the control panel, background, main menu,
     * keypad and greeting.
     */
    public final void setViewForVoicemailTransfer() {
        TZLog.d(TAG, "setViewForVoicemailTransfer is called!!!!");
        inflateVoicemailTransfer();
        if (null != callMenuLayout)
            callMenuLayout.setVisibility(View.GONE);
        if (null != incomingBackground) {
            incomingBackground.setVisibility(View.GONE);
        }
        if (null != menuMainLayout) {
            menuMainLayout.setVisibility(View.INVISIBLE);
        }

        if (null != keypadMenuLayout) {
            keypadMenuLayout.setVisibility(View.GONE);
        }

        if (null != voicemailTransferLayout) {
            voicemailTransferLayout.setVisibility(View.VISIBLE);
        }

        if (null != voicemailGreetingLayout) {
            voicemailGreetingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Quality 0 to 2 sets label and signal icon; quality 2 also shows the warning popup while in
     * the foreground, other values close it. Out of range leaves "--" and the icon unchanged.
     * Example: 2 gives "bad". Details fill only while the quality popup is showing.
     */
    public final void updateQualityStatus() {
        if (destroyed) {
            TZLog.e(TAG, String.format("Call change status when activity is destoryed"));
            return;
        }
        createQualityPopup();
        createBadQualityPopup();

        String quality = "--";
        CallQuality callQuality = CallQualityStatisticMgr.getInstance().getCallQuality();
        int qualityValue = callQuality.getQuality();
        if (qualityValue >= 0 && qualityValue <= 2) {
            quality = qualityLabels[qualityValue];
            settingImage.setImageDrawable(getResources().getDrawable(qualityIcons[qualityValue]));
            if (qualityValue == 2) {
                if (!DTApplication.getInstance().isInBackground()) {
                    createBadQualityPopup();
                    if (badQualityPopup != null) {
                        View bottomArea = findViewById(IdRes.call_setting_dialog);
                        if (bottomArea != null) {
                            badQualityPopup.showAsDropDown(bottomArea, 0, 0);
                        }
                    }
                }
            } else {
                if (badQualityPopup != null) {
                    badQualityPopup.dismiss();
                }
            }
        }

        // Boolean and numeric settings are shown as text, such as "true" or "1"; route rows
        // refresh only when a list is held.
        if (qualityPopup.isShowing()) {
            callQualityText.setText(quality);
            cpuUsageText.setText(callQuality.getCpu_usage());
            cloudNodeText.setText(callQuality.getCloud_node());
            roundTripText.setText(callQuality.getRoudtrip());
            packetLossText.setText(callQuality.getPacketloss());
            packetDeliveryText.setText(callQuality.getPackey_delivery());
            overallDelayText.setText(callQuality.getOveralldelay());
            waitTimeText.setText(callQuality.getWait_time());

            int use44kSampleRate = DeviceConfigManager.getInstance().isUse44kSampleRate() ? 1 : 0;
            sample44kText.setText(String.valueOf(use44kSampleRate));
            staticNoiseText.setText("" + DeviceConfigManager.getInstance().getWeakWifiEnableStatus());
            rudpPriorToTcpText.setText("" + DeviceConfigManager.getInstance().getRudpPriorToTcp());
            rtpPingText.setText("" + DeviceConfigManager.getInstance().isMultiRatesDialogEnabled());
            if (DeviceConfigManager.getInstance().isMultiRatesDialogEnabled()) {
                DTCall call = getCurrentCall();
                if (call != null && call.getCurrentRtcServer() != null) {
                    rtcpPingResultText.setText(call.getCurrentRtcServer().serverIp);
                }
            }

            if (TpClient.getAudioMethodMode() == 0) {
                audioModeText.setText("0");
            } else {
                audioModeText.setText("1");
            }
            if (routeList != null && routeList.size() > 0) {
                routePathAdapter.setRoutes(routeList);
                routePathAdapter.notifyDataSetChanged();
            }
            if (TpClient.getInstance().isClientMcsRUDPEnabled()) {
                rudpText.setText("1");
            } else {
                rudpText.setText("0");
            }
            if (TpClient.getInstance().isClientSecureSocketEnabled()) {
                secureSocketText.setText("1");
            } else {
                secureSocketText.setText("0");
            }
            DTCall dtCall = getCurrentCall();
            if (dtCall != null) {
                vadText.setText("" + dtCall.getVADStatus());
                forceTcpText.setText("" + dtCall.isForceUsingTcp());
                // The provider details come from the active internet call and are shown only for
                // call type 1.
                if (dtCall.getCallType() == 1) {
                    PstnCall call = PstnCallManager.getInstance().getInternetCall();
                    if (call != null) {
                        PstnCallInfo result = call.getCallResult();
                        if (result != null) {
                            pgsNameText.setText(result.getPgs());
                            providerText.setText("" + result.getProviderId());
                        }
                    }
                }

            }
        }
    }

    /**
     * The state is stored before the call check, so a later onResume can reapply it even if this
     * call finds no call or no views yet.
     */
    public final void setCallType(CallType type) {
        TZLog.d(TAG, "setCallType callType = " + type);
        callType = type;

        DTCall call = getCurrentCall();
        if (null == call) {
            TZLog.e(TAG, "setCallType dtCall is null");
            return;
        }

        if (callType == null) {
            return;
        }

        switch (callType) {
            // Outgoing: signal icon reset, control panel faded in, end bar shown, status set to
            // calling. Mute and keypad off, message on, add enabled unless a free call, then
            // message disabled for hidden caller ids or conferences. Speaker and contacts on, end
            // label refreshed.
            case OUT:
                TZLog.d(TAG, "setCallType OUT state");
                if (null != incomingBackground) {
                    incomingBackground.setVisibility(View.GONE);
                }

                setTopStatusVisibility(View.VISIBLE);

                settingImage.setVisibility(View.VISIBLE);
                settingImage.setImageResource(DrawableRes.icon_signal_strongle);
                if (callMenuLayout != null && callMenuLayout.getVisibility() != View.VISIBLE) {
                    showCallMenuWithFadeIn();
                }

                if (outEndLayout != null) {
                    outEndLayout.setVisibility(View.VISIBLE);
                }

                statusText.setText(StringIds.call_calling);
                disableMuteButton();
                disableKeypadButton();
                enableMessageButton();
                if (call.isFreeElraniaCall()) {
                    disableAddButton();
                } else {
                    enableAddButton();
                }

                // On a PSTN call the message button is disabled when the caller number equals the
                // literal value or, with no internet call, when the caller id is "anonymous";
                // conference mode disables it too.
                if (call != null && call.isPstnCall()) {
                    PSTNCallBase base = PstnCallManager.getInstance().getInternetCall();
                    if (base != null) {
                        String targetPhoneNumber = base.createCallerNumber();
                        if (targetPhoneNumber != null && !targetPhoneNumber.isEmpty()) {
                            if (targetPhoneNumber.equals("9|9999999999")) {
                                disableMessageButton();
                            }
                        }
                    } else {
                        String callerId = AppInfo.getInstance().getCallerId();
                        if (callerId != null && !callerId.isEmpty()) {
                            if (callerId.equals("anonymous")) {
                                disableMessageButton();
                            }
                        }
                    }

                    if (conferenceMode) {
                        disableMessageButton();
                    }
                } else if (call != null && call.isPstnChangeToFreeCall() && call.isHost()) {
                    String targetPhoneNumber = call.getCallerPhoneNumber();
                    if (targetPhoneNumber != null && !targetPhoneNumber.isEmpty()) {
                        if ("9|9999999999".replaceAll("[^\\d]*", "").equals(targetPhoneNumber)) {
                            disableMessageButton();
                        }
                    } else {
                        String callerId = AppInfo.getInstance().getCallerId();
                        if (callerId != null && !callerId.isEmpty()) {
                            if (callerId.equals("anonymous")) {
                                disableMessageButton();
                            }
                        }
                    }
                }

                enableSpeakerButton();
                enableContactsButton();

                updateEndButtonText();
                break;
            // Incoming: show the background, hide the control panel and end bar, show the number
            // and the answer bar labelled answer, then switch to the voicemail transfer view if
            // the target number uses voicemail.
            case IN:
                if (null != incomingBackground) {
                    incomingBackground.setVisibility(View.VISIBLE);
                }

                if (null != callMenuLayout) {
                    callMenuLayout.setVisibility(View.INVISIBLE);
                }

                if (null != outEndLayout) {
                    outEndLayout.setVisibility(View.GONE);
                }

                statusText.setText(phoneNumberText);

                if (null != inLayout) {
                    inLayout.setVisibility(View.VISIBLE);
                }

                if (inAcceptText != null) {
                    TZLog.d(TAG, " set text to answer");
                    inAcceptText.setText(StringIds.call_in_answer);
                }

                changeToTransferToVoiceMailStateIfNecessary();
                TZLog.d(TAG, "reset answer&pickup method is called");
                break;
            // Answering: rebuild the end bar and fade the panel in. A call going to voicemail
            // shows the decline button and pick-up text; others show the end bar and answering
            // text. Mute, keypad and add off; speaker, contacts and message on, with message
            // turned off for hidden senders.
            case ANSWERING:
                if (null != incomingBackground) {
                    incomingBackground.setVisibility(View.GONE);
                }

                setTopStatusVisibility(View.VISIBLE);

                settingImage.setVisibility(View.VISIBLE);
                settingImage.setImageResource(DrawableRes.icon_signal_strongle);
                inflateCallOutEndLayout();
                if (callMenuLayout != null && callMenuLayout.getVisibility() != View.VISIBLE) {
                    showCallMenuWithFadeIn();
                }

                if (!call.isTransferingToVoiceMail()) {
                    if (outEndLayout != null) {
                        outEndLayout.setVisibility(View.VISIBLE);
                    }
                    if (null != inEndLayout) {
                        inEndLayout.setVisibility(View.GONE);
                    }
                    statusText.setText(StringIds.call_answering);
                } else {
                    if (null != outEndLayout) {
                        outEndLayout.setVisibility(View.GONE);
                    }

                    if (null != inEndLayout) {
                        inEndLayout.setVisibility(View.VISIBLE);
                    }
                    statusText.setText(StringIds.call_in_pickup);
                }

                disableMuteButton();
                disableKeypadButton();
                disableAddButton();
                enableSpeakerButton();
                enableContactsButton();
                enableMessageButton();
                if (call != null && call.isInboundCall()) {
                    if ("99999999999".equals(call.getIncomingCallMsg().getMessageSenderInfo().getPhoneNumber())) {
                        disableMessageButton();
                    }
                } else if (call != null && call.isPstnChangeToFreeCall()) {
                    if (!call.isHost()) {
                        if ("99999999999".equals(call.getIncomingCallMsg().getMessageSenderInfo().getPhoneNumber())) {
                            disableMessageButton();
                        }
                    } else {
                        String callerId = AppInfo.getInstance().getCallerId();
                        if (callerId != null && !callerId.isEmpty()) {
                            if (callerId.equals("anonymous")) {
                                disableMessageButton();
                            }
                        }
                    }
                }

                // Inbound calls retitle with the caller's contact name or formatted number.
                if (call != null && call.isInboundCall()) {
                    setTopName(getInboundContactTitle());
                }
                break;
            // Connected: retitle, fade the panel in and rebuild the end bar, unless the keypad is
            // open. A voicemail-bound call shows the greeting view instead. Buttons then depend on
            // the call kind, and the speaker or listener controls follow the call's role.
            case CONNECTED:
                if (null != incomingBackground) {
                    incomingBackground.setVisibility(View.GONE);
                }
                setTopStatusVisibility(View.VISIBLE);
                settingImage.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                setTopName(getDisplayTitle());
                settingImage.setImageResource(DrawableRes.icon_signal_strongle);
                if (callMenuLayout != null && callMenuLayout.getVisibility() != View.VISIBLE) {
                    showCallMenuWithFadeIn();
                }
                inflateCallOutEndLayout();
                if (!keypadShown) {
                    if (!call.isTransferingToVoiceMail()) {
                        if (outEndLayout != null) {
                            outEndLayout.setVisibility(View.VISIBLE);
                        }
                        if (null != inEndLayout) {
                            inEndLayout.setVisibility(View.GONE);
                        }
                    } else {
                        setViewForVoicemailGreeting();

                        if (null != outEndLayout) {
                            outEndLayout.setVisibility(View.GONE);
                        }

                        if (null != inEndLayout) {
                            inEndLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                enableSpeakerButton();

                if (null != call && call.isSpeakerOpen()) {
                    setSpeakerOnBackground();
                }

                enableContactsButton();
                enableMuteButton();
                enableMessageButton();
                // PSTN and inbound calls get keypad and add; PSTN-converted calls lose both; free
                // calls get add only when isGroupCallSupported allows it. Message is switched off
                // for hidden caller ids, the literal sender number and conferences.
                if (call != null && call.isPstnCall()) {
                    enableAddButton();
                    enableKeypadButton();
                    String callerId = AppInfo.getInstance().getCallerId();
                    if (callerId != null && !callerId.isEmpty()) {
                        if (callerId.equals("anonymous")) {
                            disableMessageButton();
                        }
                    }

                    if (conferenceMode) {
                        disableMessageButton();
                    }
                } else if (call != null && call.isInboundCall()) {
                    enableKeypadButton();
                    enableAddButton();
                    if ("99999999999".equals(call.getIncomingCallMsg().getMessageSenderInfo().getPhoneNumber())) {
                        disableMessageButton();
                    }
                } else if (call != null && call.isPstnChangeToFreeCall()) {
                    disableAddButton();
                    disableKeypadButton();
                    if (!call.isHost()) {
                        if ("99999999999".equals(call.getIncomingCallMsg().getMessageSenderInfo().getPhoneNumber())) {
                            disableMessageButton();
                        }
                    } else {
                        String callerId = AppInfo.getInstance().getCallerId();
                        if (callerId != null && !callerId.isEmpty()) {
                            if (callerId.equals("anonymous")) {
                                disableMessageButton();
                            }
                        }
                    }
                } else {
                    if (isGroupCallSupported()) {
                        enableAddButton();
                    } else {
                        disableAddButton();
                    }
                    disableKeypadButton();
                }

                updateEndButtonText();

                updateSpeakerControl();
                break;
            // Reconnecting: panel shown and end bar visible; mute, keypad and add off; speaker and
            // contacts on; message only while the app connection is up. An open keypad is closed
            // so the normal menu returns.
            case RECONNECTING:
                if (null != incomingBackground) {
                    incomingBackground.setVisibility(View.GONE);
                }
                setTopStatusVisibility(View.VISIBLE);
                settingImage.setVisibility(View.VISIBLE);
                settingImage.setImageResource(DrawableRes.icon_signal_strongle);

                if (callMenuLayout != null) {
                    callMenuLayout.setVisibility(View.VISIBLE);
                    showCallMenuWithFadeIn();
                }
                if (outEndLayout != null) {
                    outEndLayout.setVisibility(View.VISIBLE);
                }

                disableMuteButton();
                disableKeypadButton();
                disableAddButton();
                enableSpeakerButton();

                enableContactsButton();
                if (AppConnectionManager.getInstance().isConnected()) {
                    enableMessageButton();
                } else {
                    disableMessageButton();
                }

                if (keypadShown) {
                    hideKeypad();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A call going to voicemail is picked up instead of answered; otherwise the answer is logged
     * as inbound PSTN or free before declineOrAnswer joins the call.
     */
    public final void answerIncomingCall() {
        final DTCall call = getCurrentCall();
        if (call != null) {
            if (call.isTransferingToVoiceMail()) {
                onPickupClicked();
                return;
            } else {
                if (call.isInboundCall()) {
                    AnalyticsLogger.getInstance().logEventFull("inbound_call", "inbound_pstn_call_answer", null, 0L);
                } else {
                    AnalyticsLogger.getInstance().logEventFull("inbound_call", "inbound_free_call_answer", null, 0L);
                }
            }
        }
        declineOrAnswer();
    }

    /**
     * Hides the title and shows the digit field. If the field still holds exactly the call title,
     * the digit replaces it; otherwise it is appended, so "12" plus "3" gives "123". The cursor is
     * then moved to the end.
     */
    public final void appendDigitToInput(String digits) {
        topNameText.setVisibility(View.GONE);
        keypadNumberEdit.setVisibility(View.VISIBLE);

        String title = getDisplayTitle();
        String currentNumber = keypadNumberEdit.getText().toString().trim();
        if (currentNumber != null && currentNumber.equals(title)) {
            keypadNumberEdit.setText(digits);
        } else {
            keypadNumberEdit.setText(String.format("%s%s", currentNumber, digits));
        }

        Editable editable = keypadNumberEdit.getText();
        if (editable instanceof Spannable) {
            Selection.setSelection(editable, editable.length());
        }
    }

    /**
     * Turns the add button into the conference entry with the active colour.
     */
    public final void showAddRecordingHint() {
        addImage.setImageResource(DrawableRes.icon_call_conference);
        addText.setTextColor(getResources().getColor(ColorRes.blue_light));
        addText.setText(StringIds.conference_call_conference);
    }

    /**
     * Only inbound calls apply. If the number the call was made to is one of the user's own
     * numbers with voicemail use and status both 1, the transfer panel is shown.
     */
    public final void changeToTransferToVoiceMailStateIfNecessary() {
        TZLog.d(TAG, "changeToTransferToVoiceMailStateIfNecessary");
        DTCall call = getCurrentCall();
        if (call == null)
            return;

        if (call.isInboundCall()) {
            String targetPhoneNumber = call.getIncomingCallMsg().getTargetPhoneNumber();

            GaldeRiaItemOfMine mine = null;
            if (targetPhoneNumber != null) {
                mine = GaldeRiaNumberManager.getInstance().findMineByNumber(targetPhoneNumber);
            }

            if (mine != null && mine.getUseVoicemail() == 1 && mine.getVoicemailStatus() == 1) {
                setViewForVoicemailTransfer();
            }
        }
    }

    /**
     * Builds the incoming caller's name. Inbound and PSTN-converted calls look the sender number
     * up in contacts. Other calls try the intent name, a contact, a follower, the unknown-user
     * cache, then a generic unknown label. The status row is shown first and may be hidden again
     * below.
     */
    public final void showIncomingCallInfo(DTCall call) {
        LinearLayout topStatusLayout = (LinearLayout) findViewById(IdRes.call_top_status_layout);
        if (topStatusLayout != null) {
            topStatusLayout.setVisibility(View.VISIBLE);
        }
        String phoneNumber = call.getIncomingCallMsg().getMessageSenderInfo().getPhoneNumber();
        if (call.isInboundCall()) {
            DebugLogger.logObject("incomingPhoneNumber should not be null", phoneNumber);
            if (phoneNumber != null) {
                ContactListItemModel contact = ContactDataMgr.getInstance().findContactByPhone(phoneNumber);
                if (contact != null) {
                    contactName = contact.getContactNameForUI();
                    topNameText.setText(contactName);
                    TZLog.d(TAG, "found the contact name = " + contactName);
                } else {
                    contactName = "";
                }
            } else {
                contactName = "";
            }
        } else if (call.isPstnChangeToFreeCall()) {
            if (phoneNumber != null) {
                ContactListItemModel contact = ContactDataMgr.getInstance().findContactByPhone(phoneNumber);
                if (contact != null) {
                    contactName = contact.getContactNameForUI();
                    topNameText.setText(contactName);
                    TZLog.d(TAG, "found the contact name = " + contactName);
                } else {
                    contactName = "";
                }
            } else {
                contactName = "";
            }
        } else {
            ContactListItemModel contact = ContactDataMgr.getInstance().getContactByUserId(Long.valueOf(call.getIncomingCallMsg().getSenderId()));
            if (contact != null) {
                if (contactName == null || contactName.isEmpty()) {
                    contactName = contact.getDisplayName();
                }
            }
            DTFollowerInfo followerInfo = FollowListManager.getInstance().findFollower(Long.valueOf(call.getIncomingCallMsg().getSenderId()));
            if (followerInfo != null) {
                if (contactName == null || contactName.isEmpty()) {
                    contactName = followerInfo.displayName;
                }
            }
            if (contactName == null || contactName.isEmpty()) {
                DTContact dtContact = UnknownUserManager.getInstance().getContact(Long.valueOf(call.getIncomingCallMsg().getSenderId()));
                DebugLogger.logObject("contact should not be null", dtContact);
                if (dtContact == null) {
                    contactName = getString(StringIds.unknown);
                } else {
                    contactName = MessageTools.getCallTitle(dtContact.getUserId());
                }
            }
            if (contactName == null || contactName.isEmpty()) {
                TZLog.e(TAG, "strName is null");
                contactName = getString(StringIds.unknown);
            }
            topNameText.setText(contactName);
        }

        // Group calls keep the intent's number; others show the formatted sender number.
        if (phoneNumber != null && !phoneNumber.isEmpty() && !call.isGroupCall()) {
            phoneNumberText = call.getIncomingCallMsg().getMessageSenderInfo().getPhoneNumber();
            phoneNumberText = DtUtil.getFormatedPhoneNumber(phoneNumber);
        }

        if (call.isInboundCall()) {
            TZLog.d(TAG, "incomingPhoneNumber " + phoneNumber);
            // With no contact match the formatted number becomes the title and the status row is
            // hidden; the literal number or a null number gives the unknown-number title. The
            // settings icon is hidden for these calls.
            if (phoneNumber != null && !"99999999999".equals(phoneNumber)) {
                if (contactName.isEmpty()) {
                    contactName = phoneNumberText;
                    topNameText.setText(contactName);
                    setTopStatusVisibility(View.GONE);
                }
            } else {
                contactName = getString(StringIds.unknown_phone_number);
                topNameText.setText(contactName);
                setTopStatusVisibility(View.GONE);
            }
            settingImage.setVisibility(View.GONE);
        } else if (call.isPstnChangeToFreeCall()) {
            TZLog.d(TAG, "incomingPhoneNumber " + phoneNumber);
            if (phoneNumber != null && !"99999999999".equals(phoneNumber)) {
                if (contactName.isEmpty()) {
                    contactName = phoneNumberText;
                    topNameText.setText(contactName);
                    setTopStatusVisibility(View.GONE);
                }
            } else {
                contactName = getString(StringIds.unknown_phone_number);
                topNameText.setText(contactName);
                setTopStatusVisibility(View.GONE);
            }
            settingImage.setVisibility(View.GONE);
        }
        // Applies the incoming layout once names are set, so the IN case shows the number just
        // stored.
        setCallType(CallType.IN);
    }

    /**
     * Closes any earlier alert, then shows a two-button dialog on the app's top activity unless in
     * the background: OK keeps the speaker role, listen-only demotes the user. Either button
     * clears permissionDialog.
     */
    public final void showPromoteSpeakerAlert() {
        if (permissionDialog != null) {
            if (permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
            permissionDialog = null;
        }

        Activity topActivity = DTApplication.getInstance().getDtActivity();
        if (DTApplication.getInstance().isInBackground() || topActivity == null) {
            return;
        }
        permissionDialog = CustomDialog.createWithNoteAndTwoButtons(
                topActivity,
                topActivity.getResources().getString(StringIds.info),
                topActivity.getResources().getString(StringIds.call_promote_speaker_alert),
                null,
                topActivity.getResources().getString(StringIds.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        permissionDialog = null;
                    }
                },
                topActivity.getResources().getString(StringIds.call_listen_only),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                        DTCall call = getCurrentCall();
                        if (null != call) {
                            call.demoteToListener();
                        }

                        permissionDialog = null;
                    }
                }
        );
    }

    /**
     * Opens the contact picker in add-call mode, excluding users already in the call; the choice
     * returns through request code 5100 in onActivityResult.
     */
    public final void addCallMember() {
        if (leaveCallScreenIfNeeded()) return;
        Intent intent = new Intent(this, ContactAddGroupMembersActivity.class);
        intent.putExtra("Type", ContactAddGroupMembersActivity.TYPE.ADD_CALL);
        DTCall call = getCurrentCall();
        if (null == call) {
            return;
        }

        intent.putExtra("ExcludeContactList", call.getUsersInCall());
        startActivityForResult(intent, 5100);
    }

    /**
     * Opens conference details for the stored conference id, marking that it came from a call and
     * whether the screen is CONNECTED.
     */
    public final void openConferenceDetail() {
        Intent intent = new Intent(this, ConferenceDetailActivity.class);
        intent.putExtra("conference_id", conferenceId);
        intent.putExtra("from_call", true);
        intent.putExtra("need refresh", false);
        if (callType == CallType.CONNECTED) {
            intent.putExtra("is_connected", true);
        } else {
            intent.putExtra("is_connected", false);
        }
        startActivity(intent);
    }

}
