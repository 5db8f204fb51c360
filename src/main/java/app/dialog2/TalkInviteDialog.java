/*
 * Presents an incoming walkie-talkie invite for TalkManager's invite room, with accept, ignore and
 * view-message actions, plus a queue of voice messages played in order. Callers feed it through
 * showUserRecording and addMessage; addMessage recomputes the total duration in seconds, which
 * sets the progress bar maximum. As a VoiceCallListener registered with ChatManager in onCreate
 * and removed on dismiss, it reacts only to play-progress and play-finished callbacks for the
 * current message, and the other callbacks are empty. togglePlayback and those two callbacks share
 * the index, count and playing state.
 */
package app.dialog2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;

import app.core.ChatManager;
import app.core.VoiceCallListener;
import app.resources.AppResources;
import app.talk.TalkManager;
import app.talk.TalkRoomSummary;
import app.util.MessageTools;
import app.util.NetworkUtil;

import java.util.ArrayList;

import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;

public class TalkInviteDialog extends BaseDialog implements View.OnClickListener, VoiceCallListener
{
    public TextView listenTipText;
    public ImageView voicePlayButton;
    public NumberProgressBar progressBar;
    public TextView voiceTimeText;
    public TextView userRecordingText;
    public View voiceLayout;
    
    /**
     * Sum of the queued durations divided by 1000, in whole seconds; recomputed by each addMessage
     * and zeroed by clearMessages.
     */
    public int totalDuration;
    public ArrayList<DtVoiceMessage> messages = new ArrayList<DtVoiceMessage>();
    public int messageIndex = 0;
    public boolean playing = false;
    
    /**
     * Counts progress callbacks across the whole queue, not per message, and drives both the bar
     * value and the countdown; reset when playback restarts.
     */
    public int playedCount;
    
    public DtVoiceMessage currentMessage;
    
    public Activity activity;

    public TalkInviteDialog(Context context, int theme)
    {
        super(context, theme);
        
        // The context must be an Activity; the cast fails otherwise, and the network check on
        // accept uses it.
        activity = (Activity) context;
    }

    @Override
    public void onMemberJoined(String groupId, String userId)
    {
    }

    @Override
    public void onVoicePlayProgress(int progress, String msgId, String senderId)
    {
        // The progress argument is unused: each callback matching the current message's id and
        // sender adds one to playedCount. With totalDuration 12 and 3 callbacks the text reads
        // 9''; once the count passes the total it stays at 0''.
        if (this.currentMessage != null)
        {
            if (this.currentMessage.getMsgId().equals(msgId) && this.currentMessage.getSenderId().equals(senderId))
            {
                playedCount++;
                progressBar.setProgress(playedCount);
                int displayCount = totalDuration - playedCount;
                if(displayCount <0)
                {
                    displayCount = 0;
                }
                voiceTimeText.setText(String.format("%d''", displayCount));
            }
        }
    }

    @Override
    public void onVoicePlayFinished(String msgId, String senderId)
    {
        // A finish callback for the current message advances the index while playing. After the
        // last message the queue is reset, the voice area is hidden and the play icon is restored.
        if (!playing || currentMessage == null || !currentMessage.getMsgId().equals(msgId)
                || !currentMessage.getSenderId().equals(senderId))
        {
            return;
        }
        messageIndex++;
        if (messageIndex >= this.messages.size())
        {
            clearMessages();
            voiceLayout.setVisibility(View.GONE);
            playing = false;
            progressBar.setProgress(0);
            voicePlayButton.setImageResource(AppResources.DrawableRes.talk_invitaion_voice_play_bg);
            return;
        }
        
        // The next message starts as soon as the previous one finishes, and playedCount carries
        // on, so the countdown continues across messages.
        currentMessage = this.messages.get(messageIndex);
        MessageTools.playVoiceMessage(getContext(), currentMessage);
        // Shows how many messages remain, counting the one now playing; for example 3 messages at
        // index 1 shows 2.
        listenTipText.setText(Html.fromHtml(getContext().getString(AppResources.StringIds.talk_listen_invitation_tip, messages.size() - messageIndex)));
    }

