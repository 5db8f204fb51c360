/*
 * Runs a non-cancelable dialog for walkie-talkie voice messages that moves through the eight
 * VoiceMsgDialogType states. changeDialogType stores the new state and calls one show method,
 * which sets which layouts and buttons are visible, attaches click listeners and fills the title
 * and status texts. Button clicks arrive in onClick and are passed on to the
 * MessageVoiceMsgCallback held in voiceMessageManager. Outside events (onVoiceMessageStarted,
 * onVoiceMessageStopped, stopRecording, handleSpeakingFinished, handleListeningFinished) change
 * the state when their ids match the current message. The listen animation is started and stopped
 * through messages posted to handler, and audio levels are drawn as bar meters. onCreate already
 * calls changeDialogType, so message, conversationId and the callback should be set before the
 * dialog is shown.
 */
package me.elrania.app.im.dialog;

import com.hjq.permissions.XXPermissions;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hjq.permissions.OnPermissionCallback;

import app.group.GroupUtils;
import app.core.AppInfo;
import app.core.ContactUtil;
import app.core.NotificationSettings;
import app.util.DebugLogger;
import app.util.DurationFormatter;
import app.util.MessageTools;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.analytics.AnalyticsLogger;
import app.resources.AnimationResIds;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringIds;
import app.resources.StyleRes;
import app.dialog2.BaseDialog;
import app.dialog2.MessageVoiceMsgCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * Views are bound once in initButtons, after setContentView; dialogType holds the current state,
 * and voiceMessageManager receives most user actions.
 */
public class MessageVoiceMsgDialog extends BaseDialog implements View.OnClickListener {
	
	/**
	 * changeDialogType maps each state to one show method. LEAVE_VOICE_MESSAGE and RECORDING build
	 * their texts from conversationId. Every other state reads message, so message must be
	 * non-null before switching to one of them.
	 */
	public enum VoiceMsgDialogType {
		OTHER_ISSPEAKING, 
		TALKBACK, 
		SPEAKING_FINISHED, 
		LISTENING, 
		SPEAKING_TO_OTHER,
		OTHER_ISSPEAKING_WALKIEOFF,
        LEAVE_VOICE_MESSAGE,
        RECORDING;
	}
	
	private static final String TAG = "PushToTalkMessageVoiceMsgDialog";
	
	public Activity activity;
	public ImageView chatImage, listenImage;
	public LinearLayout speakLayout, msgLayout;
	public LinearLayout listenLayout, talkLayout;
	public Button listenButton, listenTalkButton, talkStopButton, closeButton, recordButton, recordingStopButton;
	public ImageView speakImage, speakSelfImage1, speakSelfImage2, speakSelfImage3, speakSelfImage4, speakSelfImage5,
			speakTalkImage1, speakTalkImage2, speakTalkImage3, speakTalkImage4, speakTalkImage5;
	public ImageView recordingLevelImage1, recordingLevelImage2, recordingLevelImage3, recordingLevelImage4, recordingLevelImage5;
	public ImageView recordingLevelImage6, recordingLevelImage7, recordingLevelImage8;
	public LinearLayout recordingLayout;
	/**
	 * Set by startAnimating from listenImage's background. It is cleared only by the stop message
	 * in handler and by resetListenAnimation. stopAnimating keeps the reference, so code that
	 * needs to know whether the animation is on checks isRunning() as well as null.
	 */
	public AnimationDrawable animation;
	public TextView titleView, statusView, msgTimeView, msgDateView, recordingTimeView;

    /**
     * Conversation used for the leave-message and recording status texts.
     */
    public String conversationId = null;
	/**
	 * Supplies the sender, duration, timestamp and conversation shown in most states.
	 * handleSpeakingFinished can replace it with the next queued message.
	 */
	public DtVoiceMessage message;
	/**
	 * Assigned in onCreate. The show methods format strings through it, so they work only after
	 * onCreate has run.
	 */
	public Resources resources;
	
	/**
	 * Set by the constructor, then changed only by changeDialogType.
	 */
	public VoiceMsgDialogType dialogType;
	
	/**
	 * Several click paths call this without a null check, so it has to be set through
	 * setVoiceMessageManager before the user can press anything.
	 */
	public MessageVoiceMsgCallback voiceMessageManager;
	

	/**
	 * Both cancel paths are turned off, so a touch outside does not dismiss the dialog and the
	 * back key does not cancel it; closing goes through the callback instead.
	 */
	public MessageVoiceMsgDialog(Activity activity, VoiceMsgDialogType type) {
		super(activity, StyleRes.dialog_new);
		this.activity = activity;
		this.dialogType = type;
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}
	
	@Override
	public void onClick(View view) {
		// A view reaches this method only after one of the init or show methods has registered
		// this dialog as its listener.
		int clickerId = view.getId();
	
		if (clickerId == IdRes.dialog_voice_to_chat) {
			onChatButtonClicked();
		} else if (clickerId == IdRes.dialog_voice_close) {
			onCloseDialog();
		} else if (clickerId == IdRes.dialog_voice_msg_listen) {
			onListenButtonClicked();
		} else if (clickerId == IdRes.dialog_voice_listen_img) {
			onListenImageClicked();
		} else if (clickerId == IdRes.dialog_voice_listen_talk) {
			onListenTalkClicked();
		} else if (clickerId == IdRes.dialog_voice_talk_stop) {
			onTalkStopClicked();
		} else if (clickerId == IdRes.dialog_voice_record) {
			onRecordButtonClicked();
		} else if (clickerId == IdRes.dialog_voice_recording_stop) {
			onRecordingStopClicked();
		}
	}

