package app.call;

import java.util.ArrayList;

import me.elrania.app.im.call.DTCall;

/**
 * Listener for call events.
 */
public interface CallEventListener {
    /**
     * Every method is abstract, so implementers must provide all of them, including ones they
     * ignore.
     */
    public void onCallRinging(DTCall call);
    public void onCallConnecting(DTCall call);
    public void onParticipantJoined(DTCall call, long userId);
    public void onParticipantAdded(DTCall call, long userId);
    public void onParticipantLeft(DTCall call, long userId);
    public void onMuteChanged(DTCall call, boolean muted);
    public void onParticipantMuted(DTCall call, long userId);
    public void onParticipantsInvited(DTCall call, ArrayList<Long> userIds);
    public void onCallEnded(DTCall call);
    public void onCallHold(DTCall call);
    public void onCallResumed(DTCall call);
    /**
     * connectionLost is true when the connection drops. This callback, like onCallFailed and
     * onRouteListReceived, receives no DTCall.
     */
    public void onNetworkStateChanged(boolean connectionLost);
    public void onParticipantVideoOn(DTCall call, long userId);
    public void onParticipantVideoOff(DTCall call, long userId);
    public void onCallStatsUpdated(DTCall call);
    public void onCallStateChanged(DTCall call);
    public void onCallError(DTCall call, String errCode);
    public void onCallTimeout(DTCall call);
    public void onCallCancelled(DTCall call);
    public void onCallAnswered(DTCall call);
    public void onCallDeclined(DTCall call);
    public void onCallFailed(String errCode);
    public void onCallStarted(DTCall call);
    /**
     * Each route's port arrives as text; see ServerAddress.
     */
    public void onRouteListReceived(ArrayList<ServerAddress> routes);
    public void onCallDialing(DTCall call);
    public void onCallMissed(DTCall call);
    public void onCallBusy(DTCall call);
    public void onSpeakingChanged(DTCall call, boolean isTalking);
    public void onCallVideoStarted(DTCall call);
    public void onCallUpdated(DTCall call);
    public void onCallQualityChanged(DTCall call, int callQuality);
    public void onCallHangup(DTCall call);
}
