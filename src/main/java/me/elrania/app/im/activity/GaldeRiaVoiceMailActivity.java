/*
 * Lets the user edit the voicemail and auto-SMS-reply settings of one phone number, received as a
 * serialized GaldeRiaItemOfMine, and record, play and upload a custom greeting. onCreate clones
 * the item into originalItem and sets each control from it. The controls then write straight into
 * item. Broadcasts, the recording Timer, chat-event replies and upload callbacks post codes to
 * messageHandler, which updates the UI after checking activityState. Three flags track the shared
 * recorder/player. On back, checkItemForFinish tidies item, which is then returned as a result or,
 * for voicemail types 1 and 2, saved to the server when it differs from originalItem.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;

import app.analytics.AnalyticsLogger;
import app.dialog2.CustomDialog;
import app.core.AppInfo;
import app.core.ChatEventDispatcher;
import app.core.ResponseCallback;
import app.galderia.GaldeRiaDbUtil;
import app.galderia.GaldeRiaDialog;
import app.galderia.GaldeRiaNumberManager;
import app.galderia.GaldeRiaUtil;
import app.galderia.VoicemailManager;
import app.galderia.VoicemailRecorderPlayerMgr;
import app.galderia.VoicemailUtils;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import i.a.a.a.sms.SmsManager;
import app.util.BroadcastActions;
import app.util.CallRatesUtil;
import app.util.DialogUtil;
import app.util.KeyboardUtil;
import app.util.NameTextUtil;
import app.util.NetworkUtil;
import app.util.ToggleButtonStyler;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.OnPermissionCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

import me.elrania.app.im.cdn.NewS3FileUploader;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTOrderVoicemailResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the ResponseCallback for the two chat event ids registered in onCreate. It is also the
 * shared click listener for the back row, both play images, the recording image and the recording
 * time text.
 */
public class GaldeRiaVoiceMailActivity extends DTActivity implements ResponseCallback, View.OnClickListener {
    
    public static String TAG = GaldeRiaVoiceMailActivity.class.getSimpleName();
    
    /**
     * Auto-reply length limits. updateAutoEditTip applies 70 when the trimmed text holds any CJK
     * character and 140 otherwise. The chosen limit is used both as the EditText's length filter
     * and as the base of the remaining count shown in the tip.
     */
    public static int MAX_AUTO_SMS_LENGTH_CJK = 70;
    public static int MAX_AUTO_SMS_LENGTH = 140;
    
    /**
     * Set to this in onCreate; the handler, dialogs and toasts use it as their Context.
     */
    public Activity activityContext;
    public Resources appResources;
    
    public LinearLayout backLayout;
    public TextView phoneNumberText;
    
    public ToggleButton useVoicemailToggle;
    
    public ToggleButton autoReplyToggle;
    
    public LinearLayout useVoicemailOpenLayout;
    
    public RadioButton defaultGreetingRadio;
    public RadioButton recordGreetingRadio;
    public RelativeLayout defaultGreetingLayout; 
    public RelativeLayout recordGreetingLayout;
    public ImageView defaultPlayImage; 
    public ImageView recordPlayImage;
    public RelativeLayout recordingLayout;
    public ImageView recordingImage;
    public TextView recordingTimeText;
    public TextView recordingButtonText;
    
    public RelativeLayout autoEditLayout;
    public EditText autoEditText;
    public TextView autoEditTipText;
    
    /**
     * Working copy that every toggle, radio and upload writes into; it is the value returned or
     * saved when the screen closes.
     */
    public GaldeRiaItemOfMine item;
    /**
     * Clone taken in onCreate before any edit; saveVoicemailSettings compares it with item to
     * decide whether a server update is needed.
     */
    public GaldeRiaItemOfMine originalItem;
    /**
     * Read from the "VoicemailType" extra, and 0 when absent. A value of 1 or 2 makes
     * finishWithResult save to the server itself; any other value hands item back through
     * setResult.
     */
    public int voicemailType = 0;
    
    /**
     * One manager handles recording and both playbacks, which is why starting one action first
     * stops the others. It is destroyed and nulled in onDestroy.
     */
    public VoicemailRecorderPlayerMgr voicemailPlayer;
    
    /**
     * Non-null only between startRecordingTimer and cancelRecordingTimer.
     */
    public Timer recordingTimer;
    
    /**
     * Set by startRecording from the item's recording path; the upload button sends this file.
     */
    public String recordingFilePath;
    /**
     * Local file of the default greeting, fetched once in onCreate. startPlayingDefault plays it,
     * and it is copied into item's greeting path after a successful default download when item has
     * none.
     */
    public String defaultGreetingPath;
    
    /**
     * Handler cases that show dialogs or toasts, and the wait timer, act only while this equals
     * ACTIVITY_STASRTED. onStart sets that value, and onDestroy sets ACTIVITY_DESTROYED before
     * anything else.
     */
    public int activityState = 0; // 0:start 1:destroy
    
    /**
     * These flags mirror what voicemailPlayer is doing. They choose between the stop and play
     * icons and decide whether a tap starts or stops.
     */
    public boolean isRecording = false;
    public boolean isPlayingDefault = false;
    public boolean isPlayingRecord = false;
    
    /**
     * Whole seconds counted by the recording Timer. Uploads shorter than
     * VoicemailRecorderPlayerMgr.minSeconds are refused, and reaching maxSeconds stops recording.
     * It returns to 0 when a new timer starts or an upload succeeds.
     */
    public int recordingSeconds = 0;
    
