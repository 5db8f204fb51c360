/*
 * Maps taps on a voicemail message or a call recording onto the shared VoicemailPlayMgr and
 * CallRecordingPlayMgr players, keeping one current target. setPlaybackTarget stops the previous
 * target when the item or kind changes, stores the new one, then calls the matching toggle method.
 * Starting is refused with a toast during a phone call or an in-app call. Stopping posts a
 * CallPlaybackEvent whose first argument matches the kind.
 */
package app.cache.store;

import android.content.Context;
import android.widget.Toast;

import app.call.CallManager;
import app.call.recording.CallRecordingPlayMgr;
import app.data.setting.CallPlaybackEvent;
import app.ptt.AudioRouteHelper;
import app.resources.StringIds;
import app.voicemail.VoicemailPlayMgr;

import java.util.List;

import me.elrania.app.im.call.recording.CallRecordingItem;
import me.elrania.app.im.call.recording.RecordingModel;
import me.elrania.app.im.chat.voicemail.DtSmsVoicemailMessage;

import org.greenrobot.eventbus.EventBus;

public class PlaybackController
{
    public Context context;
    /**
     * Cast according to playbackType, so the two are always set together; stopPlayback leaves both
     * in place after stopping.
     */
    public Object playbackTarget;
    public int playbackType; // 1 = voicemail message, 2 = call recording

    public PlaybackController(Context context)
    {
        this.context = context;
    }

    /**
     * Works as a toggle: a second call with the same object and type skips the stop, and the
     * toggle method picks play or pause from the item's own playing flag. Type 1 needs a
     * DtSmsVoicemailMessage and type 2 a CallRecordingItem, or the cast throws.
     */
    public void setPlaybackTarget(Object target ,int type){

        if(target == null){
            stopPlayback();
            return;
        }

        // The stop must run before the fields are overwritten, because the stop methods read
        // playbackTarget to find what to stop. The check is by identity, so an equal but separate
        // object counts as a change.
        if(playbackType != type || playbackTarget != target){
            stopPlayback();
        }

        playbackType = type;
        playbackTarget = target;
        if(type == 1){
            toggleVoicemailPlayback((DtSmsVoicemailMessage)target);
        }else if(type == 2){
            togglePlayRecording((CallRecordingItem)target);
        }


    }



    public final void togglePlayRecording(CallRecordingItem onceRecordingItem){

        // Runs first so that a player holding a different recording is rewound before this item is
        // paused or started.
        resetPlayPosition(onceRecordingItem.recordingId);
        if (onceRecordingItem.isPlaying()){
            CallRecordingPlayMgr.getInstance().setPaused(true);
            CallRecordingPlayMgr.getInstance().suspendPlayer();
            onceRecordingItem.setPlaying(false);
        }else {
            // Returns without starting the player or setting the item's playing flag.
            if (CallManager.isTelephonyCallActive()){
                Toast.makeText(context, StringIds.call_recording_cant_play_in_regularcall, Toast.LENGTH_SHORT).show();
                return ;
            }else if (CallManager.getInstance().getCurrentCall() != null){
                Toast.makeText(context,StringIds.call_recording_cant_play_in_call,
                    Toast.LENGTH_SHORT).show();
                return ;
            }

            if (CallRecordingPlayMgr.getInstance().isPaused()){
                CallRecordingPlayMgr.getInstance().resumePlayer();
            }else {
                List<RecordingModel> modelList = onceRecordingItem.getModelList();
                if (modelList != null && modelList.size() > 0){
                    int toPosition = CallRecordingPlayMgr.getInstance().getPosition();
                    CallRecordingPlayMgr.getInstance().prepareToPlay(onceRecordingItem,toPosition);
                }
            }

            onceRecordingItem.setPlaying(true);
        }
    }


    public final void stopRecordingPlayback(){

        if(playbackTarget instanceof CallRecordingItem){
            CallRecordingItem onceRecordingItem = (CallRecordingItem)playbackTarget;
            resetPlayPosition(onceRecordingItem.recordingId);
            CallRecordingPlayMgr.getInstance().setPaused(true);
            CallRecordingPlayMgr.getInstance().suspendPlayer();
            CallRecordingPlayMgr.getInstance().stopPlayback();
            onceRecordingItem.setPlaying(false);

            EventBus.getDefault().post(new CallPlaybackEvent(2,null,onceRecordingItem.recordingId));

        }

    }

    /**
     * Nothing changes when the player has no current item or already holds clickId. Example:
     * recording 7 is loaded but not playing and 9 is tapped; the position becomes 0 and paused
     * becomes false, so togglePlayRecording prepares 9 from position 0 instead of resuming 7.
     */
    public final void resetPlayPosition(long clickId) {
        CallRecordingItem curCallRecordingItem = CallRecordingPlayMgr.getInstance().getCurrentItem();
        if (curCallRecordingItem != null && curCallRecordingItem.recordingId != clickId) {
            String logStr = "resetCurPlayPosition...curId=" + curCallRecordingItem.recordingId + "; clickId=" + clickId;
            CallRecordingPlayMgr.getInstance().setPosition(0);
            if (curCallRecordingItem.isPlaying()) {
                CallRecordingPlayMgr.getInstance().suspendPlayer();
            } else {
                CallRecordingPlayMgr.getInstance().setPaused(false);
            }
        }
    }


    /*************************voicemail playback **********************************/
    public final void toggleVoicemailPlayback(DtSmsVoicemailMessage dtMessage){

        DtSmsVoicemailMessage playingMessage = VoicemailPlayMgr.getInstance().getCurrentItem();

        boolean speakerOn = false;
        if(playingMessage != null && playingMessage.getRecordingId() != dtMessage.getRecordingId()){
            // Whether the replaced message was still playing picks the route call below: sync if
            // it was, toggle otherwise, which includes a first play with nothing loaded.
            speakerOn = playingMessage.isPlaying();
            VoicemailPlayMgr.getInstance().stopPlayback();
        }

        if (dtMessage.isPlaying()){
            VoicemailPlayMgr.getInstance().pause();
        }else {
            if (CallManager.isTelephonyCallActive()){
                Toast.makeText(context, StringIds.messages_walkie_talkie_cant_play_in_regularcall, Toast.LENGTH_SHORT).show();
                return ;
            }else if (CallManager.getInstance().getCurrentCall() != null){
                Toast.makeText(context, StringIds.messages_walkie_talkie_cant_play_in_call, Toast.LENGTH_SHORT).show();
                return ;
            }

            if(speakerOn){
                AudioRouteHelper.syncAudioRoute();
            }else{
                AudioRouteHelper.toggleAudioRoute();
            }

            VoicemailPlayMgr.getInstance().playItem(dtMessage);
        }
    }

    /**
     * Acts only when a voicemail message is the stored target; the event carries its call session
     * id and 0 in place of a recording id.
     */
    public final void stopVoicemailPlayback(){
        if(playbackTarget instanceof DtSmsVoicemailMessage){
            DtSmsVoicemailMessage message = (DtSmsVoicemailMessage) playbackTarget;
            VoicemailPlayMgr.getInstance().stopPlayback();
            EventBus.getDefault().post(new CallPlaybackEvent(1,message.getCallSessionId(),0L));
        }

    }


    public void stopPlayback(){
        if(playbackTarget == null){
            return;
        }

        int type = playbackType;

        if(type == 1){
            stopVoicemailPlayback();
        }else if(type == 2){
            stopRecordingPlayback();
        }

    }

}
