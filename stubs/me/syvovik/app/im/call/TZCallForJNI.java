/*
 * Stand-in for the native call module and the call server behind it. It keeps one call's state
 * and runs its changes (session created, ringing, joined and connected, closed and ended) through
 * the call callbacks on the main looper, as the native module posts them. No audio is captured or
 * played: volumes read 0 and the media route is empty. An outgoing call invites the called user
 * of the service stand-in (UsersService.invited) and rings until the callee answers through a
 * signal message or the ring time runs out and the server closes the session; a call this end
 * leaves ends for the other user too (UsersService.left).
 */
package me.syvovik.app.im.call;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import me.elrania.app.im.call.NetwrokStatistics;
import me.elrania.app.im.datatype.message.DTCallSignalMessage;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.tp.UsersService;

public class TZCallForJNI {
    private static final String TAG = "TZCallForJNI";

    /** Ring time after which the stand-in server closes an unanswered session. */
    private static final long RING_TIMEOUT_MS = 60_000L;
    /** Session closed because nobody answered, as the server reports it. */
    private static final int CLOSE_REASON_NO_ANSWER = 1;

    private static final AtomicLong sNextPtr = new AtomicLong(1);
    private static final AtomicLong sLastSessionId = new AtomicLong(0);

    /** Base of every call listener: the joins the server announces. */
    public interface NativeCallback {
        void onUserJoined(long joinedUserId);
    }

    public interface CallbackListener {
        void onCallConnected();

        void onCallCreated(long sessionId, int callResult, long detailResult);

        void onCallEnded();
    }

    public interface NativeCallListener {
        void onCallFailed(int reason);

        void onCallJoined(long sessionId, int reason);

        void onCallNodeRosterAdd(long userId);

        void onCallSessionClosed(int reason);

        void onPstnCallSetExpectedCodec();

        void onUserDisconnected(long userId);

        void onUserJoined(DTContact contact);

        void onUserLeft(long userId);

        void onUserMuted(long userId);

        void onUserUnmuted(long userId);
    }

    public interface JniCallback {
    }

    public interface Listener {
    }

    private enum State { IDLE, CREATED, RINGING, CONNECTED, HELD, ENDED }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private NativeCallback nativeCallback;
    private long mPtr;
    private State state = State.IDLE;
    private long sessionId;
    private long groupId;
    private boolean selfMuted;
    private final Set<Long> mutedUsers = new HashSet<>();
    private final Runnable ringTimeout = new Runnable() {
        @Override
        public void run() {
            if (state == State.RINGING || state == State.CREATED) {
                Log.i(TAG, "session " + sessionId + " not answered, closed by the server");
                state = State.ENDED;
                final long ptr = mPtr;
                deliver(ptr, cb -> {
                    if (cb instanceof NativeCallListener) {
                        ((NativeCallListener) cb).onCallSessionClosed(CLOSE_REASON_NO_ANSWER);
                    }
                    if (cb instanceof CallbackListener) {
                        ((CallbackListener) cb).onCallEnded();
                    }
                });
            }
        }
    };

    public void setNativeCallback(NativeCallback callback) {
        nativeCallback = callback;
    }

    public long getmPtr() {
        return mPtr;
    }

    public void cleanPtr() {
        mPtr = 0;
    }

    /**
     * Outgoing call: the server opens a session and reports it created.
     */
    public void nativeInit(long clientPtr, boolean isPstnCall) {
        mPtr = sNextPtr.getAndIncrement();
        sessionId = newSessionId();
        state = State.CREATED;
        final long ptr = mPtr;
        final long session = sessionId;
        deliver(ptr, cb -> {
            if (cb instanceof CallbackListener) {
                ((CallbackListener) cb).onCallCreated(session, 0, 0);
            }
        });
    }

    /**
     * Incoming call joined: the session comes with the signal message and the caller is in it, so
     * the join and the connection are reported at once. Transferred to voice mail, this end joins
     * no session.
     */
    public void nativeInit(long clientPtr, DTCallSignalMessage incomingCallMsg, boolean transferToVoiceMail) {
        mPtr = sNextPtr.getAndIncrement();
        sessionId = incomingCallMsg != null ? incomingCallMsg.getSessionId() : newSessionId();
        state = transferToVoiceMail ? State.ENDED : State.RINGING;
        connect(mPtr, incomingCallMsg != null ? userId(incomingCallMsg.getSenderId()) : 0);
    }