    @Override
    public void onMuteAllChanged(int muteAll)
    {
    }

    @Override
    public void onJoinResult(boolean success)
    {
    }

    @Override
    public void onStatusChanged(String status)
    {
    }

    @Override
    public void onMemberLeft(String groupId, String userId)
    {
    }

    @Override
    public void onSpeakerStarted(String groupId, String userId)
    {
    }

    @Override
    public void onSpeakerStopped(String groupId, String userId)
    {
    }

    @Override
    public void onTalkStarted()
    {     
    }

    @Override
    public void onTalkStopped()
    {
    }

    @Override
    public void onInviteReceived(String groupId, String userId)
    {
    }

    @Override
    public void onVoiceDownloaded(String uriStr, String userId, int result)
    {
    }

    @Override
    public void onInviteCanceled(String groupId, String userId)
    {
    }

    @Override
    public void onLeaveResult(int result)
    {
    }

    @Override
    public void onVoiceMessageSent(DtVoiceMessage message)
    {
    }

    @Override
    public void onRecordStarted()
    {
    }

    @Override
    public void onRecordResult(int result)
    {
    }

    @Override
    public void onTalkReady()
    {     
    }

    @Override
    public void onRecordStopped()
    {
    }

    @Override
    public void onVoiceMessageReceived(DtVoiceMessage message)
    {
    }

    @Override
    public void onInviteResult(int result)
    {
    }

     /**
      * Resets the queue and counters but not currentMessage or playing; onVoicePlayFinished clears
      * playing itself.
      */
     public final void clearMessages()
     {
         messages.clear();
         totalDuration = 0;
         messageIndex = 0;
         playedCount = 0;
     }
     

    
    @Override
    public void onClick(View v)
    {
        int vid = v.getId();
        if (vid == AppResources.IdRes.iv_msg)
        {
            // Hands the message view to TalkManager and closes the dialog without accepting or
            // ignoring.
            TalkManager.getInstance().viewInviteMessage();
            dismiss();
        } 
        else if (vid == AppResources.IdRes.btn_accept)
        {
            // With no network, accept does nothing and the dialog stays open.
            if (NetworkUtil.checkNetworkAvailable(activity))
            {
                TalkManager.getInstance().acceptInvite();
                dismiss();
            }
        } 
        else if (vid == AppResources.IdRes.btn_ignore)
        {
            TalkManager.getInstance().ignoreInvite();
            dismiss();
        }
        else if (vid == AppResources.IdRes.iv_voice_play)
        {
            togglePlayback();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceStateBundle)
    {
        super.onCreate(savedInstanceStateBundle);
        setContentView(AppResources.LayoutRes2.layout_talk_invite_msg_dialog);
        
        ImageView msgImageView = (ImageView) findViewById(AppResources.IdRes.iv_msg);
        TextView msgText = (TextView) findViewById(AppResources.IdRes.tv_content);
        Button ignoreButton = (Button) findViewById(AppResources.IdRes.btn_ignore);
        Button acceptButton = (Button) findViewById(AppResources.IdRes.btn_accept);
        userRecordingText = (TextView) findViewById(AppResources.IdRes.tv_user_recording);
        voiceLayout = findViewById(AppResources.IdRes.rl_voice);
        progressBar = (NumberProgressBar)findViewById(AppResources.IdRes.progress);
        voiceTimeText = (TextView)findViewById(AppResources.IdRes.tv_voice_time);
        voicePlayButton = (ImageView)findViewById(AppResources.IdRes.iv_voice_play);
        listenTipText = (TextView)findViewById(AppResources.IdRes.tv_listen_tip);
        TextView titleText = (TextView)findViewById(AppResources.IdRes.tv_title);
        
        progressBar.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);
        
        TalkRoomSummary talkRoom = TalkManager.getInstance().getInviteRoom();
        
        // talkRoom must be non-null, and its description is parsed as a numeric user id to look up
        // the name; a non-numeric description makes Long.parseLong throw.
        if (talkRoom.isPinned())
        {
            msgText.setText(getContext().getString(AppResources.StringIds.talk_invitation_group, 
                    MessageTools.getNameForUserId(Long.parseLong(talkRoom.getDescription()))));
            titleText.setText(AppResources.StringIds.talk_group_dialog_title);
        }
        else
        {
            msgText.setText(getContext().getString(AppResources.StringIds.talk_invite_msg, 
                    MessageTools.getNameForUserId(Long.parseLong(talkRoom.getDescription()))));
            titleText.setText(AppResources.StringIds.walkie_talkie);
        }
        
        msgImageView.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
        ignoreButton.setOnClickListener(this);
        voicePlayButton.setOnClickListener(this);
        
        ChatManager.getInstance().addListener(this);
        
        // While this dialog has focus, the volume keys adjust the stream that TpClient reports.
        setVolumeControlStream(TpClient.getVolumeMode());
        
        // Back and outside touches are ignored, so the dialog closes only through the action
        // buttons or an explicit dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        
        // Unregisters from ChatManager on every dismiss, so callbacks stop reaching a closed
        // dialog.
        setOnDismissListener(new DialogInterface.OnDismissListener()
        {

            @Override
            public void onDismiss(DialogInterface dialog)
            {
                ChatManager.getInstance().removeListener(TalkInviteDialog.this);
            }
            
        });

    }
    