    /**
     * Registers every listener, receiver and subscriber before reading the intent, then finishes
     * at once if the intent or its item is missing. As a result, bindViews and setListeners run
     * only with a non-null item.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        TZLog.i(TAG, "onCreate...");
        setContentView(LayoutRes2.activity_private_phone_setting_voice_mail);
        onActivityChanged(this);
        activityContext = this;
        appResources = this.getResources();
        defaultGreetingPath = VoicemailManager.getInstance().getDefaultLocalPath();
        AnalyticsLogger.getInstance().logScreenView("private_phone_mgr_voicemail");
        AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_voicemail_view", null, 0l);
        AnalyticsLogger.getInstance().logEventWithValue("GaldeRia", "private_phone_voicemail_view", 0l);
        
        // Replies to these two ids arrive in onResultReceived; onDestroy unregisters this
        // listener.
        ChatEventDispatcher.getInstance().registerListener(TP_ORDER_VOICEMAIL_EVENT_ID, this);        
        ChatEventDispatcher.getInstance().registerListener(TP_SET_PRIVATE_NUMBER_EVENT_ID, this);
        
        // One receiver is registered five times, with a single action each; the one
        // unregisterReceiver call in onDestroy removes all five registrations.
        registerReceiver(voicemailReceiver, new IntentFilter(BroadcastActions.PLAY_FINISHED));
        registerReceiver(voicemailReceiver, new IntentFilter(BroadcastActions.PLAY_RECORD_FINISHED));
        registerReceiver(voicemailReceiver, new IntentFilter(BroadcastActions.WAIT_TIMEOUT));
        registerReceiver(voicemailReceiver, new IntentFilter(BroadcastActions.VOICEMAIL_DISABLED));
        registerReceiver(voicemailReceiver, new IntentFilter(BroadcastActions.RECORD_FINISHED));
        
        // Needed for the two onEventMainThread subscribers that report whether the default and
        // recorded greetings are available.
        EventBus.getDefault().register(this);
        
        voicemailPlayer = new VoicemailRecorderPlayerMgr();
        
        Intent intent = this.getIntent();
        if(intent != null) {
            // The item travels as a Serializable extra under the key "GaldeRiaItemOfMine", the
            // same key finishWithResult uses to return it.
            item = (GaldeRiaItemOfMine) intent.getSerializableExtra("GaldeRiaItemOfMine");
            voicemailType = intent.getIntExtra("VoicemailType", 0);
            if(item != null) {
                originalItem = (GaldeRiaItemOfMine) item.clone();
                // The balance is fetched only when voicemail is neither in use nor already at
                // status 1. That is the one case where turning the toggle on leads to
                // checkBalanceForUseVoicemail.
                if(item.getUseVoicemail() != 1 && item.getVoicemailStatus() != 1) {
                    requestBalance();
                }                
                // Views must be bound first because setListeners writes the phone number and the
                // initial toggle states into them.
                bindViews();
                setListeners();
            }
            else {
                TZLog.e(TAG, "onCreate GaldeRiaItemOfMine == null");
                finish();
            }            
        }
        else {
            TZLog.e(TAG, "onCreate intent == null");
            finish();
        }
        AnalyticsLogger.getInstance().logEventWithDetails("voice_mail", "enter_voice_mail_setting", null, 0l);
    }
    
    /**
     * Looks up every view this screen uses; all later methods assume these fields are set.
     */
    public final void bindViews() {
        backLayout = (LinearLayout) this.findViewById(IdRes.private_voice_mail_back);
        phoneNumberText = (TextView) this.findViewById(IdRes.private_voice_mail_phonenum);
        
        defaultGreetingLayout = (RelativeLayout) this.findViewById(IdRes.private_voice_mail_use_default_layout);
        useVoicemailToggle = (ToggleButton) this.findViewById(IdRes.private_voice_mail_use_toggle);
        recordGreetingLayout = (RelativeLayout) this.findViewById(IdRes.private_voice_mail_use_record_layout);
        
        useVoicemailOpenLayout = (LinearLayout) this.findViewById(IdRes.private_voice_mail_use_open_layout);
        
        defaultGreetingRadio = (RadioButton) this.findViewById(IdRes.private_voice_mail_use_default_radio);
        defaultPlayImage = (ImageView) this.findViewById(IdRes.private_voice_mail_use_default_play);
        
        recordGreetingRadio = (RadioButton) this.findViewById(IdRes.private_voice_mail_use_record_radio);
        recordPlayImage = (ImageView) this.findViewById(IdRes.private_voice_mail_use_record_play);
        
        recordingLayout = (RelativeLayout) this.findViewById(IdRes.private_voice_mail_use_recording_layout);
        recordingImage = (ImageView) this.findViewById(IdRes.private_voice_mail_use_recording_img);
        recordingTimeText = (TextView) this.findViewById(IdRes.private_voice_mail_use_recording_time);
        recordingButtonText = (TextView) this.findViewById(IdRes.private_voice_mail_use_recording_btn_text);
        
        autoReplyToggle = (ToggleButton) this.findViewById(IdRes.private_voice_mail_auto_toggle);
        autoEditLayout = (RelativeLayout) this.findViewById(IdRes.private_voice_mail_auto_edit_layout);
        autoEditText = (EditText) this.findViewById(IdRes.private_voice_mail_auto_edit);
        autoEditTipText = (TextView) this.findViewById(IdRes.private_voice_mail_auto_edit_tip);
    }
    
