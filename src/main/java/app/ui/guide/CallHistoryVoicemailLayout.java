/*
 * A call-history row that shows the voicemail attached to a CallRecord: an icon, a play/pause
 * button, a spinner, a duration label and a tap-to-retry failure view. Construction inflates the
 * view and registers it on the default EventBus, where it stays until an UnregisterEvent arrives.
 * setCallRecord renders the record's voicemail through updateVoicemailView. If the message is not
 * attached yet, it is loaded from the database on the write thread and rendered on the main
 * thread. Playback goes to the PlaybackController given by setHistoryMediaPlayer, and bus events
 * update download results, playback stops and progress resets.
 */
package app.ui.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.cache.store.CallHistoryManager;
import app.cache.store.PlaybackController;
import app.call.CallManager;
import app.call.recording.RecordingFileUtil;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbMessageManager;
import app.callhistory.db.DbWriteThread;
import app.core.ChatManager;
import app.core.MultipleDeviceSyncManager;
import app.data.setting.UnregisterEvent;
import app.data.setting.Token;
import app.data.setting.VoicemailHolder;
import app.data.setting.CallPlaybackEvent;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.BroadcastActions;
import app.util.NetworkUtil;
import app.voicemail.VoicemailMgr;

import java.io.File;

import me.elrania.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.elrania.app.im.history.CallRecord;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CallHistoryVoicemailLayout extends FrameLayout {

    public ImageView iconView;
    public ProgressBar progressBar;
    public ImageView playButton;
    /**
     * Assigned only by setHistoryMediaPlayer. playVoicemail calls it unconditionally, so it must
     * be set before the play button can be tapped.
     */
    public PlaybackController historyMediaPlayer;
    public TextView typeText;
    public CallRecord callRecord;
    public View downloadFailedView;

    public CallHistoryVoicemailLayout(Context context) {
        this(context, null);
    }

    public CallHistoryVoicemailLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here. initView runs during construction, so an override in a subclass
     * runs before that subclass's constructor body.
     */
    public CallHistoryVoicemailLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context);
    }

    public void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(LayoutRes2.call_history_voicemail_recording_layout, this);
        iconView = (ImageView) view.findViewById(IdRes.iv_icon);
        playButton = (ImageView) view.findViewById(IdRes.iv_play);
        typeText = (TextView) view.findViewById(IdRes.tv_type);
        progressBar = (ProgressBar) view.findViewById(IdRes.progress);
        downloadFailedView = view.findViewById(IdRes.ll_download_failed);

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoicemail();
            }
        });

        downloadFailedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                retryDownload();
            }
        });

        // Registration happens once per view. It is undone only by the UnregisterEvent handler.
        EventBus.getDefault().register(this);
    }

    public final void loadVoicemailMessage() {
        // The record is captured so that the worker thread and the main-thread callback both use
        // the record that was bound when loading began, even if setCallRecord rebinds callRecord
        // in the meantime.
        final CallRecord record = callRecord;
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The lookup is by call session id and may return null. A null result makes
                // updateVoicemailView hide the row.
                DtSmsVoicemailMessage message = DbMessageManager.getVoicemailByCallSessionId(record.getCallSessionId());
                TZLog.i("CallHistoryVoicemailLayout", "load message from db when call record's voicemail message is null. message: " + message + ", call session id: " + record.getCallSessionId());

                // The message is kept on the record, so a later setCallRecord with this record
                // takes the updateVoicemailView branch and skips the database.
                record.setVoicemailMessage(message);

                DTApplication.getInstance().postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // The message is read from the record when this runs, not taken from the
                        // loaded local. A row rebound to another record in the meantime is skipped.
                        if (callRecord == record) {
                            bindVoicemailMessage(CallHistoryVoicemailLayout.this, record.getVoicemailMessage());
                        }
                    }
                });
            }
        });
    }

    public void playVoicemail() {
        AnalyticsLogger.getInstance().logEventFull("call_history",
                "play_voicemail", null, 0L);

        DtSmsVoicemailMessage voicemailMessage = callRecord.getVoicemailMessage();
        // If the message is already playing, only the icon changes to play. Otherwise the pause
        // icon and read marking apply only when no telephony or in-app call is active. The
        // controller is called in every case.
        if (voicemailMessage.isPlaying()) {
            playButton.setImageResource(DrawableRes.icon_play);
        } else {
            if (!CallManager.isTelephonyCallActive() && CallManager.getInstance().getCurrentCall() == null) {
                playButton.setImageResource(DrawableRes.icon_pause);

                // Marking happens on the first play of an unread message. The missed-voicemail
                // database, history, sync and broadcast updates run only when both numbers are
                // non-empty. The label still turns gray when they are empty.
                if (voicemailMessage.getIsRead() == 0) {
                    ChatManager.getInstance().markMessageRead(voicemailMessage);
                    String callerNumber = voicemailMessage.getCallerNumber();
                    String ownNumber = voicemailMessage.getPrivateNumber();
                    if (callerNumber != null && !callerNumber.isEmpty() && ownNumber != null && !ownNumber.isEmpty()) {
                        DatabaseHelper.getInstance().updateMissedVoiceMailCallIsRead(callerNumber, ownNumber);
                        CallHistoryManager.getInstance().markMissedCallReadByNumber(callerNumber, ownNumber);
                        MultipleDeviceSyncManager.getInstance().syncOneMissedVoiceMailCall(callerNumber, ownNumber);

                        Intent readIntent = new Intent(BroadcastActions.VOICEMAIL_READ);
                        DTApplication.getInstance().sendBroadcast(readIntent);
                    }

                    typeText.setTextColor(getResources().getColor(ColorRes.gray_414141));
                }
            }
        }

        // Type 1 marks a voicemail target, which matches the type filter in this class's
        // CallPlaybackEvent handler.
        historyMediaPlayer.setPlaybackTarget(voicemailMessage, 1);
    }

    /**
     * A message is playable only when its state is 2 and its recording file exists on disk.
     * Otherwise a download is requested. For example, state 2 with a deleted file becomes 3 and is
     * downloaded again. A null message hides the whole row.
     */
    public final void updateVoicemailView(DtSmsVoicemailMessage message) {
        if (message != null) {
            CallHistoryVoicemailLayout.this.setVisibility(VISIBLE);
        }
        // The label is red for an unread message (isRead 0). It is gray for a read message or a
        // null message.
        if (message != null && message.getIsRead() == 0) {
            typeText.setTextColor(getResources().getColor(ColorRes.red));
        } else {
            typeText.setTextColor(getResources().getColor(ColorRes.gray_414141));
        }

        String voicemailPath = null;
        if (message != null && message.getRecordingModel() != null) {
            voicemailPath = message.getRecordingModel().getFilePath();
        }

        if (voicemailPath != null && !voicemailPath.isEmpty()) {
            File voicemailFile = new File(voicemailPath);
            if (message != null && message.getMsgState() == 2 && voicemailPath != null && !voicemailPath.isEmpty() && voicemailFile.exists()) {
                progressBar.setVisibility(GONE);
                playButton.setVisibility(VISIBLE);
                if (message.isPlaying()) {
                    playButton.setImageResource(DrawableRes.icon_pause);
                } else {
                    playButton.setImageResource(DrawableRes.icon_play);
                }
                typeText.setVisibility(VISIBLE);
                typeText.setText(getContext().getString(StringIds.call_history_voicemail_time, RecordingFileUtil.
                        formatDuration(message.getDuration())));
            } else {
                if (message != null) {
                    // A state of 2 without a usable file is changed to 3 before downloadVoicemail
                    // is called.
                    if (message.getMsgState() == 2) {
                        message.setMsgState(3);
                    }
                    // The boolean from downloadVoicemail chooses between the spinner and the play
                    // button.
                    boolean isDownloading = VoicemailMgr.getInstance().downloadVoicemail(message);
                    if (isDownloading) {
                        progressBar.setVisibility(VISIBLE);
                        playButton.setVisibility(GONE);
                    } else {
                        progressBar.setVisibility(GONE);
                        playButton.setVisibility(VISIBLE);
                    }
                } else {
                    CallHistoryVoicemailLayout.this.setVisibility(GONE);
                }
                typeText.setVisibility(GONE);
            }
        } else {
            // There is no recorded file path; this follows the same download path as the
            // missing-file case above.
            if (message != null) {
                if (message.getMsgState() == 2) {
                    message.setMsgState(3);
                }

                boolean isDownloading = VoicemailMgr.getInstance().downloadVoicemail(message);
                if (isDownloading) {
                    progressBar.setVisibility(VISIBLE);
                    playButton.setVisibility(GONE);
                } else {
                    progressBar.setVisibility(GONE);
                    playButton.setVisibility(VISIBLE);
                }
            } else {
                CallHistoryVoicemailLayout.this.setVisibility(GONE);
            }
            typeText.setVisibility(GONE);
        }
    }

    public void retryDownload() {
        if (!NetworkUtil.checkNetworkAvailable((Activity) getContext())) {
            return;
        }

        // The spinner is shown even when the record has no message and no download is started.
        downloadFailedView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);

        if (callRecord != null && callRecord.getVoicemailMessage() != null) {
            VoicemailMgr.getInstance().downloadVoicemail(callRecord.getVoicemailMessage());
        }
    }

    @Subscribe
    public void onEvent(UnregisterEvent event) {
        // This is the only place the view leaves the bus.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Token event) {
        String token = event.getToken();
        // Ignored while callRecord or its voicemail message is null. A matching token resets
        // the progress to 0 and shows the play icon.
        if (callRecord == null || callRecord.getVoicemailMessage() == null) {
            return;
        }
        // A token matches when it equals ChatManager.messageKey of this row's message.
        if (ChatManager.messageKey(callRecord.getVoicemailMessage()).equals(token)) {
            callRecord.getVoicemailMessage().setProgress(0);
            playButton.setImageResource(DrawableRes.icon_play);
        }
    }

    public void setCallRecord(CallRecord callRecord) {
        // A null record hides the button and keeps the previous callRecord. A record without
        // voicemail is stored but leaves all views unchanged.
        if (callRecord == null) {
            playButton.setVisibility(GONE);
            progressBar.setVisibility(INVISIBLE);
            return;
        }
        this.callRecord = callRecord;
        if (callRecord.hasVoiceMail()) {
            iconView.setImageResource(DrawableRes.icon_voicemail);
            DtSmsVoicemailMessage voicemailMessage = callRecord.getVoicemailMessage();
            if (voicemailMessage == null) {
                loadVoicemailMessage();
            } else {
                updateVoicemailView(voicemailMessage);
            }
        }
    }

    public void setHistoryMediaPlayer(PlaybackController playerController) {
        this.historyMediaPlayer = playerController;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VoicemailHolder event) {
        // The event applies only when its message has the same call session id as this row's
        // record. It then replaces the record's message: state 2 shows the playable state, and any
        // other state shows the failure view.
        if (callRecord != null) {
            String callSessionId = callRecord.getCallSessionId();
            if (callSessionId != null && callSessionId.equals(event.getMessage().getCallSessionId())) {
                callRecord.setVoicemailMessage(event.getMessage());
                DtSmsVoicemailMessage voicemailMessage = callRecord.getVoicemailMessage();
                if (voicemailMessage != null && voicemailMessage.getMsgState() == 2) {
                    progressBar.setVisibility(GONE);
                    playButton.setVisibility(VISIBLE);
                    if (voicemailMessage.isPlaying()) {
                        playButton.setImageResource(DrawableRes.icon_pause);
                    } else {
                        playButton.setImageResource(DrawableRes.icon_play);
                    }

                    typeText.setVisibility(VISIBLE);
                    typeText.setText(getContext().getString(StringIds.call_history_voicemail_time, RecordingFileUtil.
                            formatDuration(voicemailMessage.getDuration())));
                } else {
                    downloadFailedView.setVisibility(VISIBLE);
                    progressBar.setVisibility(GONE);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallPlaybackEvent event) {
        // Only type 1 (voicemail) events apply; a matching call session id restores the play icon.
        if (event.getType() != 1) {
            return;
        }

        if (event.getCallSessionId() != null && event.getCallSessionId().equals(this.callRecord.getCallSessionId())) {
            playButton.setImageResource(DrawableRes.icon_play);
        }
    }

    /**
     * Static entry used by the load callback; it renders the given message on the given layout.
     */
    public static void bindVoicemailMessage(CallHistoryVoicemailLayout layout, DtSmsVoicemailMessage voicemailMessage) {
        layout.updateVoicemailView(voicemailMessage);
    }

}