    public void nativeCallUser(long ptr, long calledId, boolean isCalledGroup, boolean isGroupCall,
                               boolean isCalledNeedRequestToActiveSpeaker, long groupChatId, long callSessionId,
                               int callerSession, boolean showPhoneNumber, long callerPhoneNum,
                               long calleePhoneNum, String callerName) {
        if (!isCurrent(ptr) || state == State.ENDED) {
            return;
        }
        // callSessionId names the invite (the app's message id for the no-answer tracker), not the session.
        groupId = groupChatId;
        state = State.RINGING;
        Log.i(TAG, "session " + sessionId + " ringing user " + calledId);
        UsersService.invited(calledId, sessionId);
        mainHandler.removeCallbacks(ringTimeout);
        mainHandler.postDelayed(ringTimeout, RING_TIMEOUT_MS);
    }

    /** The callee's answer arrived: both ends are in the session. */
    public void nativeHandleAnswerCallMessage(long ptr, DTCallSignalMessage message) {
        connect(ptr, message != null ? userId(message.getSenderId()) : 0);
    }

    /** This end picks up a ringing incoming call. */
    public void nativePickupCall(long ptr) {
        connect(ptr, 0);
    }

    public void nativeHandlePstnCallJoined(long ptr, int expectedCodec) {
        connect(ptr, 0);
    }

    public void nativeHandlePstnCallRingNotificaitonWithExpectedCodec(long ptr, int codec) {
        if (!isCurrent(ptr)) {
            return;
        }
        state = State.RINGING;
        deliver(ptr, cb -> {
            if (cb instanceof NativeCallListener) {
                ((NativeCallListener) cb).onPstnCallSetExpectedCodec();
            }
        });
    }

    /** Both ends are in the session: the join, the other user (when known) and the connection are reported. */
    private void connect(final long ptr, final long otherUserId) {
        if (!isCurrent(ptr) || state == State.ENDED || state == State.CONNECTED) {
            return;
        }
        mainHandler.removeCallbacks(ringTimeout);
        state = State.CONNECTED;
        final long session = sessionId;
        deliver(ptr, cb -> {
            if (cb instanceof NativeCallListener) {
                ((NativeCallListener) cb).onCallJoined(session, 0);
                if (otherUserId != 0) {
                    DTContact other = new DTContact();
                    other.setUserId(otherUserId);
                    ((NativeCallListener) cb).onUserJoined(other);
                }
            }
            if (cb instanceof CallbackListener) {
                ((CallbackListener) cb).onCallConnected();
            }
        });
    }

    public void nativeRejoinCall(long ptr) {
        if (isCurrent(ptr) && state == State.CONNECTED) {
            final long session = sessionId;
            deliver(ptr, cb -> {
                if (cb instanceof NativeCallListener) {
                    ((NativeCallListener) cb).onCallJoined(session, 0);
                }
            });
        }
    }

    /** This end hangs up; the call object is destroyed right after, so nothing is posted. */
    public void nativeEndCall(long ptr) {
        close(ptr);
    }

    public void nativeExitCall(long ptr) {
        close(ptr);
    }

    public void nativeCleanupCall(long ptr) {
        close(ptr);
    }

    private void close(long ptr) {
        if (isCurrent(ptr)) {
            mainHandler.removeCallbacks(ringTimeout);
            state = State.ENDED;
            UsersService.left(sessionId);
        }
    }

    public void nativeDestroy() {
        mainHandler.removeCallbacks(ringTimeout);
        state = State.ENDED;
        UsersService.left(sessionId);
        mPtr = 0;
    }

    public void nativeHoldCall(long ptr) {
        if (isCurrent(ptr) && state == State.CONNECTED) {
            state = State.HELD;
        }
    }

    public void nativeResumeCall(long ptr) {
        if (isCurrent(ptr) && state == State.HELD) {
            state = State.CONNECTED;
        }
    }

