/*
 * Drives one push-to-talk recording from start to stop. startRecording builds a temp file path,
 * asks for a content object and starts a 200 ms progress timer plus a 15 s start timeout. Once the
 * object id arrives, recording and speaking begin; the session then reports session and stream
 * ids, and the first recording data cancels the timeout. Progress ticks add up duration, report
 * volume and whole seconds, and send the start voice message once the session has recorded
 * minRecordMs. stopTalking ends the sender, sending either an end message with a clamped duration
 * or a cancel message, and releases the session and timers.
 */
package app.ptt;

import app.core.ContentObjectManager;
import app.core.ObjectCreatedListener;
import app.util.ElapsedTimer;
import app.util.TimeUtils;
import app.util.FilePathUtil;
import app.callhistory.db.DatabaseHelper;

import java.util.HashMap;

import me.elrania.app.im.datatype.message.DTMessageFactory;
import me.elrania.app.im.ptt.DTPttSession;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTTimer;
import me.syvovik.app.im.datatype.message.DtVoiceCancelMessage;
import me.syvovik.app.im.datatype.message.DtVoiceEndMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * ptt发送 实现PttSessionListener, DTTimer.OnTimerListener, ObjectCreatedListener接口
 */
public class PttSender implements PttSessionListener, DTTimer.OnTimerListener, ObjectCreatedListener {
    /**
     * Set by the first recording-data callback and cleared in stopTalking; progress ticks do
     * nothing while it is false.
     */
    public boolean recording;
    public String voiceFilePath;
    /**
     * Repeating 200 ms timer; null once cancelled, so onTimer can no longer match it.
     */
    public DTTimer progressTimer;
    /**
     * One-shot 15 s timer; cancelled when recording data arrives or when object or session
     * creation fails.
     */
    public DTTimer startTimeoutTimer;
    public long chatId;
    public boolean isGroup;
    /**
     * Reset when recording data arrives; its elapsed time becomes the final duration in
     * stopTalking.
     */
    public ElapsedTimer durationTracker;
    /**
     * Grows by 200 per progress tick while recording; stopTalking overwrites it with the tracker's
     * elapsed time before clamping it.
     */
    public long durationMs;
    public DTPttSession session;

    /**
     * Becomes true once the session's recorded duration reaches minRecordMs; stopTalking sends an
     * end message only when it is true.
     */
    public boolean durationReached;
    /**
     * When set, stopTalking does not report onSendCancelled.
     */
    public boolean sendFailed;
    /**
     * -1 means no session or stream is active; reset on close, failure and stop.
     */
    public long sessionId = -1L;
    public long streamId = -1L;
    public DtVoiceMessage voiceMessage;
    public PttSenderListener listener;
    /**
     * Per-key count of start calls, created lazily on the first one.
     */
    public HashMap<String, Integer> keyCounts;
    /**
     * 0 until onObjectCreated receives a nonzero id; a 0 here means no content object.
     */
    public long voiceObjectId;

    /**
     * 2000 ms, compared against the session's recorded duration in onTimer.
     */
    public int minRecordMs = 2 * 1000;

    public PttSender(long grdId, boolean group, DTPttSession session) {
        recording = false;
        durationMs = 0L;

        durationReached = false;
        sendFailed = false;
        this.chatId = grdId;
        this.isGroup = group;
        this.session = session;
        // Registers this sender for session callbacks; stopTalking clears it again.
        this.session.setListener(this);

        durationTracker = new ElapsedTimer();
    }

    @Override
    public void onObjectCreated(long objectId) {
        TZLog.i("PushToTalk", "onContentObjectCreate objectId: " + objectId);
        // An id of 0 counts as failure: the timeout is dropped and the listener hears
        // onSendFailed, so the timeout cannot report the failure a second time.
        if (objectId == 0) {
            TZLog.e("PushToTalk", "onContentObjectCreate object id is 0");
            cancelStartTimeout();
            this.sendFailed = true;
            if (listener != null) {
                listener.onSendFailed(this);
            }
            return;
        }
        this.voiceObjectId = objectId;
        if (session != null) {
            //开始录制和播放
            session.startRecordStreamToFile(voiceFilePath);
            // Recording and speaking both use the file path set in startRecording.
            session.startSpeaking(voiceFilePath);
        } else {
            TZLog.e("PushToTalk", "onConntentObjectCreate pttSession is null");
        }
    }