	/**
	 * setContentView must come before initButtons because initButtons looks up views by id.
	 * resources must be set before changeDialogType because the show methods format strings with
	 * it.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.messages_dialog_voice_msg);
       
        resources = activity.getResources();
        this.initButtons();
        this.changeDialogType(this.dialogType);
        
    }
    
    /**
     * onStop reports the same dismissal as well, so one dismissal can reach onDialogDismissedWith
     * twice.
     */
    @Override
	public void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	
    	if (this.voiceMessageManager != null) {
        	this.voiceMessageManager.onDialogDismissedWith(this);
        }
	}

	@Override
    public void onStop() {
    	super.onStop();
    	
    	TZLog.d(TAG, "onStop");
    	
    	if (this.voiceMessageManager != null) {
        	this.voiceMessageManager.onDialogDismissedWith(this);
        }
    }
	
	/**
	 * Because the dialog is not cancelable, the super call does not dismiss it. onCloseDialog then
	 * sends the state-specific callbacks.
	 */
	@Override
	public void onBackPressed() {
		TZLog.d(TAG, "onBackPressed");
		super.onBackPressed();
		onCloseDialog();
	}
	
    /**
     * Only the chat image and the close button get listeners here. Each other button gets its
     * listener in the show method of the state that makes it visible.
     */
    public void initButtons() {
		chatImage = (ImageView) this.findViewById(IdRes.dialog_voice_to_chat);
		
		titleView = (TextView) findViewById(IdRes.dialog_voice_title);
		statusView = (TextView) findViewById(IdRes.dialog_voice_text);
		
		closeButton = (Button) findViewById(IdRes.dialog_voice_close);
		closeButton.setVisibility(View.VISIBLE);
		
		chatImage.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		
		initMessageViews();
		initListenViews();
		initTalkViews();
		initSpeakViews();
		
		listenButton = (Button) findViewById(IdRes.dialog_voice_msg_listen);
		listenTalkButton = (Button) findViewById(IdRes.dialog_voice_listen_talk);
		talkStopButton = (Button) findViewById(IdRes.dialog_voice_talk_stop);
		recordButton = (Button) findViewById(IdRes.dialog_voice_record);
        recordingStopButton = (Button) findViewById(IdRes.dialog_voice_recording_stop);
	}
    
    public void initListenViews() {
    	listenLayout = (LinearLayout) findViewById(IdRes.dialog_voice_listen_layout);
		listenImage = (ImageView) findViewById(IdRes.dialog_voice_listen_img);
    }
    
    /**
     * The time and date start visible. showLeaveMessageUi hides them and showMessageUi shows them
     * again.
     */
    public void initMessageViews() {
    	msgLayout = (LinearLayout) findViewById(IdRes.dialog_voice_msg_layout);
    	msgTimeView = (TextView) findViewById(IdRes.dialog_voice_msg_time);
    	msgDateView = (TextView) findViewById(IdRes.dialog_voice_msg_date);
    	
    	msgTimeView.setVisibility(View.VISIBLE);
    	msgDateView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Finds the eight bars used by showRecordingLevel. speakImage starts visible and
     * recordingLayout hidden; showRecordingUi reverses both.
     */
    public void initSpeakViews() {
    	speakLayout = (LinearLayout) findViewById(IdRes.dialog_voice_speak_layout);
    	
    	this.recordingLevelImage1 = (ImageView) findViewById(IdRes.dialog_speak_to_1);
    	this.recordingLevelImage2 = (ImageView) findViewById(IdRes.dialog_speak_to_2);
    	this.recordingLevelImage3 = (ImageView) findViewById(IdRes.dialog_speak_to_3);
    	this.recordingLevelImage4 = (ImageView) findViewById(IdRes.dialog_speak_to_4);
    	this.recordingLevelImage5 = (ImageView) findViewById(IdRes.dialog_speak_to_5);
    	this.recordingLevelImage6 = (ImageView) findViewById(IdRes.dialog_speak_to_6);
    	this.recordingLevelImage7 = (ImageView) findViewById(IdRes.dialog_speak_to_7);
    	this.recordingLevelImage8 = (ImageView) findViewById(IdRes.dialog_speak_to_8);
    	
    	speakImage = (ImageView) findViewById(IdRes.dialog_voice_speak_img);
    	this.recordingLayout = (LinearLayout) findViewById(IdRes.dialog_voice_recording_layout);
    	this.recordingTimeView = (TextView) findViewById(IdRes.dialog_voice_recording_time);
    	
    	speakImage.setVisibility(View.VISIBLE);
    	recordingLayout.setVisibility(View.GONE);
    }
    
    /**
     * Finds the two five-bar meters: the dialog_speak_me ids feed showSelfSpeakLevel and the
     * dialog_speak_ta ids feed showOtherSpeakLevel.
     */
    public void initTalkViews() {
    	talkLayout = (LinearLayout) findViewById(IdRes.dialog_voice_talk_layout);
    	
    	speakSelfImage1 = (ImageView) findViewById(IdRes.dialog_speak_me_1);
    	speakSelfImage2 = (ImageView) findViewById(IdRes.dialog_speak_me_2);
    	speakSelfImage3 = (ImageView) findViewById(IdRes.dialog_speak_me_3);
    	speakSelfImage4 = (ImageView) findViewById(IdRes.dialog_speak_me_4);
    	speakSelfImage5 = (ImageView) findViewById(IdRes.dialog_speak_me_5);
    	
    	speakTalkImage1 = (ImageView) findViewById(IdRes.dialog_speak_ta_1);
    	speakTalkImage2 = (ImageView) findViewById(IdRes.dialog_speak_ta_2);
    	speakTalkImage3 = (ImageView) findViewById(IdRes.dialog_speak_ta_3);
    	speakTalkImage4 = (ImageView) findViewById(IdRes.dialog_speak_ta_4);
    	speakTalkImage5 = (ImageView) findViewById(IdRes.dialog_speak_ta_5);
    }
    
    /**
     * Makes the state-specific calls first, then calls onPlayPaused on every path. For example,
     * TALKBACK with notify preview off calls onSeekStarted, then onPlayCompleted, then
     * onPlayPaused. LISTENING calls onPlayCompleted and then onPlayPaused. States not listed call
     * onPlayPaused only. The callback must be non-null.
     */
    public void onCloseDialog() {
		if (this.dialogType ==  VoiceMsgDialogType.TALKBACK) {
			//stop the talkback
			this.voiceMessageManager.onSeekStarted(this);
			if (!NotificationSettings.getInstance().getNotifyPreview()) {
				this.voiceMessageManager.onPlayCompleted(this);
			}
		} else if (this.dialogType ==  VoiceMsgDialogType.SPEAKING_TO_OTHER) {
			this.voiceMessageManager.onSeekStarted(this);
		} else if (this.dialogType ==  VoiceMsgDialogType.LISTENING) {
			this.voiceMessageManager.onPlayCompleted(this);
		} else if (this.dialogType ==  VoiceMsgDialogType.OTHER_ISSPEAKING) {
			if (!NotificationSettings.getInstance().getNotifyPreview()) {
				this.voiceMessageManager.onPlayCompleted(this);
			}
		}
		this.voiceMessageManager.onPlayPaused(this);
    }
    
    /**
     * Only notifies the callback; the dialog state does not change.
     */
    public void onChatButtonClicked() {
		this.voiceMessageManager.onPlayResumed(this);
    }
    
    /**
     * Returns without any call when the callback rejects the message or reports realtime playback
     * in progress. Otherwise the callback is notified first. Then only SPEAKING_FINISHED and
     * OTHER_ISSPEAKING_WALKIEOFF move to LISTENING; these are the two states whose UI shows the
     * listen button.
     */
    public void onListenButtonClicked() {
		
		if (!this.voiceMessageManager.isVoiceMessageValid(message)) {
			return;
		}
		
		if (this.voiceMessageManager.hasRealtimePlaying()) {
			return;
		}
		
		this.voiceMessageManager.onSeekCompleted(this);		
		if (this.dialogType ==  VoiceMsgDialogType.SPEAKING_FINISHED) {
			changeDialogType( VoiceMsgDialogType.LISTENING);
		} else if (this.dialogType ==  VoiceMsgDialogType.OTHER_ISSPEAKING_WALKIEOFF) {
			changeDialogType( VoiceMsgDialogType.LISTENING);
		}			
    }

    /**
     * In OTHER_ISSPEAKING the image works as a toggle. A running animation posts a stop and calls
     * onPlayStarted; otherwise it posts a start and calls onDialogDismissed. The posted message is
     * handled later by handler, so the animation field still holds its old value while the
     * callback runs.
     */
    public void onListenImageClicked() {
    	if (this.dialogType ==  VoiceMsgDialogType.LISTENING) {
			// In LISTENING, onPlayCompleted is sent only when a message and a callback exist and
			// the callback says the sender is no longer speaking.
			if ((this.message != null) && (this.voiceMessageManager != null) && (!this.voiceMessageManager.isMessageSenderSpeaking(message))) {
				if (this.voiceMessageManager != null) {
					this.voiceMessageManager.onPlayCompleted(this);
				}
			}
		} else if (this.dialogType ==  VoiceMsgDialogType.OTHER_ISSPEAKING) {
			if (this.animation != null && this.animation.isRunning()) {
				Message msg = new Message();
                msg.what = MSG_STOP_LISTEN_ANIMATION;
                handler.sendMessage(msg);
                this.voiceMessageManager.onPlayStarted(this);
			} else {
				Message msg = new Message();
                msg.what = MSG_START_LISTEN_ANIMATION;
                handler.sendMessage(msg);
                this.voiceMessageManager.onDialogDismissed(this);
			}
		}
    }

    /**
     * OTHER_ISSPEAKING always moves to TALKBACK. LISTENING moves to TALKBACK while the sender is
     * still speaking, and to SPEAKING_TO_OTHER otherwise. onDialogShown follows in every state,
     * after the UI has switched.
     */
    public void onListenTalkClicked() {
        if (this.dialogType == VoiceMsgDialogType.OTHER_ISSPEAKING) {
            changeDialogType(VoiceMsgDialogType.TALKBACK);
        } else if (this.dialogType == VoiceMsgDialogType.LISTENING) {
            if ((this.message != null) && (this.voiceMessageManager.isMessageSenderSpeaking(this.message))) {
                changeDialogType(VoiceMsgDialogType.TALKBACK);
            } else {
                changeDialogType(VoiceMsgDialogType.SPEAKING_TO_OTHER);
            }
        }
        this.voiceMessageManager.onDialogShown(this);
    }

    /**
     * Asks for both audio permissions through XXPermissions. The dialog stays in its current state
     * until the grant callback decides.
     */
    public void onRecordButtonClicked() {
        // request audio permissions before switching to recording
        XXPermissions permissions = XXPermissions.with(activity);
        permissions.permission("android.permission.RECORD_AUDIO", "android.permission.READ_MEDIA_AUDIO");
        permissions.request(new OnPermissionCallback() {
            @Override
            public void onDenied(@NonNull List<String> list, boolean b) {
                // Denial is left to the library's default handling and does not change the dialog.
                OnPermissionCallback.super.onDenied(list, b);
            }

            @Override
            public void onGranted(List<String> list, boolean b) {
                // b is XXPermissions' all-granted flag, so a partial grant leaves the state
                // unchanged. The switch to RECORDING also needs a callback that returns true from
                // shouldInterceptBack.
                if (b && MessageVoiceMsgDialog.this.voiceMessageManager != null && voiceMessageManager.shouldInterceptBack(MessageVoiceMsgDialog.this)) {
                    changeDialogType(VoiceMsgDialogType.RECORDING);
                }
            }
        });
    }
    
    /**
     * Only notifies the callback. stopRecording later moves TALKBACK to OTHER_ISSPEAKING and
     * SPEAKING_TO_OTHER to SPEAKING_FINISHED when its conversation id matches.
     */
    public void onTalkStopClicked() {
		if (this.dialogType ==  VoiceMsgDialogType.TALKBACK) {
			this.voiceMessageManager.onSeekStarted(this);
		} else if (this.dialogType ==  VoiceMsgDialogType.SPEAKING_TO_OTHER) {
			this.voiceMessageManager.onSeekStarted(this);
		}
    }
    
    /**
     * In RECORDING this calls onSeekStarted before onPlayPaused. In any other state it only logs
     * the mismatch.
     */
    public void onRecordingStopClicked() {
    	if ((this.dialogType == VoiceMsgDialogType.RECORDING)) {
    		this.voiceMessageManager.onSeekStarted(this);
    		this.voiceMessageManager.onPlayPaused(this);
    	} else {
    		TZLog.e(TAG, String.format("expected recording state actual state(%s)", this.getDialogType().toString()));
    	}
    }
    
    /**
     * Integer math halves the level: 7 becomes 70 / 20 = 3 bars and 10 becomes 5. Level 12 gives
     * 6, which matches no case in showOtherSpeakLevel, so all bars are hidden.
     */
    public void updateTalkbackLevel(int level) {
    	if (this.dialogType == VoiceMsgDialogType.TALKBACK) {
    		showOtherSpeakLevel(level * 10 / 20);
    	}
    }
    
    /**
     * The recording meter divides by the double 12.5 and then truncates. Level 5 gives 50 / 12.5 =
     * 4 bars, 7 gives 5.6 and so 5 bars, 10 gives 8 bars, and 12 gives 9.6, which truncates to 9,
     * matches no case and leaves all bars reset. States not checked here ignore the level.
     */
    public void updateAudioLevel(int level) {
        if ((this.dialogType == VoiceMsgDialogType.SPEAKING_TO_OTHER) || (this.dialogType == VoiceMsgDialogType.RECORDING)){
            showRecordingLevel((int) ((level * 10)/12.5));
		} else if (this.dialogType == VoiceMsgDialogType.TALKBACK) {
			showSelfSpeakLevel(level * 10 / 20);
		}
    }  
    
    /**
     * The value is cast to int and passed to secondsToCallTimeFormat, so callers must pass
     * seconds. The update is ignored outside RECORDING.
     */
    public void updateRecordingTime(long bytesRecord) {
    	if (this.dialogType == VoiceMsgDialogType.RECORDING) {
    		String recordingTimeString = DtUtil.secondsToCallTimeFormat((int) bytesRecord);
    		this.recordingTimeView.setText(recordingTimeString);
    	}
    }
    
    /**
     * Hides all five bars, then the switch, which has no breaks, falls through from the matching
     * case down to case 1. Level 3 shows bars 3, 2 and 1. Zero, negative values and values above 5
     * leave all bars hidden.
     */
    public void showSelfSpeakLevel(int level) {
    	speakSelfImage1.setVisibility(View.GONE);
    	speakSelfImage2.setVisibility(View.GONE);
    	speakSelfImage3.setVisibility(View.GONE);
    	speakSelfImage4.setVisibility(View.GONE);
    	speakSelfImage5.setVisibility(View.GONE);
    	
    	switch (level) {
    	case 5:
    		speakSelfImage5.setVisibility(View.VISIBLE);
    	case 4:
    		speakSelfImage4.setVisibility(View.VISIBLE);
    	case 3:
    		speakSelfImage3.setVisibility(View.VISIBLE);
    	case 2:
    		speakSelfImage2.setVisibility(View.VISIBLE);
    	case 1:
    		speakSelfImage1.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Resets all eight bars to the idle colour, then falls through from the matching case to paint
     * bars level down to 1 orange. Level 6 colours bars 6 to 1. Out-of-range levels leave every
     * bar at the idle colour.
     */
    public void showRecordingLevel(int level) {
    	this.recordingLevelImage8.setBackgroundColor(activity.getResources().getColor(ColorRes.voice_recording_level));
    	this.recordingLevelImage7.setBackgroundColor(activity.getResources().getColor(ColorRes.voice_recording_level));
    	this.recordingLevelImage6.setBackgroundColor(activity.getResources().getColor(ColorRes.voice_recording_level));
    	this.recordingLevelImage5.setBackgroundColor(activity.getResources().getColor(ColorRes.voice_recording_level));
    	this.recordingLevelImage4.setBackgroundColor(activity.getResources().getColor(ColorRes.voice_recording_level));
    	this.recordingLevelImage3.setBackgroundColor(activity.getResources().getColor(ColorRes.voice_recording_level));
    	this.recordingLevelImage2.setBackgroundColor(activity.getResources().getColor(ColorRes.voice_recording_level));
    	this.recordingLevelImage1.setBackgroundColor(activity.getResources().getColor(ColorRes.voice_recording_level));
    	
    	switch (level) {
    	case 8:
    		this.recordingLevelImage8.setBackgroundColor(activity.getResources().getColor(ColorRes.orange));
    	case 7:
    		this.recordingLevelImage7.setBackgroundColor(activity.getResources().getColor(ColorRes.orange));
    	case 6:
    		this.recordingLevelImage6.setBackgroundColor(activity.getResources().getColor(ColorRes.orange));
    	case 5:
    		this.recordingLevelImage5.setBackgroundColor(activity.getResources().getColor(ColorRes.orange));
    	case 4:
    		this.recordingLevelImage4.setBackgroundColor(activity.getResources().getColor(ColorRes.orange));
    	case 3:
    		this.recordingLevelImage3.setBackgroundColor(activity.getResources().getColor(ColorRes.orange));
    	case 2:
    		this.recordingLevelImage2.setBackgroundColor(activity.getResources().getColor(ColorRes.orange));
    	case 1:
    		this.recordingLevelImage1.setBackgroundColor(activity.getResources().getColor(ColorRes.orange));
    	}
    }
    
    /**
     * Same fall-through scheme as showSelfSpeakLevel, applied to the other party's five bars.
     */
    public void showOtherSpeakLevel(int level) {
    	speakTalkImage1.setVisibility(View.GONE);
    	speakTalkImage2.setVisibility(View.GONE);
    	speakTalkImage3.setVisibility(View.GONE);
    	speakTalkImage4.setVisibility(View.GONE);
    	speakTalkImage5.setVisibility(View.GONE);
    	
    	switch (level) {
    	case 5:
    		speakTalkImage5.setVisibility(View.VISIBLE);
    	case 4:
    		speakTalkImage4.setVisibility(View.VISIBLE);
    	case 3:
    		speakTalkImage3.setVisibility(View.VISIBLE);
    	case 2:
    		speakTalkImage2.setVisibility(View.VISIBLE);
    	case 1:
    		speakTalkImage1.setVisibility(View.VISIBLE);
    	}
    }
    
    
    /**
     * Values of the what field understood by handler; they only need to differ from each other.
     */
    protected static final int MSG_START_LISTEN_ANIMATION = 11; 
	protected static final int MSG_STOP_LISTEN_ANIMATION = 12; 
	
	/**
	 * The no-argument Handler attaches to the Looper of the thread that constructs the dialog, so
	 * the animation changes run on that thread after the message is dequeued.
	 */
	public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START_LISTEN_ANIMATION:
                {
                	startAnimating();
                }
                break;
                case MSG_STOP_LISTEN_ANIMATION:
                {
                	
                	// Clears the field as well as stopping the animation. Later checks then see no
                	// animation, and the next start builds a fresh one.
                	if (animation != null) {
                		
                		animation.stop();
                		animation = null;
                	} 
                	
                	listenImage.setBackgroundResource(DrawableRes.icon_walkie_pop_voice_no);
                }
                break;
            }
        }
    };
    
    /**
     * The background resource has to be an animation drawable for the cast to succeed. The new
     * drawable replaces whatever animation reference was held before.
     */
    public void startAnimating() {
		TZLog.d(TAG, String.format("setAnimatinRunning"));
		listenImage.setBackgroundResource(AnimationResIds.anim_pop_voice_talk);
		animation = (AnimationDrawable)listenImage.getBackground();
		animation.start();

		TZLog.d(TAG, String.format("is antimation is running(%b)", animation.isRunning()));
    }
    
    /**
     * Stops the animation but keeps both the reference and the animated background. startPlayback
     * can restart it because it checks isRunning as well as null.
     */
    public void stopAnimating() {
		TZLog.d(TAG, String.format("setAnimationStop"));

		if (animation != null && animation.isRunning()){
			animation.stop();
		}
    }

	/**
	 * Does not redraw anything; a changeDialogType call afterwards is needed to show the new
	 * message's texts.
	 */
	public void setMessage(DtVoiceMessage message) {
		this.message = message;
	}
    
    /**
     * Leaves the title and status texts alone; the callers set them. The animation start is posted
     * with a 200 ms delay instead of starting right away.
     */
    public void showListenUi() {
    	msgLayout.setVisibility(View.GONE);
    	listenLayout.setVisibility(View.VISIBLE);
    	talkLayout.setVisibility(View.GONE);
    	speakLayout.setVisibility(View.GONE);
		recordingLayout.setVisibility(View.GONE);
    	
    	listenButton.setVisibility(View.GONE);
    	talkStopButton.setVisibility(View.GONE);
    	listenTalkButton.setVisibility(View.VISIBLE);
		recordButton.setVisibility(View.GONE);
        recordingStopButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
    	
		listenImage.setOnClickListener(this);
		listenTalkButton.setOnClickListener(this);
    	
    	Message msg = new Message();
        msg.what = MSG_START_LISTEN_ANIMATION;
        handler.sendMessageDelayed(msg, 200);
    }
    
    /**
     * The status set here is overwritten by setTitleWhenOtherSpeaking in
     * showOtherSpeakingWalkieOff. Stopping the animation keeps its reference, as described in
     * stopAnimating.
     */
    public void showSpeakUi() {
    	statusView.setText(String.format(resources.getString(StringIds.messages_walkie_talkie_dialog_text_speak), getSenderName()));

    	msgLayout.setVisibility(View.GONE);
    	listenLayout.setVisibility(View.GONE);
    	talkLayout.setVisibility(View.GONE);
    	speakLayout.setVisibility(View.GONE);
		recordingLayout.setVisibility(View.GONE);
    	
    	listenButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
    	talkStopButton.setVisibility(View.GONE);
    	listenTalkButton.setVisibility(View.GONE);
		recordButton.setVisibility(View.GONE);
        recordingStopButton.setVisibility(View.GONE);
    	
    	listenButton.setOnClickListener(this);
    	
    	this.stopAnimating();
    }
    
    /**
     * showTalkback overwrites this status with setTitleWhenSpeakingToOther. Showing the talk
     * layout makes both five-bar meters visible for updateAudioLevel and updateTalkbackLevel.
     */
    public void showTalkbackUi() {
    	statusView.setText(String.format(resources.getString(StringIds.messages_walkie_talkie_dialog_text_speak_to), getSenderName()));
    	
    	msgLayout.setVisibility(View.GONE);
    	listenLayout.setVisibility(View.GONE);
    	talkLayout.setVisibility(View.VISIBLE);
    	speakLayout.setVisibility(View.GONE);
		recordingLayout.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
    	
    	listenButton.setVisibility(View.GONE);
    	talkStopButton.setVisibility(View.VISIBLE);
    	listenTalkButton.setVisibility(View.GONE);
		recordButton.setVisibility(View.GONE);
        recordingStopButton.setVisibility(View.GONE);
    	
    	talkStopButton.setOnClickListener(this);
    }
    
    /**
     * Shows the message length and when it was sent. It needs a non-null message; onCreate runs
     * before any setter can redraw.
     */
    public void showMessageUi() {
    	statusView.setText(String.format(resources.getString(StringIds.messages_walkie_talkie_dialog_text), getSenderName()));
    	
    	msgLayout.setVisibility(View.VISIBLE);
    	listenLayout.setVisibility(View.GONE);
    	talkLayout.setVisibility(View.GONE);
    	speakLayout.setVisibility(View.GONE);
		recordingLayout.setVisibility(View.GONE);
    	
    	listenButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
    	listenTalkButton.setVisibility(View.GONE);
    	talkStopButton.setVisibility(View.GONE);
		recordButton.setVisibility(View.GONE);
        recordingStopButton.setVisibility(View.GONE);
    	
    	listenButton.setOnClickListener(this);
    	
    	msgTimeView.setVisibility(View.VISIBLE);
    	msgDateView.setVisibility(View.VISIBLE);
    	
    	String messageLengthString = DurationFormatter.formatDuration(message.getDuration());
    	
    	// A zero duration is logged but still formatted and displayed.
    	if (message.getDuration() == 0) {
    		TZLog.e(TAG, "Error: voice msg dialog message duraiton is 0");
    	}
    	
    	msgTimeView.setText(messageLengthString);
    	// Date.setTime expects milliseconds since the epoch, so getMsgTimestamp must be in
    	// milliseconds.
    	Date date = new Date();
    	date.setTime(message.getMsgTimestamp());
    	// The date uses a fixed pattern (two-digit year, then month and day without padding). The
    	// time follows the device's 12 or 24 hour setting through DateFormat.getTimeFormat.
    	String dateString = new SimpleDateFormat("yy-M-d").format(date);
    	String timeString = DateFormat.getTimeFormat(activity).format(date);

    	msgDateView.setText(dateString + " " + timeString);
    }
    
    /**
     * The close button is hidden, which leaves the stop button as the on-screen way out of
     * recording. The timer text is reset to the zero value, and updateRecordingTime then advances
     * it.
     */
    public void showRecordingUi() {
    	this.statusView.setText(getRecordingStatusText());
    	this.titleView.setText(StringIds.messages_leave_voice_dialog_title);
    	msgLayout.setVisibility(View.GONE);
    	listenLayout.setVisibility(View.GONE);
    	talkLayout.setVisibility(View.GONE);
    	speakLayout.setVisibility(View.VISIBLE);
    	speakImage.setVisibility(View.GONE);
    	recordingLayout.setVisibility(View.VISIBLE);
    	
    	listenButton.setVisibility(View.GONE);
    	listenTalkButton.setVisibility(View.GONE);
    	talkStopButton.setVisibility(View.GONE);
		recordButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        recordingStopButton.setVisibility(View.VISIBLE);
    	recordingStopButton.setOnClickListener(this);
    	
    	String recordingString = DtUtil.secondsToCallTimeFormat(0);
		this.recordingTimeView.setText(recordingString);
    }
    
    /**
     * speakImage is not touched here, so it keeps the visibility last set by initSpeakViews or
     * showRecordingUi. The status set here is overwritten by setTitleWhenSpeakingToOther.
     */
    public void showSpeakingToUi() {
    	this.statusView.setText(String.format(resources.getString(StringIds.messages_walkie_talkie_dialog_text_speak_to), getSenderName()));
    	msgLayout.setVisibility(View.GONE);
    	listenLayout.setVisibility(View.GONE);
    	talkLayout.setVisibility(View.GONE);
    	speakLayout.setVisibility(View.VISIBLE);
    	recordingLayout.setVisibility(View.GONE);
    	
    	listenButton.setVisibility(View.GONE);
    	talkStopButton.setVisibility(View.VISIBLE);
    	listenTalkButton.setVisibility(View.GONE);
		recordButton.setVisibility(View.GONE);
        recordingStopButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
    	talkStopButton.setOnClickListener(this);
    }
    
    /**
     * Does not read message; all its text comes from conversationId. The message layout is shown
     * with its time and date hidden, and record plus close are the only actions.
     */
    public void showLeaveMessageUi() {
    	String leaveStatusString = getLeaveMessageStatusText();
    	this.statusView.setText(leaveStatusString);
    	this.titleView.setText(StringIds.messages_leave_voice_dialog_title);
    	msgLayout.setVisibility(View.VISIBLE);
    	listenLayout.setVisibility(View.GONE);
    	talkLayout.setVisibility(View.GONE);
    	speakLayout.setVisibility(View.GONE);
    	
    	msgTimeView.setVisibility(View.GONE);
    	msgDateView.setVisibility(View.GONE);
    	recordingLayout.setVisibility(View.GONE);
    	
    	listenButton.setVisibility(View.GONE);
    	listenTalkButton.setVisibility(View.GONE);
    	talkStopButton.setVisibility(View.GONE);
		recordButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
		recordButton.setOnClickListener(this);
        recordingStopButton.setVisibility(View.GONE);
    }
    
    /**
     * A group's conversation is looked up from the message and used without a null check, so it
     * must exist. Owner and user ids are parsed with Long.valueOf, so they must be decimal
     * numbers.
     */
    public void setTitleWhenOtherSpeaking() {
    	
    	String sender = getSenderName();
    	String titleStr = null;

    	if (message.isGroupChat()) {
    		Conversation conversation =  ConversationManager.getInstance().getConversationById(message.getConversationUserId());
    		String groupOwnerId = conversation.getGroupOwnerId();    		
    		
    		if (groupOwnerId == null) {
    			TZLog.e(TAG, "setTitleAndStatusMessageWhenOtherIsSpeaking groupOwnerId is null");
    		} 
    		
    		// You own the group: group type bits other than 1 and 6 use the your-group text with
    		// the sender's name. Types 1 and 6 also include the group contact's display name.
    		if ((groupOwnerId != null) && (groupOwnerId.equals(AppInfo.getInstance().getUserNumber()))) {
    			int typeBits = GroupUtils.getGroupTypeBits(Long.valueOf(conversation.getUserId()));
    			if(typeBits != 1 
    			&& typeBits != 6){
    				titleStr = String.format(this.resources.getString(StringIds.messages_walkie_talkie_dialog_broadcast_in_your_group), sender);
    			} else {
                    DTContact groupContact = ContactUtil.buildGroupContact(Long.valueOf(message.getConversationUserId()));
    				titleStr = String.format(resources.getString(StringIds.messages_walkie_talkie_dialog_broadcast_in_name_group), sender, groupContact.getDisplayName());
    			}
    		} else {
    			// Another member's group: the owner's name is looked up only when the owner id is
    			// non-empty; otherwise the unknown string is used.
    			String ownerName = resources.getString(StringIds.unknown);
    			if ((groupOwnerId != null) && (!groupOwnerId.isEmpty())){
    				ownerName = MessageTools.getNameForUserId(Long.valueOf(groupOwnerId));
    			} 
    			titleStr = String.format(resources.getString(StringIds.messages_walkie_talkie_dialog_broadcast_in_others_group), sender, ownerName);
    		}
    		
    		this.titleView.setText(StringIds.messages_walkie_talkie_dialog_title_group);
    		this.statusView.setText(titleStr);
    	} else {
    		// For one-to-one chats the status depends on whether the callback says the sender is
    		// still speaking.
    		if (!voiceMessageManager.isMessageSenderSpeaking(message)) {
    			titleStr = String.format(resources.getString(StringIds.messages_walkie_talkie_dialog_text), sender);
    		} else {
    			titleStr = String.format(resources.getString(StringIds.messages_walkie_talkie_dialog_text_speak), sender);
    		}
    		
    		this.statusView.setText(titleStr);
    		this.titleView.setText(StringIds.messages_walkie_talkie_dialog_title);
    	}
    }
    
    /**
     * Branches the same way as setTitleWhenOtherSpeaking, but the group texts describe your own
     * broadcast, so the sender's name appears only in the one-to-one text.
     */
    public void setTitleWhenSpeakingToOther() {
    	String sender = getSenderName();
    	String titleStr = null;

    	if (message.isGroupChat()) {
    		Conversation conversation =  ConversationManager.getInstance().getConversationById(message.getConversationUserId());
    		String groupOwnerId = conversation.getGroupOwnerId();

    		if(groupOwnerId == null) {
    			TZLog.e(TAG, "setTitleAndStatusMessageWhenSpeakingToOther groupOwnerId is null");
    		} 

    		if ((groupOwnerId != null) && (groupOwnerId.equals(AppInfo.getInstance().getUserNumber()))) {
                int typeBits = GroupUtils.getGroupTypeBits(Long.valueOf(conversation.getUserId()));
    			if(typeBits != 1 
    			&& typeBits != 6){
    				titleStr = resources.getString(StringIds.messages_walkie_talkie_dialog_you_broadcast_in_your_group);
    			} else {
    				DTContact groupContact = ContactUtil.buildGroupContact(Long.valueOf(message.getConversationUserId()));
    				titleStr = String.format(resources.getString(StringIds.messages_walkie_talkie_dialog_you_broadcast_in_name_group), groupContact.getDisplayName());
    			}
    		} else {
    			String ownerName = resources.getString(StringIds.unknown);
    			if ((groupOwnerId != null) && (!groupOwnerId.isEmpty())){
    				ownerName = MessageTools.getNameForUserId(Long.valueOf(groupOwnerId));
    			} 
    			titleStr = String.format(resources.getString(StringIds.messages_walkie_talkie_dialog_you_broadcast_in_other_group), ownerName);
    		}
    		this.titleView.setText(StringIds.messages_walkie_talkie_dialog_title_group);
    		this.statusView.setText(titleStr);
    	} else {
    		titleStr = String.format(resources.getString(StringIds.messages_walkie_talkie_dialog_text_speak_to), sender);
    		this.statusView.setText(titleStr);
    		this.titleView.setText(StringIds.messages_walkie_talkie_dialog_title);
    	}
    }
    
    /**
     * The title must be set after showMessageUi, which does not set one.
     */
    public void showMessageFinished() {
    	showMessageUi();
    	
    	if (this.message.isGroupChat()) {
    		this.titleView.setText(StringIds.messages_walkie_talkie_dialog_title_group);
    	} else {
    		this.titleView.setText(StringIds.messages_walkie_talkie_dialog_title);
    	}
    }
    
    /**
     * Thin wrapper kept as the LEAVE_VOICE_MESSAGE entry point of changeDialogType.
     */
    public void showLeaveVoiceMessage() {
    	this.showLeaveMessageUi();    	
    }
    
    /**
     * Thin wrapper kept as the RECORDING entry point of changeDialogType.
     */
    public void showRecording() {
    	this.showRecordingUi();
    }
    
    /**
     * Only the title is set, so the status keeps the text of the previous state.
     * handleSpeakingFinished refreshes it while in LISTENING.
     */
    public void showListening() {
    	showListenUi();
    	
    	if (this.message.isGroupChat()) {
    		this.titleView.setText(StringIds.messages_walkie_talkie_dialog_title_group);
    	} else {
    		this.titleView.setText(StringIds.messages_walkie_talkie_dialog_title);
    	}
    }
    
    /**
     * The title step must come after the UI step, because it supplies the final status text.
     */
    public void showOtherSpeaking() {
    	showListenUi();
    	setTitleWhenOtherSpeaking();
    }
    
    /**
     * The UI step writes a status that the title step then replaces.
     */
    public void showSpeakingToOther() {
    	this.showSpeakingToUi();
    	setTitleWhenSpeakingToOther();
    }
    
    /**
     * Uses the same texts as speaking to the other party; only the layout differs.
     */
    public void showTalkback() {
    	showTalkbackUi();
    	setTitleWhenSpeakingToOther();
    }
    
    /**
     * Same pairing as showOtherSpeaking, but with the speak layout, which has a listen button
     * instead of the animated image.
     */
    public void showOtherSpeakingWalkieOff() {
    	showSpeakUi();
    	setTitleWhenOtherSpeaking();
    }
    
    /**
     * Does nothing when the animation is already running. Otherwise it posts a start message and
     * notifies onDialogDismissed.
     */
    public void startPlayback() {
    	
    	if (this.animation == null || !this.animation.isRunning()) {
		
    		Message msg = new Message();
    		msg.what = MSG_START_LISTEN_ANIMATION;
    		this.handler.sendMessage(msg);
    		
    		voiceMessageManager.onDialogDismissed(this);
    	} 
    	
    }
    
    /**
     * dialogType is stored before the show method runs, so the show method and any callback it
     * triggers see the new state. Passing the current type redraws that state.
     */
    public void changeDialogType(VoiceMsgDialogType type) {

		TZLog.d(TAG, String.format("changeVoiceDialogType currentType(%s) to type(%s)", dialogType.toString(), type.toString()));

		dialogType = type;
		
		switch (type) {
		case LISTENING:
			this.showListening();
			break;
		case OTHER_ISSPEAKING:
			this.showOtherSpeaking();
			break;
		case OTHER_ISSPEAKING_WALKIEOFF:
			this.showOtherSpeakingWalkieOff();
			break;
		case SPEAKING_TO_OTHER:
			this.showSpeakingToOther();
			break;
		case TALKBACK:
			this.showTalkback();
			break;
		case SPEAKING_FINISHED:
			this.showMessageFinished();
			break;
		case LEAVE_VOICE_MESSAGE:
			this.showLeaveVoiceMessage();
			break;
		case RECORDING:
			this.showRecording();
			break;
		default:
			break;
		}
	}
    
    /**
     * Acts only while the animation is running. Unlike the handler's stop message, it works
     * synchronously and also notifies onPlayStarted.
     */
    public void resetListenAnimation() {
		if (this.animation != null && this.animation.isRunning()) {
			this.animation.stop();
			this.animation = null;
			listenImage.setBackgroundResource(DrawableRes.icon_walkie_pop_voice_no);
			this.voiceMessageManager.onPlayStarted(this);
		}
	}
	
	public VoiceMsgDialogType getDialogType() {
		return dialogType;
	}

	public Activity getHostActivity() {
		return activity;
	}
	
	public DtVoiceMessage getMessage() {
		return message;
	}
	
	/**
	 * The sender id is parsed with Long.valueOf, so it must be numeric and message must be
	 * non-null.
	 */
	public String getSenderName() {
		return MessageTools.getNameForUserId(Long.valueOf(message.getSenderId()));
	}
	
	/**
	 * Returns an empty string when no conversation id is set or no conversation is found. For a
	 * one-to-one chat the conversation id itself is parsed as the other user's id.
	 */
	public String getLeaveMessageStatusText() {
		String leaveStatusText = "";
		
		if (this.conversationId == null) {
			return leaveStatusText;
		}
		
		Conversation conversation = ConversationManager.getInstance().getConversationById(this.conversationId);
		if (conversation == null) {
			TZLog.d(TAG, "getLeaveVoiceMessageStatusText conversation is null");
			return leaveStatusText;
		}
		
		if (conversation.isGroup()) {
			String groupOwerId = conversation.getGroupOwnerId();
			// The null and empty checks come before equals, so a missing owner goes to the
			// other-group branch, which shows the unknown name.
			if ((groupOwerId != null) && (!groupOwerId.isEmpty()) && (groupOwerId.equals(AppInfo.getInstance().getUserNumber()))) { //your group
				int typeBits = GroupUtils.getGroupTypeBits(Long.valueOf(conversation.getUserId()));
				// Type bits 1 and 6 select the named-group text. Every other value uses the fixed
				// your-group text.
				if((typeBits != 1) && (typeBits != 6)) {
					leaveStatusText = String.format(resources.getString(StringIds.messages_leave_voice_dialog_group_text_your_group));
				} else { //named group
					DTContact groupContact = ContactUtil.buildGroupContact(Long.valueOf(this.conversationId));
					DebugLogger.logObject("groupContact should not be null", groupContact);					
					String groupName = null;
					
					// A missing group contact falls back to the unknown string and records an
					// analytics event instead of failing.
					if (groupContact != null) {
						groupName = groupContact.getDisplayName();
					} else {
						groupName = resources.getString(StringIds.unknown);						
						AnalyticsLogger.getInstance().logBooleanEvent("getLeaveVoiceMessageStatusText Group contact is null at line 1092", false);
					}
					
					leaveStatusText = String.format(resources.getString(StringIds.messages_leave_voice_dialog_group_text), groupName);
				}
			} else { //others group
				String ownerName = resources.getString(StringIds.unknown);
				if ((groupOwerId != null) && (!groupOwerId.isEmpty())){
					ownerName = MessageTools.getNameForUserId(Long.valueOf(groupOwerId));
				} 
				leaveStatusText = String.format(resources.getString(StringIds.messages_leave_voice_dialog_group_text_other_group), ownerName);
			}
		} else {
			String displayName = MessageTools.getNameForUserId(Long.valueOf(this.conversationId));
			leaveStatusText = String.format(resources.getString(StringIds.messages_leave_voice_dialog_text), displayName);
		}
		
		return leaveStatusText;
	}
	
	/**
	 * Builds the recording text with the same branching as getLeaveMessageStatusText, using the
	 * recording strings. It also returns an empty string when there is no id or no conversation.
	 */
	public String getRecordingStatusText() {
		String statusText = "";
		
		if (this.conversationId == null) {
			return statusText;
		}
		
		Conversation conversation = ConversationManager.getInstance().getConversationById(this.conversationId);
		if (conversation == null) {
			TZLog.d(TAG, "getLeaveVoiceMessageStatusText conversation is null");
			return statusText;
		}
		
		if (conversation.isGroup()) {
			String groupOwerId = conversation.getGroupOwnerId();
			if ((groupOwerId != null) && (!groupOwerId.isEmpty()) && (groupOwerId.equals(AppInfo.getInstance().getUserNumber()))) { //your group
				int typeBits = GroupUtils.getGroupTypeBits(Long.valueOf(conversation.getUserId()));
				if((typeBits != 1) && (typeBits != 6)) {
					statusText = String.format(resources.getString(StringIds.messages_leave_voice_dialog_recording_your_group));
				} else { //named group
					DTContact groupContact = ContactUtil.buildGroupContact(Long.valueOf(this.conversationId));
					String groupName = groupContact.getDisplayName();
					statusText = String.format(resources.getString(StringIds.messages_leave_voice_dialog_group_text_recording), groupName);
				}
			} else { //others group
				String ownerName = resources.getString(StringIds.unknown);
				if ((groupOwerId != null) && (!groupOwerId.isEmpty())){
					ownerName = MessageTools.getNameForUserId(Long.valueOf(groupOwerId));
				} 
				statusText = String.format(resources.getString(StringIds.messages_leave_voice_dialog_recording_other_group), ownerName);
			}
		} else {
			String displayName = MessageTools.getNameForUserId(Long.valueOf(this.conversationId));
			statusText = String.format(resources.getString(StringIds.messages_leave_voice_dialog_text_recording), displayName);
		}
		
		return statusText;
	}
	
	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	/**
	 * Call this before the dialog can receive clicks, since most click handlers use the callback
	 * without a null check.
	 */
	public void setVoiceMessageManager(MessageVoiceMsgCallback voiceMessageManager) {
		this.voiceMessageManager = voiceMessageManager;
	}
	
	/**
	 * Reacts only when both the message id and the sender id match and the state is
	 * OTHER_ISSPEAKING. resetListenAnimation then does nothing unless the animation is running.
	 */
	public void onVoiceMessageStopped(String msgId, String senderId) {
		
		if (message == null) {
			return;
		}
		
		if (this.message.getMsgId().equals(msgId) && this.message.getSenderId().equals(senderId) && (this.getDialogType() ==  VoiceMsgDialogType.OTHER_ISSPEAKING)) {
			this.resetListenAnimation();
		}
	}
	
	/**
	 * Uses the same match rule as onVoiceMessageStopped; startPlayback then starts the animation
	 * only if it is not already running.
	 */
	public void onVoiceMessageStarted(String msgId, String senderId) {
		if (message == null) {
			return;
		}

		if (this.message.getMsgId().equals(msgId) && this.message.getSenderId().equals(senderId) && (this.getDialogType() ==  VoiceMsgDialogType.OTHER_ISSPEAKING)) {
			this.startPlayback();
		}	
	}
	
	/**
	 * The first two cases compare against the message's conversation, and the third compares
	 * against conversationId. A match in TALKBACK returns to OTHER_ISSPEAKING, SPEAKING_TO_OTHER
	 * ends in SPEAKING_FINISHED, and RECORDING only notifies onPlayPaused. The third case calls
	 * equals on the argument, so it must be non-null there.
	 */
	public void stopRecording(String conversationUserId) {
		if ((this.message != null) && (this.getDialogType() == VoiceMsgDialogType.TALKBACK) && (this.message.getConversationUserId().equals(conversationUserId))) {
			this.changeDialogType(VoiceMsgDialogType.OTHER_ISSPEAKING);
		} else if ((this.message != null) && (this.message.getConversationUserId().equals(conversationUserId)) && (this.getDialogType() == VoiceMsgDialogType.SPEAKING_TO_OTHER)) {
			this.changeDialogType(VoiceMsgDialogType.SPEAKING_FINISHED);
		} else if ((this.getDialogType() == VoiceMsgDialogType.RECORDING) && (conversationUserId.equals(this.conversationId))) {
			if (this.voiceMessageManager != null) {
				this.voiceMessageManager.onPlayPaused(this);
			}
		}
	}
	
	/**
	 * Both ids must match the current message before anything changes.
	 */
	public void handleSpeakingFinished(String msgId, String senderId) {
    	
    	if (this.message == null) {
    		return;
    	}
    	
    	TZLog.d(TAG, String.format("handleVoiceMessageFinishingSpeaking msgId(%s) senderId(%s) dialogType(%s)", msgId, senderId, this.dialogType.toString()));
    	if ((this.message.getMsgId().equals(msgId)) && (this.message.getSenderId().equals(senderId))) {
    		if ((this.getDialogType() ==  VoiceMsgDialogType.OTHER_ISSPEAKING) || (this.getDialogType() ==  VoiceMsgDialogType.OTHER_ISSPEAKING_WALKIEOFF)) {
    			//next message
				DtVoiceMessage nextMessage = voiceMessageManager.getCurrentVoiceMessage();
				// When another message is queued, it becomes the current message, and the
				// notify-preview setting picks between the animated and the walkie-off view. With
				// no queued message the dialog shows SPEAKING_FINISHED for the old message.
				if (nextMessage != null) {
					this.setMessage(nextMessage);
					if ((NotificationSettings.getInstance().getNotifyPreview())) {
						changeDialogType(VoiceMsgDialogType.OTHER_ISSPEAKING);
					} else {
						changeDialogType(VoiceMsgDialogType.OTHER_ISSPEAKING_WALKIEOFF);
					}
				} else {
					changeDialogType(VoiceMsgDialogType.SPEAKING_FINISHED);
				}
			} else if (this.getDialogType() ==  VoiceMsgDialogType.TALKBACK) {
				// Talkback ends in the speaking-to-other view.
				changeDialogType(VoiceMsgDialogType.SPEAKING_TO_OTHER);
			} else if (this.getDialogType() ==  VoiceMsgDialogType.LISTENING) {
				// LISTENING keeps its state and only replaces the status with the finished text.
				String title = getSenderName();
				String messageFinishedText = String.format(activity.getString(StringIds.messages_walkie_talkie_dialog_text), title);
				this.statusView.setText(messageFinishedText);
			}
    	}
    }
	
	/**
	 * The && chain checks the state first, so message is dereferenced only in LISTENING. A sender
	 * who is still speaking leads to OTHER_ISSPEAKING_WALKIEOFF; otherwise the dialog shows
	 * SPEAKING_FINISHED.
	 */
	public void handleListeningFinished(String msgId, String senderId) {
    	if ((this.getDialogType() == VoiceMsgDialogType.LISTENING) && message.getMsgId().equals(msgId) && message.getSenderId().equals(senderId)) {
    		if (voiceMessageManager.isMessageSenderSpeaking(message)) {
    			this.changeDialogType(VoiceMsgDialogType.OTHER_ISSPEAKING_WALKIEOFF);
    		} else {
    			this.changeDialogType(VoiceMsgDialogType.SPEAKING_FINISHED);
    		}
    	}
    }
}