    public void nativeMute(long ptr) {
        if (isCurrent(ptr)) {
            selfMuted = true;
        }
    }

    public void nativeUnmute(long ptr) {
        if (isCurrent(ptr)) {
            selfMuted = false;
        }
    }

    public void nativeMuteUser(long ptr, final long userId) {
        if (isCurrent(ptr) && mutedUsers.add(userId)) {
            deliver(ptr, cb -> {
                if (cb instanceof NativeCallListener) {
                    ((NativeCallListener) cb).onUserMuted(userId);
                }
            });
        }
    }

    public void nativeUnmuteUser(long ptr, final long userId) {
        if (isCurrent(ptr) && mutedUsers.remove(userId)) {
            deliver(ptr, cb -> {
                if (cb instanceof NativeCallListener) {
                    ((NativeCallListener) cb).onUserUnmuted(userId);
                }
            });
        }
    }

    public boolean nativeIsUserMuted(long ptr, long userId) {
        return isCurrent(ptr) && mutedUsers.contains(userId);
    }

    public void nativeDemoteToListener(long ptr) {
    }

    public void nativePromoteToSpeaker(long ptr) {
    }

    public void nativeRequestToBeActiveSpeaker(long ptr) {
    }

    public void nativeHandleRequestToBeActiveSpeakerResult(long ptr, boolean result) {
    }

    public void nativeHandleToBeActiveSpeakerRequest(long ptr, long userId) {
    }

    /** Speakers whose voice is heard; without audio there are none. */
    public int nativeGetActiveSpeakerCount(long ptr) {
        return 0;
    }

    public NetwrokStatistics nativeGetNetworkStatistics(long ptr) {
        return new NetwrokStatistics();
    }

    public int nativeGetVADStatus(long ptr) {
        return 0;
    }

    public int nativeGetNodeId(long ptr) {
        return 0;
    }

    public int nativeGetPlayStreamVolume(long ptr) {
        return 0;
    }

    public int nativeGetRecordStreamVolume(long ptr) {
        return 0;
    }

    public QueryRoutePath nativeQueryRoutePath(long ptr) {
        return new QueryRoutePath("");
    }

    public void nativeSetGroupId(long ptr, long groupId) {
        if (isCurrent(ptr)) {
            this.groupId = groupId;
        }
    }

    public void nativeSetDirectConnect(long ptr, boolean direct) {
    }

    public void nativeSetLosslessPacketDelivery(long ptr, boolean isLossless) {
    }

    public void nativeSetPacketLossRecoverMode(long ptr, int mode) {
    }

    public void nativeSetUsingHighQualityVoice(long ptr, boolean isHighQuality) {
    }

    public void nativeSetCallCtrlFlag(long ptr, int flag) {
    }

    public void nativeSetFECEnabled(long ptr, boolean enabled) {
    }

    public void nativeSetRecordStreamFrameSize(long ptr, int frameSize) {
    }

    public void nativeSetVADDisalbed(long ptr, boolean disabled) {
    }

    /** Voice packets are what the capture would write; there are none, so the file stays empty. */
    public void nativeCaptureVoicePacket(long ptr, String captureFilePath) {
        Log.i(TAG, "voice capture to " + captureFilePath + ": no audio in the stand-in");
    }

    private static long userId(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private boolean isCurrent(long ptr) {
        return ptr != 0 && ptr == mPtr;
    }

    /** Posts an event for the call object ptr; it is dropped if that object is gone by then. */
    private void deliver(final long ptr, final Event event) {
        mainHandler.post(() -> {
            NativeCallback cb = nativeCallback;
            if (cb != null && ptr != 0 && ptr == mPtr) {
                event.deliver(cb);
            }
        });
    }

    private interface Event {
        void deliver(NativeCallback cb);
    }

    private static long newSessionId() {
        long now = System.currentTimeMillis();
        while (true) {
            long last = sLastSessionId.get();
            long next = Math.max(now, last + 1);
            if (sLastSessionId.compareAndSet(last, next)) {
                return next;
            }
        }
    }
}