    /**
     * Counts repeated starts per key; for example, the same key twice gives a count of 2 but still
     * one entry in getListenerCount.
     */
    public void onSenderStartListening(String key) {
        if (key == null)
            return;

        if (this.keyCounts == null) {
            this.keyCounts = new HashMap<String, Integer>();
        }
        Integer count = (Integer) this.keyCounts.get(key);
        if (count == null) {
            this.keyCounts.put(key, Integer.valueOf(1));
        } else {
            // count is a boxed local, so the incremented value only reaches the map through the
            // put below.
            ++count;
            this.keyCounts.put(key, count);
        }
    }

    /**
     * Nulling the field makes repeat calls do nothing and stops onTimer from matching a stopped
     * timer.
     */
    public final void cancelStartTimeout() {
        if (startTimeoutTimer != null) {
            startTimeoutTimer.stop();
            startTimeoutTimer = null;
        }
    }

    public final void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.stop();
            progressTimer = null;
        }
    }

    public int getListenerCount() {
        if (keyCounts != null) {
            // Counts distinct keys, not the sum of their counts.
            return keyCounts.size();
        }
        return 0;
    }

    /**
     * Needs onSenderStartListening to have run once, since keyCounts is null until then. With several keys, the
     * HashMap iteration order decides which one is returned.
     */
    public String getListenerId() {
        for (String key : this.keyCounts.keySet()) {
            return key;
        }
        // Reached only when the map exists but is empty.
        return null;
    }

    public long getChatId() {
        return this.chatId;
    }

    public DtVoiceMessage getVoiceMessage() {
        return this.voiceMessage;
    }

    public boolean isDurationReached() {
        return this.durationReached;
    }

    /**
     * At zero the key is removed, so getListenerCount drops by one. Releasing an unknown key does
     * nothing.
     */
    public void onSenderStopListening(String key) {
        if (key == null || keyCounts == null)
            return;

        Integer count = (Integer) keyCounts.get(key);
        if (count == null) {
            return;
        }

        // For example, a count of 2 becomes 1 and stays in the map, while 1 becomes 0 and the key
        // is removed.
        --count;
        if (count <= 0) {
            keyCounts.remove(key);
        } else {
            keyCounts.put(key, count);
        }
    }

    /**
     * Needs a non-null voiceMessage and session; stopTalking calls it only when voiceMessage is
     * set and before it drops the session.
     */
    public final void sendCancelMessage() {
        //发送取消录音消息
        DtVoiceCancelMessage voice = (DtVoiceCancelMessage) DTMessageFactory.createMessage(278, this.chatId, isGroup);

        voice.setSessionId(this.session.getSessionId());
        voice.setStreamId(this.session.getStreamId());
        // The message id ties this cancel to the start message sent earlier.
        voice.setVoiceMessageId(Long.valueOf(this.voiceMessage.getMsgId()));

        TpClient.getInstance().sendMessage(voice);
        TZLog.i("PushToTalk", String.format("send voice cancel message sessoinId(%d) voeMsgId(%d)", new Object[]{
                Long.valueOf(voice.getSessionId()), Long.valueOf(voice.getVoiceMessageId())}));
    }

    public final void sendEndMessage() {
        DtVoiceEndMessage voice = (DtVoiceEndMessage) DTMessageFactory.createMessage(279, this.chatId, isGroup);
        voice.setVoiceMessageId(Long.valueOf(this.voiceMessage.getMsgId()));
        // stopTalking has already clamped durationMs to at most 300000, so the int cast cannot
        // overflow.
        voice.setVoiceDuration((int) durationMs);
        TpClient.getInstance().sendMessage(voice);
        TZLog.i("PushToTalk", String.format("send voice end message duration(%d) voeMsgId(%d)", new Object[]{
                Integer.valueOf(voice.getDuration()), Long.valueOf(voice.getVoiceMessageId())}));
    }


    /**
     * onTimer calls this only when both ids are known; a 0 object id is logged but the message is
     * still built and sent.
     */
    public final void sendStartMessage(long sessionId, long streamId) {
        if (this.voiceObjectId == 0) {
            TZLog.e("PushToTalk", "onPttSessionRecordStart object is 0");
        }
        TZLog.i("PushToTalk", String.format("onPttSessionRecordStart sessionId(%d) streamId(%d)", new Object[]{
                Long.valueOf(sessionId), Long.valueOf(streamId)}));
        //创建voice对象
        this.voiceMessage = ((DtVoiceMessage) DTMessageFactory.createMessage(9, this.chatId, this.isGroup));

        //设置session_id, stream_id等属性
        this.voiceMessage.setSessionId(sessionId);
        this.voiceMessage.setStreamId(streamId);
        // The object id from onObjectCreated links this message to the content object that the
        // stream goes to.
        this.voiceMessage.setVoiceObjectId(this.voiceObjectId);
        this.voiceMessage.setVoiceFilePath(this.voiceFilePath);

        TpClient.getInstance().sendMessage(this.voiceMessage);
    }

    public void setListener(PttSenderListener listener) {
        this.listener = listener;
    }

    public void setMinRecordDuration(int millis) {
        // Takes effect on the next progress tick, as long as durationReached is not yet set.
        this.minRecordMs = millis;
    }

    @Override
    public void onPttSesionRecordingDataArrived() {
        TZLog.d("PushToTalk", "onPttSesionRecordingDataArrived");
        // Data arriving means the start succeeded, so the 15 s timeout is no longer needed.
        cancelStartTimeout();

        if (this.listener != null) {
            this.listener.onRecordingDataArrived();
        }

        this.recording = true;

        // Each call restarts the tracker, so the elapsed time read in stopTalking counts from the
        // latest call.
        this.durationTracker.reset();
    }

    @Override
    public void onPttSessionClosed(DTPttSession dtSession) {
        // 关闭session,通知listener，重新设置sessionId/streamId
        if (this.listener != null) {
            // The listener is told before the ids are reset.
            this.listener.onSessionClosed(dtSession);
        }

        this.sessionId = -1L;
        this.streamId = -1L;
    }

    @Override
    public void onPttSessionFailedToCreateSession() {
        // failure，通知listener，重新设置sessionId/streamId
        cancelStartTimeout();

        this.sendFailed = true;

        if (this.listener != null) {
            this.listener.onSendFailed(this);
        }

        // With the ids at -1, onTimer can no longer send a start message.
        this.sessionId = -1L;
        this.streamId = -1L;
    }

    @Override
    public void onPttSessionRecordStart(long sessionId, long streamId) {
        TZLog.i("PushToTalk", "onPttSessionRecordStart sessionId = " + sessionId + " streamId = " + streamId);
        // onTimer needs both ids before it can send the start message.
        this.sessionId = sessionId;
        this.streamId = streamId;

        // Streams to the content object obtained in onObjectCreated.
        this.session.startRecordStreamToCdn(this.voiceObjectId);
    }

    @Override
    public void onPttSessionFailedToJoinSession() {
    }

    @Override
    public void onTimer(DTTimer timer) {
        // Dispatches by timer identity: the repeating progress timer or the one-shot start
        // timeout.
        if (timer.equals(this.progressTimer)) {
            if (!this.recording)
                return;

            int volume = this.session.getVolume();
            if (this.listener != null) {
                this.listener.onVolumeChanged(volume);
            }

            long durationMsBefore = this.durationMs;
            this.durationMs += 200;
            int secondsBefore = (int) durationMsBefore / 1000;
            int secondsNow = (int) this.durationMs / 1000;
            // For example, a step from 800 to 1000 ms gives 0 then 1 seconds and reports 1; a step
            // from 1000 to 1200 stays at 1 and reports nothing.
            if (secondsBefore + 1 == secondsNow) {
                if (this.listener != null) {
                    this.listener.onDurationProgress((int) (this.durationMs / 1000));
                }
            }
            // 300000 ms is five minutes; cancelling the timer stops all further ticks, and the
            // listener decides what follows.
            if (this.durationMs >= 300000L) {
                TZLog.i("PushToTalk", String.format("Voice reach the maximum duration", new Object[0]));
                cancelProgressTimer();

                if (this.listener != null) {
                    this.listener.onMaxDurationReached(this);
                }
            }

            // The minimum-length check below fires only once per sender.
            if (this.durationReached)
                return;

            int recordedDurationMs;
            if (this.session != null)
                recordedDurationMs = this.session.getRecordedDuration();
            else {
                recordedDurationMs = 0;
                TZLog.e("PushToTalk", "DTPttSender mPttSession is null");
            }


            // For example, with minRecordMs 2000 and 2100 ms recorded, the flag is set and the
            // start message is sent.
            if (recordedDurationMs >= this.minRecordMs) {
                TZLog.i("PushToTalk", String.format("recorded duration(%d) > %d ms", new Object[]{
                        Integer.valueOf(recordedDurationMs), Integer.valueOf(minRecordMs)}));
                this.durationReached = true;

                // If the ids are still -1, no start message is built and voiceMessage stays null,
                // which stopTalking handles like a recording that never reached the minimum.
                if ((this.sessionId != -1L) && (this.streamId != -1L)) {
                    sendStartMessage(this.sessionId, this.streamId);
                }

                if ((this.listener != null) && (this.voiceMessage != null))
                    this.listener.onVoiceMessageReady(this.voiceMessage);
            }
        } else if (timer.equals(this.startTimeoutTimer)) {
            // Reached when no recording data arrived within 15 s of startRecording.
            TZLog.d("PushToTalk", String.format("recording start timeout", new Object[0]));

            if (this.listener != null)
                this.listener.onSendFailed(this);

            cancelStartTimeout();
        }
    }

    @Override
    public void onPttSessionDataSaved(int error) {
    }

    public void startRecording() {
        // The file goes in a directory chosen by the chat id and is named with a timestamp plus a
        // fixed suffix.
        String dir = FilePathUtil.getFileDir(String.valueOf(this.chatId));

        String fileName = TimeUtils.currentTimestampString() + "-voe-msg.tmp";
        // Must be set before registerSessionHub, because onObjectCreated records and speaks to
        // this path.
        this.voiceFilePath = (dir + fileName);

        TZLog.d("PushToTalk", String.format("Start record file name(%s)", new Object[]{this.voiceFilePath}));

        registerSessionHub();

        // The 200 ms period matches the 200 added to durationMs on each tick.
        this.progressTimer = new DTTimer(200L, true, this);
        this.progressTimer.start();

        this.startTimeoutTimer = new DTTimer(15L * 1000L, false, this);
        this.startTimeoutTimer.start();
    }

    public final void registerSessionHub() {
        // The object id comes back through onObjectCreated.
        ContentObjectManager.getInstance().createContentObject(this);
    }

    public void stopTalking() {
        TZLog.i("PushToTalk", "stop talk");
        // Only stops the stream if an object id was ever obtained.
        if (this.voiceObjectId != 0L) {
            this.session.stopRecordStreamToCdn(this.voiceObjectId);
        }
        this.session.stop();
        this.recording = false;

        // Read after stop, so it is the final recorded length.
        int recordedDurationMs = this.session.getRecordedDuration();
        TZLog.i("PushToTalk", String.format("Recorded duration %d", new Object[]{Integer.valueOf(recordedDurationMs)}));
        // Cancel path: either the minimum was never reached or no start message exists, and a
        // cancel is sent only if a start message went out.
        if (!this.durationReached || this.voiceMessage == null) {
            if (this.voiceMessage != null) {
                sendCancelMessage();
            }
            if ((this.listener != null) && (!this.sendFailed))
                this.listener.onSendCancelled(this);
        } else {
            this.durationMs = this.durationTracker.getElapsedMillis();

            //如果传输时间小于录音时长
            if (this.durationMs < recordedDurationMs) {
                TZLog.e("PushToTalk",
                        String.format("voice msg duration(%d) is less than recorded duration(%d)",
                                new Object[]{Long.valueOf(this.durationMs), Integer.valueOf(recordedDurationMs)}));
                if (this.durationMs == 0L) {
                    this.durationMs = recordedDurationMs;
                }
            }

            // Clamped to 1000..300000 ms; for example, 600 becomes 1000 and 310000 becomes 300000.
            if (this.durationMs < 1000L) {
                this.durationMs = 1000L;
            }

            if (this.durationMs > 300000L) {
                this.durationMs = 300000L;
            }

            this.voiceMessage.setDuration((int) this.durationMs);

            this.voiceMessage.setVoiceFilePath(this.voiceFilePath);
            this.voiceMessage.setVoiceMessageState(2);
            // The stored message is updated with its final duration and path before the end
            // message is sent.
            DatabaseHelper.getInstance().updateVoiceMessage(this.voiceMessage);

            sendEndMessage();
        }

        // Clears the listener set in the constructor and drops the session reference.
        this.session.setListener(null);
        this.session = null;
        cancelProgressTimer();

        if (this.listener != null) {
            this.listener.onSenderStopped(this);
        }
        cancelStartTimeout();

        // Removes this sender, which registerSessionHub passed to createContentObject, from the
        // manager.
        ContentObjectManager.getInstance().removeCallback(this);

        this.sessionId = -1L;
        this.streamId = -1L;
    }
}