    /**
     * Sets each control from item before attaching its listener, so the initial setChecked calls
     * do not run the listener logic. It then asks VoicemailManager to report greeting
     * availability, which the EventBus handlers receive.
     */
    public final void setListeners() {
        backLayout.setOnClickListener(this);
        
        phoneNumberText.setText(DtUtil.getFormatedGaldeRiaNumber(item.getPhoneNumber()));
        
        TZLog.d(TAG, "setListener...num=" + item.getPhoneNumber() + "; UseVoicemail=" + item.getUseVoicemail() 
                + ", getVoicemailStatus:" + item.getVoicemailStatus());
        
        // Because the state is set before the listener exists, opening the screen never triggers
        // the order or balance path.
        setUseVoiceMailChecked(VoicemailUtils.hasDuration(item.getUseVoicemail()));
        // Turning voicemail on takes one of two paths. If it is already in use, or ordered with
        // status 1, the section simply opens. Otherwise the toggle is forced back off and the
        // balance check offers an order or a no-credit dialog; a successful order later turns it
        // on through onResultReceived.
        useVoicemailToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if(item == null) {
                    return;
                }
                applyToggleStyle(useVoicemailToggle, isChecked);
                if(isChecked){
                    if(item.getUseVoicemail() != 1) {
                        if(item.getVoicemailStatus() == 1) {
                            setUseVoiceMailChecked(isChecked);
                        }
                        else {
                            // The listener is detached while the toggle is pushed back off, so
                            // only the balance check runs here.
                            buttonView.setOnCheckedChangeListener(null);
                            // With the listener removed, this setChecked(false) does not re-enter
                            // onCheckedChanged; the listener is restored right after.
                            useVoicemailToggle.setChecked(false);
                            buttonView.setOnCheckedChangeListener(this);
                            applyToggleStyle(useVoicemailToggle, false);
                            checkBalanceForUseVoicemail();
                        }
                    }
                    else {
                        setUseVoiceMailChecked(isChecked);
                    }
                    AnalyticsLogger.getInstance().logEventWithDetails("voice_mail", "voice_mail_enabled", null, 0l);
                }
                else {
                    // Turning voicemail off may be refused by setUseVoiceMailChecked when call
                    // blocking is set. In that case it shows a warning and re-checks the toggle.
                    setUseVoiceMailChecked(isChecked);
                    AnalyticsLogger.getInstance().logEventWithDetails("voice_mail", "voice_mail_disabled", null, 0l);
                }
                // Redraws the whole settings layout after visibility changes.
                messageHandler.sendEmptyMessage(REFRESH_VOICEMAIL_LAYOUT);
            }
        });
        
        // Same pattern as the voicemail toggle: initial state first, listener second.
        setAutoReplyChecked(VoicemailUtils.hasDuration(item.autoSMSReply));
        autoReplyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if(item == null) {
                    return;
                }
                applyToggleStyle(autoReplyToggle, isChecked);
                if(isChecked){
                    // item.autoSMSReply follows the toggle as 1 or 0; checkItemForFinish can still
                    // set it back to 0 when the text is blank.
                    item.autoSMSReply = 1;
                }
                else {
                    item.autoSMSReply = 0;
                }
                
                setAutoReplyChecked(isChecked);
                if(isChecked) {
                    AnalyticsLogger.getInstance().logEventWithDetails("voice_mail", "voice_mail_enable_auto_reply", null, 0l);
                    // Showing the keyboard and focusing the field lets the user type the reply
                    // right after switching it on.
                    focusEditText(autoEditText);
                    autoEditText.setFocusable(true);
                    autoEditText.requestFocus();
                }
                else {
                    AnalyticsLogger.getInstance().logEventWithDetails("voice_mail", "voice_mail_disable_auto_reply", null, 0l);
                }
                messageHandler.sendEmptyMessage(REFRESH_VOICEMAIL_LAYOUT);
            }
        });
        
        // Runs once before the watcher exists, so the length filter and counter match any text
        // already present.
        updateAutoEditTip();
        autoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, final int start, final int before, final int count) {
                TZLog.d(TAG, "onTextChanged...s=" + text.toString() + "; start=" + start + "; before=" + before + "; count=" + count);
                // When typed text holds special characters, a dialog is shown. Its OK removes them
                // from the changed span given by start and count and moves the cursor to the end.
                // The setText call re-enters this watcher, and afterTextChanged then refreshes the
                // counter.
                if (NameTextUtil.containsSpecialChars(text.toString())) {
                    DialogUtil.showGroupNameSpecialCharDialog(activityContext, 
                            new DialogInterface.OnClickListener() {                                
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    dialog.dismiss();
                                    String newString = NameTextUtil.removeSpecialChars(text.toString(), start, count);
                                    autoEditText.setText(newString);
                                    autoEditText.setSelection(newString.length());
                                }
                            });                    
                }
            }    
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {                
            }           
            
            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated on each edit, so the length limit switches between 70 and 140 as
                // CJK characters appear or disappear.
                updateAutoEditTip();
            }
        });
        
        // Both rows go through checkRecordPermission, so a greeting is selected only after the
        // audio permissions are granted, even for the default greeting.
        defaultGreetingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row selects its own greeting choice.
                boolean isDefault = true;
                checkRecordPermission(isDefault);
            }
        });
        recordGreetingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isDefault = false;
                checkRecordPermission(isDefault);
            }
        });
        // These checks report back through the DefaultDownloadEvent and GreetingResult
        // subscribers, which update the play buttons.
        VoicemailManager.getInstance().checkDefaultGreetingExists();
        VoicemailManager.getInstance().checkRecordGreetingStatus(item);
    }
    
    /**
     * Shows the greeting section and sets each play button from whether its file is present. It
     * then reselects the radio that item points to, and that reselection also passes through the
     * permission request.
     */
    public final void setListenerForUseVoiceMailLayoutVisible() {
        
        TZLog.d(TAG, "setListenerForUseVoiceMailLayoutVisible...start");
        useVoicemailOpenLayout.setVisibility(View.VISIBLE);
           
        boolean isDefaultPresent = VoicemailManager.getInstance().isDefaultGreetingPresent();        
        setDefaultPlayState(isDefaultPresent);
          
        boolean isRecordPresent = VoicemailManager.getInstance().checkRecordGreetingExists(item);            
        setRecordPlayState(isRecordPresent);
           
        // isDefaultRadioChecked decides from item which radio to select.
        boolean isDefault = VoicemailManager.getInstance().isDefaultRadioChecked(item);    
        checkRecordPermission(isDefault);
    }
    
    /**
     * The recorded-greeting play button is clickable only when a file exists. With a file, its
     * icon shows stop while isPlayingRecord is set and play otherwise.
     */
    public final void setRecordPlayState(boolean isPresent) {
        if(isPresent) {
            if(isPlayingRecord) {
                recordPlayImage.setImageResource(DrawableRes.icon_voicemail_stop);
            }
            else {
                recordPlayImage.setImageResource(DrawableRes.icon_voicemail_play);
            }
            recordPlayImage.setClickable(true);
            recordPlayImage.setOnClickListener(this);  
        }
        else {
            recordPlayImage.setImageResource(DrawableRes.icon_voicemail_playno);
            recordPlayImage.setClickable(false);
            recordPlayImage.setOnClickListener(null); 
        }
    }
    
    /**
     * The two radios are kept exclusive by their callers, not by a RadioGroup. Unchecking hides
     * the recording panel, sets item.defaultGreetings to 1 and stops any recording. Checking shows
     * the panel, sets defaultGreetings to 0 and wires the record image and time text to onClick,
     * where each tap flips recording.
     */
    public final void setRecordGreetingChecked(boolean isChecked) {
        TZLog.d(TAG, "setRecordVoiceMailListener...isChecked=" + isChecked);
        recordGreetingRadio.setChecked(isChecked);
        if (!isChecked) {
            recordingLayout.setVisibility(View.GONE);
            item.defaultGreetings = 1;
            stopRecording();
            AnalyticsLogger.getInstance().logEventWithDetails("voice_mail", "voice_mail_disable_custom_greeting", null, 0l);
        }
        else {
            recordingLayout.setVisibility(View.VISIBLE);
            setRecordingImageState();
            this.recordingTimeText.setOnClickListener(this);
            this.recordingImage.setOnClickListener(this);
            item.defaultGreetings = 0;
            AnalyticsLogger.getInstance().logEventWithDetails("voice_mail", "voice_mail_enalbe_custom_greeting", null, 0l);
        }
        messageHandler.sendEmptyMessage(REFRESH_VOICEMAIL_LAYOUT);
    }
    
    /**
     * While recording, the play and upload buttons are hidden so neither can act on the file being
     * written. Otherwise the play button reflects whether a recorded greeting exists. The upload
     * button appears only after a recording has counted at least one second.
     */
    public final void setRecordingImageState() {
        TZLog.d(TAG, "setRecordingImgListener...isRecording=" + isRecording);
        if(isRecording) {
            recordingImage.setImageResource(DrawableRes.icon_voicemail_recording);                            
            recordPlayImage.setVisibility(View.GONE);
            this.recordingButtonText.setVisibility(View.GONE);
        }
        else {
            recordingImage.setImageResource(DrawableRes.icon_voicemail_record);
                                
            recordPlayImage.setVisibility(View.VISIBLE);
            boolean isRecordPresent = VoicemailManager.getInstance().checkRecordGreetingExists(item);            
            setRecordPlayState(isRecordPresent);
            if(recordingSeconds > 0) {
                this.recordingButtonText.setVisibility(View.VISIBLE);
            }
            else {
                this.recordingButtonText.setVisibility(View.GONE);
            }
        }
        // The click listener is reattached on every call. Each tap uploads whatever
        // recordingFilePath holds, putting the phone number in the uploaded file name.
        this.recordingButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadFileToS3(recordingFilePath, item.getPhoneNumber());
            }
        });
    }
    
    /**
     * After a successful upload the counter drops to 0 and the upload button hides, so the same
     * recording is not offered again. The time text returns to the new-recording tip.
     */
    public final void setRecordingImageAfterUpload() {
        TZLog.d(TAG, "setRecordingImgListenerForUploadOk......start");
        recordingImage.setImageResource(DrawableRes.icon_voicemail_record);
        recordPlayImage.setVisibility(View.VISIBLE);
        boolean isRecordPresent = VoicemailManager.getInstance().checkRecordGreetingExists(item);            
        setRecordPlayState(isRecordPresent);
        recordingSeconds = 0;
        recordingTimeText.setText(StringIds.private_phone_voice_mail_record_new_tip);
        this.recordingButtonText.setVisibility(View.GONE);
    }
    
    public final void applyToggleStyle(ToggleButton toggle, boolean on) {
        ToggleButtonStyler.applyToggleStyle(getResources(), toggle, on);
    }
    
    /**
     * Turning voicemail off is refused while the call block setting is non-zero and its handle is
     * not 3. A warning dialog appears, and either OK or cancel re-checks the toggle, leaving
     * item.useVoicemail untouched. Otherwise, off hides the section, clears useVoicemail and stops
     * recording and both playbacks. On shows the section and sets useVoicemail to 1.
     */
    public final void setUseVoiceMailChecked(boolean isChecked) {
        TZLog.d(TAG, "setUseVoiceMailLayoutListener...isChecked=" + isChecked);
        useVoicemailToggle.setChecked(isChecked);
        applyToggleStyle(useVoicemailToggle, isChecked);
        if (!isChecked) {
            if(item.getCallBlockSetting() != 0 && item.getCallBlockHandle() != 3) {
                Dialog dlg = CustomDialog.createWithNoteAndPrimaryButton(activityContext, appResources.getString(StringIds.warning)
                        , appResources.getString(StringIds.disenable_voice_mail_by_mute_call), null
                        , appResources.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();         
                        // Re-checking here fires the toggle listener again with isChecked true.
                        useVoicemailToggle.setChecked(true);
                        applyToggleStyle(useVoicemailToggle, true);
                    }
                });
                if(dlg != null) {
                    dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        
                        @Override
                        public void onCancel(DialogInterface dialog) {                    
                            useVoicemailToggle.setChecked(true);
                            applyToggleStyle(useVoicemailToggle, true);
                        }
                    });
                }
            }
            else {
                useVoicemailOpenLayout.setVisibility(View.GONE);
                item.useVoicemail = 0;
                stopRecording();
                stopPlayingRecord();
                stopPlayingDefault();
            }
        }
        else {
            // The section is filled before useVoicemail is set to 1.
            setListenerForUseVoiceMailLayoutVisible();
            item.useVoicemail = 1;
        }
    }
    /**
     * Requests microphone and audio-media read access together through XXPermissions. The greeting
     * is selected only when every requested permission is granted; a partial grant or a denial
     * leaves both radios as they were.
     */
    public final void checkRecordPermission(final boolean isDefault) {
        XXPermissions request = XXPermissions.with(this);
        request.permission("android.permission.RECORD_AUDIO", "android.permission.READ_MEDIA_AUDIO");
        request.request(new OnPermissionCallback()
        {
            @Override
            public void onGranted(List<String> granted, boolean isAllGranted)
            {
                if (isAllGranted) {
                    setVoicemailRadioListener(isDefault);
                }
            }
            
            @Override
            public void onDenied(@NonNull List<String> denied, boolean isAllDenied)
            {
                OnPermissionCallback.super.onDenied(denied, isAllDenied);
            }
        });
    }
    
    /**
     * Opens the soft keyboard and moves focus to the given field.
     */
    public void focusEditText(EditText focusView) {
        KeyboardUtil.showKeyboard(this);
        focusView.requestFocus();
    }
    
    private static final int WAIT_TIME_OUT = 11;
    
    /**
     * Shows a waiting dialog for at most 30 * 1000 = 30000 ms. If it runs out while the screen is
     * still started, a network error dialog follows. The upload and server-reply callbacks call
     * cancelPendingDialog when they finish. Nothing is shown once the activity is destroyed.
     */
    public final void startWaitTimer() {
        if (activityState == ACTIVITY_STASRTED) {                
            showTimedDialogSimple(30*1000, StringIds.wait, new TimeoutListener() {
                @Override
                public void onTimeout() {
                    if (activityState == ACTIVITY_STASRTED) {
                       DialogUtil.showNetworkHttpErrorDialog();
                    }                
                }
            });
        }
    }
    
    /**
     * Cancelling stops further ticks, purge drops the cancelled task from the queue, and nulling
     * marks that no timer runs. With no timer, the call does nothing.
     */
    public final void cancelRecordingTimer() {
        if(recordingTimer != null) {
            recordingTimer.cancel();
            recordingTimer.purge();
            recordingTimer = null;
        }
    }
    
    /**
     * Both calls leave item.defaultGreetings at the same value. Selecting the default also stops a
     * recording in progress through setRecordGreetingChecked(false).
     */
    public final void setVoicemailRadioListener(boolean isDefault) {
        TZLog.d(TAG, "setVoicemailRadioListener...isDefault=" + isDefault);
        if(isDefault) {
            setDefaultGreetingChecked(true);
            setRecordGreetingChecked(false);
        }
        else {
            setDefaultGreetingChecked(false);
            setRecordGreetingChecked(true);
        }
    }
    
    /**
     * Back is routed through finishWithResult, so the edited item is checked and then returned or
     * saved instead of being dropped by the default finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
            finishWithResult();
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }
    
    /**
     * For types 1 and 2, the screen closes only after saveVoicemailSettings finishes, which may
     * wait for a server reply. For any other type, the item goes back at once as a RESULT_OK
     * extra, or as an empty result intent if item is null.
     */
    public final void finishWithResult() {
        checkItemForFinish();
        if(voicemailType == 1 || voicemailType == 2) {
            saveVoicemailSettings(originalItem, item);
        }
        else {
            Intent intent = new Intent();
            if(item != null) {
                intent.putExtra("GaldeRiaItemOfMine", item);
            }                
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
    /**
     * Stopping recording and both playbacks here keeps audio from running while the screen is not
     * in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        TZLog.i(TAG, "onPause...");
        stopRecording();
        stopPlayingRecord();
        stopPlayingDefault();
    }
    
    /**
     * Values of activityState.
     */
    private static final int ACTIVITY_DESTROYED = 1;
    private static final int ACTIVITY_STASRTED = 0;
    
    /**
     * Event ids registered in onCreate and matched in onResultReceived.
     */
    private static final int TP_ORDER_VOICEMAIL_EVENT_ID = 1541;
    private static final int TP_SET_PRIVATE_NUMBER_EVENT_ID = 2052;
    
    /**
     * Message codes for messageHandler; each maps to one case in handleMessage.
     */
    private static final int REFRESH_PLAYING_STOP = 4;
    private static final int REFRESH_PLAYING_STOP_RECORD = 5;
    private static final int REFRESH_TIME = 3;
    private static final int STOP_RECORDING = 2;
    
    /**
     * Results of the greeting upload in uploadFileToS3.
     */
    private static final int SETTING_VOICRMAIL_OK = 6;
    private static final int SETTING_VOICRMAIL_ERROR = 7;    
    /**
     * Results of the voicemail order reply handled in onResultReceived.
     */
    private static final int OPEN_VOICEMAIL_OK = 12;
    private static final int OPEN_VOICEMAIL_ERROR = 13;
    
    /**
     * Results of the number-setting update sent by saveVoicemailSettings; both close the screen.
     */
    private static final int SETTING_VOICRMAIL_OK_AGAIN = 15;
    private static final int SETTING_VOICRMAIL_ERROR_AGAIN = 16;
    
    private static final int REFRESH_VOICEMAIL_LAYOUT = 17;
    
    private static final int DISABLE_VOICEMAIL = 14;
    
    /**
     * Turns each of the five registered actions into a handler message, so the resulting UI
     * changes all run through the same switch.
     */
    public BroadcastReceiver voicemailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {            
            if (intent.getAction().equals(BroadcastActions.PLAY_FINISHED)) {
                messageHandler.sendEmptyMessage(REFRESH_PLAYING_STOP);
            } 
            else if (intent.getAction().equals(BroadcastActions.PLAY_RECORD_FINISHED)) {
                messageHandler.sendEmptyMessage(REFRESH_PLAYING_STOP_RECORD);
            }
            else if (intent.getAction().equals(BroadcastActions.WAIT_TIMEOUT)) {
                messageHandler.sendEmptyMessage(WAIT_TIME_OUT);
            }
            else if (intent.getAction().equals(BroadcastActions.VOICEMAIL_DISABLED)) {
                messageHandler.sendEmptyMessage(DISABLE_VOICEMAIL);
            }
            else if (intent.getAction().equals(BroadcastActions.RECORD_FINISHED)) {
                messageHandler.sendEmptyMessage(STOP_RECORDING);
            }
        }
    };
    
    /**
     * Built with the no-argument constructor during field initialization, so it is bound to the
     * looper of the thread that creates the activity. Cases that show dialogs or toasts first
     * check activityState.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TZLog.d(TAG, "mHandler...msg.what=" + msg.what);
            switch (msg.what) {
            // Posted immediately by startRecordingTimer and then once per Timer tick.
            case REFRESH_TIME: {
                refreshRecordingTime();
                break;
            }
            // Comes from the Timer when maxSeconds is reached, or from the RECORD_FINISHED
            // broadcast; the final time is shown after stopping.
            case STOP_RECORDING: {
                stopRecording();
                refreshRecordingTime();
                break;
            }
            case REFRESH_PLAYING_STOP: {
                TZLog.d(TAG, "mHandler...REFRESH_PLAYING_STOP...");
                resetInitPlayDefault();                
                break;
            }
            case REFRESH_PLAYING_STOP_RECORD: {
                TZLog.d(TAG, "mHandler...REFRESH_PLAYING_STOP_RECORD...");                
                resetInitPlayRecord();
                break;
            }
            // These two end the save started in saveVoicemailSettings: a result toast is shown,
            // then the screen closes.
            case SETTING_VOICRMAIL_OK_AGAIN: {
                if (activityState == ACTIVITY_STASRTED) {
                    GaldeRiaUtil.showSetupResultToast(DTApplication.getInstance(), true);
                    activityContext.finish();
                }
                break;
            } 
            case SETTING_VOICRMAIL_ERROR_AGAIN: {
                if (activityState == ACTIVITY_STASRTED) {
                    GaldeRiaUtil.showSetupResultToast(DTApplication.getInstance(), false);
                    activityContext.finish();
                }
                break;
            }
            // Upload succeeded: the recording panel is reset, then a dialog confirms it.
            case SETTING_VOICRMAIL_OK: {
                if (activityState == ACTIVITY_STASRTED) {
                    setRecordingImageAfterUpload();
                    GaldeRiaDialog.showVoicemailUploadOkDialog(activityContext);
                }
                
                break;
            }
            case SETTING_VOICRMAIL_ERROR: {
                if (activityState == ACTIVITY_STASRTED) {
                    GaldeRiaDialog.showVoicemailUploadFailedDialog(activityContext);
                }
                break;
            }
            // A WAIT_TIMEOUT broadcast starts a fresh waiting dialog.
            case WAIT_TIME_OUT: {                
                startWaitTimer();
                break;
            }
            case OPEN_VOICEMAIL_OK: {
                if (activityState == ACTIVITY_STASRTED) {
                    Toast.makeText(activityContext, activityContext.getString(StringIds.private_phone_dialog_voicemail_open_ok_text), Toast.LENGTH_SHORT).show();
                }                
                break;
            }
            case OPEN_VOICEMAIL_ERROR: {
                if (activityState == ACTIVITY_STASRTED) {
                    Toast.makeText(activityContext, activityContext.getString(StringIds.private_phone_dialog_voicemail_open_failed_text), Toast.LENGTH_SHORT).show();
                    // A failed order turns the voicemail toggle back off.
                    setUseVoiceMailChecked(false);
                }
                break;
            }
            case REFRESH_VOICEMAIL_LAYOUT:
                if(activityContext != null) {
                    activityContext.findViewById(IdRes.private_voice_mail_whole_ll).invalidate();
                }
                break;
                
            // Clears useVoicemail on the item directly, then turns the toggle off. The call-block
            // rule in setUseVoiceMailChecked can still show its warning and re-check the toggle.
            case DISABLE_VOICEMAIL:
                if (activityState == ACTIVITY_STASRTED) {
                    if(item != null) {
                        item.useVoicemail = 0;
                    }
                    setUseVoiceMailChecked(false);
                }
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Each tap on a play image flips between starting and stopping that greeting.
     */
    public final void onPlayDefault() {
        TZLog.d(TAG, "onPlayDefault......isPlayingDefault=" + isPlayingDefault);
        if(!isPlayingDefault) {
            startPlayingDefault();
        }
        else {
            stopPlayingDefault();
        }
    }
    
    public final void onPlayRecord(String path) {
        TZLog.d(TAG, "onPlayRecord......isPlayingRecord=" + isPlayingRecord);
        if(!isPlayingRecord) {
            startPlayingRecord(path);
        }
        else {
            stopPlayingRecord();
        }
    }
    
    /**
     * true starts a new recording; false stops the current one.
     */
    public final void onRecord(boolean isRecord) {
        TZLog.d(TAG, "onRecord...start=" + isRecord);
        if(isRecord) {
            startRecording();
        }
        else {
            stopRecording();
        }
    }
    
    /**
     * The time text updates only while the recording panel is visible, so ticks arriving after it
     * is hidden change nothing. VoicemailUtils.formatDuration renders the seconds.
     */
    public final void refreshRecordingTime() {
        if(recordingLayout != null && recordingLayout.getVisibility() == View.VISIBLE) {
            if(recordingTimeText != null) {
                recordingTimeText.setText(VoicemailUtils.formatDuration(recordingSeconds));
            }
        }
    }
    
    /**
     * Stop wins over play: isPlaying shows stop even when isPresent is false. Otherwise, play or
     * the unavailable icon follows isPresent.
     */
    public final void setPlayImageState(ImageView playImage, boolean isPlaying, boolean isPresent) {
        if(isPlaying) {
            playImage.setImageResource(DrawableRes.icon_voicemail_stop);
        }
        else if(isPresent){
            playImage.setImageResource(DrawableRes.icon_voicemail_play);
        }
        else {
            playImage.setImageResource(DrawableRes.icon_voicemail_playno);
        }
    }
    
    /**
     * Clears any running playback and recording before a new playback starts, so only one audio
     * action runs at a time.
     */
    public final void resetInitPlay() {
        TZLog.d(TAG, "resetInitPlay...isPlayingDefault=" + isPlayingDefault + "; isPlayingRecord=" + isPlayingRecord);
        resetInitPlayDefault();
        resetInitPlayRecord();
        if(isRecording) {
            stopRecording();
        }
    }
    
    /**
     * Default playback is halted with pausePlayer and recorded playback with stopPlaying. Each
     * reset acts only when its flag is set.
     */
    public final void resetInitPlayDefault() {
        TZLog.d(TAG, "resetInitPlayDefault...isPlayingDefault=" + isPlayingDefault);
        if(isPlayingDefault) {
            voicemailPlayer.pausePlayer();
            isPlayingDefault = false;
            setPlayImageState(defaultPlayImage, false, VoicemailManager.getInstance().isDefaultGreetingPresent());
        }
    }
    
    public final void resetInitPlayRecord() {
        TZLog.d(TAG, "resetInitPlayRecord...isPlayingRecord=" + isPlayingRecord);
        if(isPlayingRecord) {
            voicemailPlayer.stopPlaying();
            isPlayingRecord = false;
            setPlayImageState(recordPlayImage, false, VoicemailManager.getInstance().checkRecordGreetingExists(item));
        }
    }
    
    /**
     * The flag is set as soon as playback is requested; the PLAY_FINISHED broadcast later clears
     * it through resetInitPlayDefault.
     */
    public final void startPlayingDefault() {
        TZLog.d(TAG, "startPlayingDefault");
        resetInitPlay();
        
        voicemailPlayer.initPlayer();
        voicemailPlayer.prepareToPlay(defaultGreetingPath);
        isPlayingDefault = true;
        setPlayImageState(defaultPlayImage, isPlayingDefault, VoicemailManager.getInstance().isDefaultGreetingPresent());
    }
    
    public final void startPlayingRecord(String path) {
        TZLog.d(TAG, "startPlayingRecord");
        resetInitPlay();
        
        // A path equal to this item's local recording path is played with setCafFile(false).
        // Otherwise the flag comes from the file name in voicemailId. Names starting with
        // "Android", the prefix uploadFileToS3 gives its uploads, use false; any other name uses
        // true.
        if(path.equals(VoicemailManager.getInstance().getRecordingFilePath(item))) {
            voicemailPlayer.setCafFile(false);
        } else{
            String fileName = VoicemailManager.getInstance().getFileNameFromUrl(item.getVoicemailId());
            if(fileName.startsWith("Android")) {
                voicemailPlayer.setCafFile(false);
            }
            else {
                voicemailPlayer.setCafFile(true);
            }
        }
        voicemailPlayer.startPlaying(path);
        isPlayingRecord = true;
        setPlayImageState(recordPlayImage, this.isPlayingRecord, VoicemailManager.getInstance().checkRecordGreetingExists(item));
    }
    
    /**
     * An empty or null recording path from VoicemailManager aborts without touching the player.
     * Both playbacks stop first, then the recorder and timer start, and only then do the flag and
     * panel switch to recording.
     */
    public final void startRecording() {
        recordingFilePath = VoicemailManager.getInstance().getRecordingFilePath(item);
        TZLog.i(TAG, "startRecording...isRecording=" + isRecording + " recordingFilePath = " +recordingFilePath);
        if(recordingFilePath == null || recordingFilePath.isEmpty()) {
            TZLog.d(TAG, "startRecording...recordingFilePath==null");
            return;
        }
        
        stopPlayingRecord();
        stopPlayingDefault();
        
        voicemailPlayer.startRecording(recordingFilePath);
        startRecordingTimer();
        
        isRecording = true;
        setRecordingImageState();
        AnalyticsLogger.getInstance().logEventWithDetails("voice_mail", "voice_mail_start_record", null, 0l);
    }
    
    /**
     * Resets the count and shows it at once. The task first runs 1000 ms after scheduling and
     * every 1000 ms after that, on the Timer's own thread, so it only posts messages. On the tick
     * where recordingSeconds reaches maxSeconds, STOP_RECORDING is posted in place of
     * REFRESH_TIME.
     */
    public final void startRecordingTimer() {
        recordingSeconds = 0;
        messageHandler.sendEmptyMessage(REFRESH_TIME); 
        recordingTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                recordingSeconds ++;
                if(recordingSeconds >= VoicemailRecorderPlayerMgr.maxSeconds) {
                    messageHandler.sendEmptyMessage(STOP_RECORDING);
                }
                else {
                    messageHandler.sendEmptyMessage(REFRESH_TIME); 
                }
            }
        };
        recordingTimer.schedule(task, 1000, 1000);
    }
    
    /**
     * Unlike resetInitPlayDefault, these stop methods act whether or not the flag is set, so
     * callers such as onPause need not check the flags.
     */
    public final void stopPlayingDefault() {
        TZLog.d(TAG, "stopPlayingDefault");
        voicemailPlayer.pausePlayer();
        isPlayingDefault = false;
        setPlayImageState(defaultPlayImage, this.isPlayingDefault, VoicemailManager.getInstance().isDefaultGreetingPresent());
    }
    
    public final void stopPlayingRecord() {
        TZLog.d(TAG, "stopPlayingRecord");
        voicemailPlayer.stopPlaying();
        isPlayingRecord = false;
        setPlayImageState(recordPlayImage, this.isPlayingRecord, VoicemailManager.getInstance().checkRecordGreetingExists(item));
    }
    
    /**
     * Called from many paths, including when nothing is recording; it tells the recorder to stop,
     * cancels the timer and clears the flag each time. recordingSeconds is kept, so the upload
     * button stays available for the last recording.
     */
    public final void stopRecording() {
        TZLog.d(TAG, "stopRecording...isRecording=" + isRecording);
        voicemailPlayer.stopRecording();
        cancelRecordingTimer();
        isRecording = false;
        setRecordingImageState();
    }
    
    /**
     * With no change from originalItem, the screen just closes. Without network reach or without a
     * login, a dialog that an outside touch cannot dismiss explains the problem, and its OK closes
     * the screen, dropping the edits. Otherwise a waiting dialog is shown and the update is sent.
     * onResultReceived handles TP_SET_PRIVATE_NUMBER_EVENT_ID by posting an _AGAIN message that
     * shows a toast and closes the screen.
     */
    public final void saveVoicemailSettings(GaldeRiaItemOfMine originalItem, GaldeRiaItemOfMine item) {
        if(VoicemailUtils.hasVoicemailChanged(originalItem, item)){
            if(!NetworkMonitor.Companion.getInstance().isReachable()){
                final Dialog prompt = CustomDialog.createWithNoteAndPrimaryButton(GaldeRiaVoiceMailActivity.this
                        , getResources().getString(StringIds.network_no_data_title), getResources().getString(StringIds.network_no_data_text)
                        , null, getResources().getString(StringIds.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                if (prompt != null) {
                    prompt.setCanceledOnTouchOutside(false);
                }
            }
            else if(!AppConnectionManager.getInstance().isLogined()) {
                final Dialog prompt = CustomDialog.createWithNoteAndPrimaryButton(GaldeRiaVoiceMailActivity.this
                        , getResources().getString(StringIds.network_error_title), getResources().getString(StringIds.network_error_text)
                        , null, getResources().getString(StringIds.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                if (prompt != null) {
                    prompt.setCanceledOnTouchOutside(false);
                }
            }
            else {
                startWaitTimer();
                GaldeRiaNumberManager.getInstance().updateNumberSetting(item);                
                AnalyticsLogger.getInstance().logEventWithDetails("voice_mail", "voice_mail_save", null, 0l);
            }
        }
        else {
            finish();
        }
    }
    
    /**
     * Refuses recordings shorter than minSeconds, showing a dialog only while started, and ignores
     * an empty path. The uploaded object name is "Android_" plus reqId plus the upload time
     * formatted as yyyy-MM-dd-HH-mm-ss. The time uses the US locale, so the digits do not depend
     * on the device language.
     */
    public final void uploadFileToS3(String path, String reqId) {
        if(recordingSeconds < VoicemailRecorderPlayerMgr.minSeconds) {
            if (activityState == ACTIVITY_STASRTED) {
                GaldeRiaDialog.showVoicemailTimeLessDialog(activityContext);
            }            
            return;
        }
        
        if(path == null || path.isEmpty()) {
            TZLog.e(TAG, "uploadFileToS3...path == null || path.isEmpty()");
            return;
        }
        
        // name is used only in the log line.
        String name = path.substring(path.lastIndexOf("/")+1);
        TZLog.i(TAG, "uploadFileToS3...name=" + name);   
        
        startWaitTimer();
        
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
        Date now = new Date();
        
        final NewS3FileUploader uploader = new NewS3FileUploader(path, true);
        uploader.setObjectDomain(64);
        uploader.setObjectLifecycle(7);
        uploader.setS3FileName("Android_" + reqId + "_" + dateFormat.format(now));
        
        uploader.SetS3FileUploaderListener(new NewS3FileUploader.S3UploadListener() {            
            @Override
            public void onProgress(int progress) {
            }            
            // On completion, the returned URL becomes item.voicemailId and the recording is saved
            // as this number's greeting. Its path is stored both in VoicemailManager's map and in
            // the database, under the number and id, where onClick later finds it. UI updates go
            // through messageHandler.
            @Override
            public void onComplete(String url) {
                TZLog.d(TAG, "uploadFileToS3 onComplete url = " + url);
                uploader.close();
                cancelPendingDialog();
                AnalyticsLogger.getInstance().logEventWithDetails("voice_mail", "voice_mail_upload_greeting_success", null, 0l);
                if(item != null) {
                    item.voicemailId = url;
                    String greetingPath = VoicemailManager.getInstance().saveRecordedGreeting(path, item.getPhoneNumber());
                    item.voicemailGreetingPath = greetingPath;
                    VoicemailManager.getInstance().putGreetingPath(item.getPhoneNumber(), item.getVoicemailId(), greetingPath);
                    GaldeRiaDbUtil.saveGreetingFile(item.getPhoneNumber(), item.getVoicemailId(), greetingPath);
                }
                else {
                    TZLog.e(TAG, "uploadFileToS3 onComplete item is null");
                }
                
                messageHandler.sendEmptyMessage(SETTING_VOICRMAIL_OK);                              
            }        
            
            // A cancelled upload leaves item unchanged and shows the failure dialog through the
            // handler.
            @Override
            public void onCanceled() {
                uploader.close();
                cancelPendingDialog();
                messageHandler.sendEmptyMessage(SETTING_VOICRMAIL_ERROR);
            }
        });
        uploader.startUpload();
        AnalyticsLogger.getInstance().logEventWithDetails("voice_mail", "voice_mail_upload_greeting", null, 0l);
    }
    
    /**
     * The balance from computeVolume is rounded into units by CallRatesUtil. For example, 99 units
     * shows the no-credit dialog with the formatted balance, while 100 or more opens the order
     * dialog for this item.
     */
    public final void checkBalanceForUseVoicemail() {
        TZLog.d(TAG, "checkBalanceForUseVoicemail...");
        
        float myBalance = AppInfo.getInstance().computeVolume();
        String myBalanceStr = CallRatesUtil.formatUnits(myBalance);
        TZLog.d(TAG, "checkBalanceForUseVoicemail...myBalance=" + myBalance + "; myBalanceStr=" + myBalanceStr);
        float units = CallRatesUtil.calcUnitsRounded(myBalance);
        if(units < 100.0f) {
            GaldeRiaDialog.showVoicemailNoCreditDialog(activityContext, myBalanceStr);
        }
        else {
            GaldeRiaDialog.showVoicemailOrderDialog(activityContext, item);
        }
    }
    
    /**
     * Normalizes item just before it is returned or saved. Voicemail on with the custom greeting
     * chosen but no voicemailId means nothing was uploaded, so it falls back to the default
     * greeting. With auto reply on, the trimmed text is stored: "  Busy  " becomes "Busy", while
     * whitespace only turns auto reply off and clears the content.
     */
    public final void checkItemForFinish() {
        if(item != null) {
            TZLog.d(TAG, "checkItemForFinish...Status=" + item.getVoicemailStatus() 
                    + "; UseVoicemail=" + item.getUseVoicemail()
                    + "; Default=" + item.defaultGreetings
                    + "; VoicemailId=" + item.getVoicemailId());
            if(item.getUseVoicemail() == 1 && item.defaultGreetings != 1) {
                if(item.getVoicemailId() == null || "".equals(item.getVoicemailId())) {
                    item.defaultGreetings = 1;
                    item.voicemailId = "";
                }
            }
            
            if(item.autoSMSReply == 1) {
                if(autoEditText != null) {
                    String autoSMSContent = autoEditText.getText().toString().trim();
                    if(autoSMSContent == null || autoSMSContent.isEmpty()) {
                        item.autoSMSReply = 0;
                        item.autoSMSContent = "";
                    }
                    else {
                        item.autoSMSContent = autoSMSContent;
                    }
                }
            }
            TZLog.d(TAG, "checkItemForFinish...UseVoicemail=" + item.getUseVoicemail()
                    + "; Default=" + item.defaultGreetings
                    + "; VoicemailId=" + item.getVoicemailId());
        }
    }
    
    /**
     * The recorded greeting path comes from item first, then from VoicemailManager's map by number
     * and voicemailId. A path found in the map is cached on item; with none, the tap does nothing.
     * The recording image and the time text both flip recording.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == IdRes.private_voice_mail_back) {
            finishWithResult();
        }
        else if(id == IdRes.private_voice_mail_use_default_play) {
            onPlayDefault();
        }
        else if(id == IdRes.private_voice_mail_use_record_play) {
            if(item == null) {
                TZLog.i(TAG, "onClick record_play...item==null");
                return;
            }  
            String path = item.voicemailGreetingPath;
            if(path == null) {
                path = VoicemailManager.getInstance().getPathFromMap(item.getPhoneNumber(), item.getVoicemailId());
                if(path == null) {
                    TZLog.i(TAG, "onClick record_play...GreetingPath==null");
                    return;
                }
                item.voicemailGreetingPath = path;
            }               
            TZLog.d(TAG, "onClick record_play......path=" + path 
                    + " userVoiceMail = " + item.getUseVoicemail()
                    + " voiceMailId = " + item.getVoicemailId());
            onPlayRecord(path);
            
        }
        else if(id == IdRes.private_voice_mail_use_recording_img) {
            onRecord(!isRecording);
        }
        else if(id == IdRes.private_voice_mail_use_recording_time) {
            onRecord(!isRecording);
        }
        
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VoicemailManager.DefaultDownloadEvent event) {
        // A null event marks the default greeting as unavailable. A successful download points
        // item's greeting path at the default local file when item has no greeting path yet.
        if(event == null) {
            setDefaultPlayState(false);
            return;
        }
        boolean isSucess= event.isSuccess();
        if(isSucess && this.item!= null && StringUtils.isEmpty(item.voicemailGreetingPath)) {
            item.voicemailGreetingPath =  this.defaultGreetingPath;
        }
        setDefaultPlayState(isSucess);
    }
    
    /**
     * An empty result disables the recorded play button. Otherwise the path is stored on item, and
     * the button is enabled only if fileExists reports that file present.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VoicemailManager.GreetingResult result) {
        String path = null;
        if(result == null || StringUtils.isEmpty(result.getValue())) {
            setRecordPlayState(false);
            return;
        }
        
        path = result.getValue();
        if(item != null) {
            item.voicemailGreetingPath = path;
        }
        setRecordPlayState(VoicemailManager.getInstance().fileExists(path));
    }
    
    /**
     * activityState is set first, so handler messages and timeout callbacks arriving during or
     * after teardown skip their UI work. Everything registered in onCreate is released here, and
     * the player is destroyed and nulled.
     */
    @Override
    public void onDestroy() {
    	activityState = ACTIVITY_DESTROYED;
        super.onDestroy();        
        TZLog.i(TAG, "onDestory...");
        KeyboardUtil.hideKeyboard(activityContext, autoEditText);
        
        cancelRecordingTimer();
        ChatEventDispatcher.getInstance().unregisterListener(this);
        unregisterReceiver(voicemailReceiver);
        
        if(voicemailPlayer != null) {
            voicemailPlayer.destroy();
            voicemailPlayer = null;
        }        
        EventBus.getDefault().unregister(this);
    }

    /**
     * Error callbacks for the registered events are ignored; outcomes are read from the error
     * codes in onResultReceived.
     */
    @Override
    public void onErrorReceived(int event, Object obj) {        
    }

    /**
     * Runs when a registered chat event replies. Both cases first call cancelPendingDialog, then
     * post a handler message, so any toast or finish runs under the activityState check.
     */
    @Override
    public void onResultReceived(final int event, final Object obj) {
        switch(event) {           
        case TP_ORDER_VOICEMAIL_EVENT_ID: {
            TZLog.i(TAG, "ORDER_VOICEMAIL...");
            cancelPendingDialog();
            DTOrderVoicemailResponse resp = (DTOrderVoicemailResponse) obj;
            if(resp != null && resp.getErrCode() == 0) {
                TZLog.i(TAG, "ORDER_VOICEMAIL...ok");
                AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_voicemail_order_ok", null, 0l);
                AnalyticsLogger.getInstance().logEventWithValue("GaldeRia", "private_phone_voicemail_order_ok", 0l);
                if(item == null) {
                    return;
                }
                // The item is marked ordered, enabled, using the default greeting and given the
                // expire time only when the reply is for this number. The toggle is turned on in
                // either case.
                if(resp.phoneNumber != null && resp.phoneNumber.equals(item.getPhoneNumber())) {
                    item.voicemailStatus = 1;
                    item.useVoicemail = 1;
                    item.defaultGreetings = 1;
                    item.voicemailExpireTime = resp.expireTime;
                }
                setUseVoiceMailChecked(true);
                messageHandler.sendEmptyMessage(OPEN_VOICEMAIL_OK);
            }
            else {
                TZLog.i(TAG, "ORDER_VOICEMAIL...err");
                AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_voicemail_order_error", null, 0l);
                AnalyticsLogger.getInstance().logEventWithValue("GaldeRia", "private_phone_voicemail_order_error", 0l);
                messageHandler.sendEmptyMessage(OPEN_VOICEMAIL_ERROR);
            }
            break;
        }
        case TP_SET_PRIVATE_NUMBER_EVENT_ID: {
            TZLog.i(TAG, "SETTING_PRIVATE_NUMBER...");
            cancelPendingDialog();
            DTRestCallBase resp = (DTRestCallBase)obj;
            if (resp != null && resp.getErrCode() == 0) {
                // Other parts of the app are told, with the updated item, that the number's
                // settings changed before the success toast closes the screen.
                SmsManager.getInstance().notifyGaldeRiaNumberSettingChanged(item.getPhoneNumber(), 8, item);
                messageHandler.sendEmptyMessage(SETTING_VOICRMAIL_OK_AGAIN);
            } else {
                messageHandler.sendEmptyMessage(SETTING_VOICRMAIL_ERROR_AGAIN);
            }
            break;
        }
        }
    }

    /**
     * Marks the screen started before super.onStart, so handler cases may show dialogs again, then
     * checks the network state.
     */
    @Override
    public void onStart() {
        activityState = ACTIVITY_STASRTED;
        super.onStart();
        TZLog.i(TAG, "onStart...");
        NetworkUtil.checkNetworkState(this);
    }    
    
    /**
     * Done hides the keyboard, drops focus and stores the trimmed reply on item; blank text keeps
     * the previous content. Only Done is consumed; other actions return false so the default
     * handling runs.
     */
    public EditText.OnEditorActionListener editorActionListener = new EditText.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if(actionId == EditorInfo.IME_ACTION_DONE){
                if(autoEditText != null) {
                    KeyboardUtil.hideKeyboard(GaldeRiaVoiceMailActivity.this, autoEditText);
                    autoEditText.clearFocus();
                    
                    String auto = autoEditText.getText().toString().trim();
                    if(auto != null && !auto.isEmpty()) {
                        if(item != null) {
                            item.autoSMSContent = auto;
                        }
                    }
                }
                return true;
            }
            return false;
        }
    };
    
    /**
     * Skipped without a network; otherwise asks TpClient for the current balance.
     */
    public final void requestBalance() {
        if(!NetworkUtil.isNetworkAvailable()) {
            return;
        }
        TpClient.getInstance().getMyBalance();
    }
    
    /**
     * Counts the remaining characters on the trimmed text. "hello" has no CJK, so the limit is 140
     * and the tip shows 135; ten CJK characters give a limit of 70 and a tip of 60. Empty text
     * replaces the number with a hint string. The length filter applies to the text as typed, so
     * spaces count toward the limit.
     */
    public final void updateAutoEditTip() {
        if(autoEditText == null) {
            return;
        }
        
        String text = autoEditText.getText().toString().trim();
        if (GaldeRiaUtil.containsCjk(text)) {
            InputFilter[] filters = {new InputFilter.LengthFilter(MAX_AUTO_SMS_LENGTH_CJK)};
            autoEditText.setFilters(filters);
            
            int tipFigure = MAX_AUTO_SMS_LENGTH_CJK - text.length();
            autoEditTipText.setText(tipFigure+"");
            
        }
        else {
            InputFilter[] filters = {new InputFilter.LengthFilter(MAX_AUTO_SMS_LENGTH)};
            autoEditText.setFilters(filters);
            
            int tipFigure = MAX_AUTO_SMS_LENGTH - text.length();
            autoEditTipText.setText(tipFigure+"");
        }
        if(text.length() == 0) {
            autoEditTipText.setText(activityContext.getString(StringIds.private_phone_voice_mail_edit_up));
        }
    }
    
    /**
     * Hiding the section also hides the keyboard. Showing it attaches the Done handler, restores
     * item's saved reply text when there is one, and puts the cursor at the trimmed length. The
     * toggle is set last; when its value already matches, setChecked fires no listener.
     */
    public final void setAutoReplyChecked(boolean isChecked) {
        if(!isChecked) {
            autoEditLayout.setVisibility(View.GONE);
            KeyboardUtil.hideKeyboard(GaldeRiaVoiceMailActivity.this, autoEditText);
        }
        else {
            autoEditLayout.setVisibility(View.VISIBLE);
            autoEditText.setOnEditorActionListener(editorActionListener);
            if(item!=null) {
                if(item.autoSMSContent != null && !item.autoSMSContent.isEmpty()) {
                    autoEditText.setText(item.autoSMSContent);
                }
            }
            
            int curSize = autoEditText.getText().toString().trim().length();
            autoEditText.setSelection(curSize);
            
        }
        
        autoReplyToggle.setChecked(isChecked);
        applyToggleStyle(autoReplyToggle, isChecked);
    }
    
    /**
     * Same rule as setRecordPlayState, applied to the default greeting: the button is clickable
     * only when the file is present.
     */
    public final void setDefaultPlayState(boolean isPresent) {
        if(isPresent) {
            if(isPlayingDefault) {
                defaultPlayImage.setImageResource(DrawableRes.icon_voicemail_stop);
            }
            else {
                defaultPlayImage.setImageResource(DrawableRes.icon_voicemail_play);
            }
            defaultPlayImage.setClickable(true);
            defaultPlayImage.setOnClickListener(this);  
        }
        else {
            defaultPlayImage.setImageResource(DrawableRes.icon_voicemail_playno);
            defaultPlayImage.setClickable(false);
            defaultPlayImage.setOnClickListener(null);
        }
    }
    
    /**
     * Writes only the radio and item.defaultGreetings, 1 for the default greeting and 0 for the
     * recorded one; setRecordGreetingChecked handles the recording panel.
     */
    public final void setDefaultGreetingChecked(boolean isChecked){
        TZLog.d(TAG, "setDefaultVoiceMailListener...isChecked=" + isChecked);
        defaultGreetingRadio.setChecked(isChecked);
        if(isChecked) {
            item.defaultGreetings = 1;
        }
        else {
            item.defaultGreetings = 0;
        }
    }
    
}