    public Activity getActivity()
    {
        return this.activity;
    }
    
    /**
     * The recording notice is skipped once the voice area is visible, so queued messages win; the
     * sender id must parse as a long.
     */
    public void showUserRecording(DtVoiceMessage msg)
    {
        if (voiceLayout.getVisibility() == View.VISIBLE)
        {
            return;
        }
        
        userRecordingText.setVisibility(View.VISIBLE);
        userRecordingText.setText(getContext().getString(AppResources.StringIds.talk_user_recording, MessageTools.getNameForUserId(Long.parseLong(msg.getSenderId()))));
    }
    
    /**
     * Each added message shows the voice area, hides the recording notice and recomputes the total
     * from all queued durations; for example 2500 ms and 4200 ms sum to 6700, which integer
     * division turns into 6 seconds.
     */
    public void addMessage(DtVoiceMessage msg)
    {
        voiceLayout.setVisibility(View.VISIBLE);
        userRecordingText.setVisibility(View.GONE);
        messages.add(msg);
        
        listenTipText.setText(Html.fromHtml(getContext().getString(AppResources.StringIds.talk_listen_invitation_tip, messages.size())));
        
        totalDuration = 0;
        for (DtVoiceMessage message : messages)
        {
            totalDuration += message.getDuration();
        }
        
        totalDuration = totalDuration / 1000;
        voiceTimeText.setText(String.format("%d''", totalDuration));
        progressBar.setMax(totalDuration);
    }
    
    /**
     * Each call flips the playing flag and icon. Starting playback restarts from the first
     * message; stopping does not start playback.
     */
    public final void togglePlayback()
    {
        // An empty queue leaves the playing flag and icon unchanged.
        if (messages == null || messages.isEmpty())
        {
            return;
        }
        
        this.playing = !this.playing;
        if (this.playing)
        {
            playedCount = 0;
            messageIndex = 0;
            currentMessage = messages.get(0);
            MessageTools.playVoiceMessage(getContext(), currentMessage);
            voicePlayButton.setImageResource(AppResources.DrawableRes.talk_invitaion_voice_pause_bg);
        } 
        else
        {
            voicePlayButton.setImageResource(AppResources.DrawableRes.talk_invitaion_voice_play_bg);
            
        }
    }

    @Override
    public void onCallEnded()
    {
    }

    @Override
    public void onCallConnected()
    {
    }
}
