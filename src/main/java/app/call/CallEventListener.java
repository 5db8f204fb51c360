/*
 * Callback interface through which call code reports lifecycle, participant, mute, video, speaker,
 * network and route events for a DTCall. Every method has a default body, so an implementer
 * overrides only what it needs. All defaults are empty except onIncomingCallDismissed, which
 * forwards to onCallMissed. Several names come as overloads or near-duplicates, such as
 * onCallDeclined with and without a user id, or onCallCancelled and onCallCanceled; each is a
 * separate callback and must be overridden on its own.
 */
package app.call;

import java.util.ArrayList;

import me.elrania.app.im.call.CallParticipant;
import me.elrania.app.im.call.DTCall;

/**
 * Listener for call events.
 */
public interface CallEventListener {
    /**
     * Every method does nothing by default, so implementers provide only the events they follow.
     */
    public default void onCallRinging(DTCall call) {}
    public default void onCallConnecting(DTCall call) {}
    public default void onParticipantJoined(DTCall call, long userId) {}
    public default void onParticipantAdded(DTCall call, long userId) {}
    public default void onParticipantLeft(DTCall call, long userId) {}
    public default void onMuteChanged(DTCall call, boolean muted) {}
    public default void onParticipantMuted(DTCall call, long userId) {}
    public default void onParticipantsInvited(DTCall call, ArrayList<Long> userIds) {}
    public default void onCallEnded(DTCall call) {}
    public default void onCallHold(DTCall call) {}
    public default void onCallResumed(DTCall call) {}
    /**
     * Takes no DTCall, so it reports connection state apart from any single call; the flag arrives
     * as connectionLost.
     */
    public default void onNetworkStateChanged(boolean connectionLost) {}
    public default void onParticipantVideoOn(DTCall call, long userId) {}
    public default void onParticipantVideoOff(DTCall call, long userId) {}
    public default void onCallStatsUpdated(DTCall call) {}
    public default void onCallStateChanged(DTCall call) {}
    public default void onCallError(DTCall call, String errCode) {}
    public default void onCallTimeout(DTCall call) {}
    public default void onCallCancelled(DTCall call) {}
    public default void onCallAnswered(DTCall call) {}
    public default void onCallDeclined(DTCall call) {}
    /**
     * Unlike onCallError, this receives no DTCall, only the error code string.
     */
    public default void onCallFailed(String errCode) {}
    public default void onCallStarted(DTCall call) {}
    /**
     * Route callbacks deliver ServerAddress entries, each a host and port kept as strings.
     */
    public default void onRouteListReceived(ArrayList<ServerAddress> routes) {}
    public default void onCallDialing(DTCall call) {}
    public default void onCallMissed(DTCall call) {}
    public default void onCallBusy(DTCall call) {}
    public default void onSpeakingChanged(DTCall call, boolean isTalking) {}
    public default void onCallVideoStarted(DTCall call) {}
    public default void onCallUpdated(DTCall call) {}
    public default void onCallQualityChanged(DTCall call, int callQuality) {}
    public default void onCallHangup(DTCall call) {}
    /**
     * Separate overload from onCallDeclined(DTCall) that also carries the user id as a String,
     * whereas onCallEndedByUser takes a long id.
     */
    public default void onCallDeclined(DTCall call, String userId) {}
    public default void onCallDeclinedByUser(DTCall call, String senderId) {}
    /**
     * Distinct from onCallCancelled above; overriding one does not receive the other.
     */
    public default void onCallCanceled(DTCall call, boolean autoCancel) {}
    public default void onCallUsersCanceled(DTCall call, ArrayList<Long> userIds) {}
    public default void onCallEndedByUser(DTCall call, long userId) {}
    public default void onCallEndMessage(String message) {}
    public default void onCallWillEnd(DTCall call) {}
    public default void onCallExited(DTCall call) {}
    public default void onCallConnected(DTCall call) {}
    public default void onCallCalling(DTCall call) {}
    public default void onCallClosed(DTCall call, boolean closed) {}
    public default void onCallNotOnCall(DTCall call) {}
    public default void onCallHeld(DTCall call) {}
    public default void onCallReconnected(DTCall call) {}
    public default void onCallTerminated(DTCall call) {}
    public default void onJoiningCall(DTCall call) {}
    public default void onJoinCallFailed(DTCall call) {}
    public default void onGroupCallPrepared(DTCall call) {}
    public default void onIncomingCallInitialized(DTCall call) {}
    public default void onIncomingCallRemoved(DTCall call) {}
    /**
     * DTCall dismisses an incoming call the caller cancelled, or nobody answered in time: a missed call.
     */
    public default void onIncomingCallDismissed(DTCall call) {
        // Because this forwards instead of doing nothing, an implementer that overrides only
        // onCallMissed also receives dismissed incoming calls, unless it overrides this method
        // too.
        onCallMissed(call);
    }
    public default void onDemoteToListener(DTCall call) {}
    public default void onBecomeActiveSpeaker(DTCall call, boolean active) {}
    public default void onActiveSpeakerRequestRejected(DTCall call) {}
    public default void onParticipantUnmuted(DTCall call, long userId) {}
    public default void onParticipantRemoved(DTCall call, long userId) {}
    /**
     * Carries only the participant list, with no DTCall.
     */
    public default void onParticipantListUpdated(ArrayList<CallParticipant> participants) {}
    public default void onServerRoutePathDetected(ArrayList<ServerAddress> routes) {}
}
