/*
 * Holds one call participant's ID and state (INIT, CALLING, BUSY or INCALL); the state stays null
 * until setState is called.
 */
package me.elrania.app.im.call;

public class CallParticipant {
	
	public enum CallParticipantState {
		INIT, CALLING, BUSY, INCALL
	}

	public long participantId;

	public CallParticipantState state;
	
	public CallParticipant(long userId) {
		this.participantId = userId;
	}

	public CallParticipantState getState() {
		return state;
	}

	public long getParticipantId() {
		return participantId;
	}

	public void setState(CallParticipantState state) {
		this.state = state;
	}
}
