/*
 * Keeps the participants of a call in a list ordered by state and tells one ParticipantListener
 * when a participant's state changes. updateParticipant is the only method here that adds entries:
 * an unknown user is added only when the new state is INCALL. After any change the whole list is
 * re-sorted and the listener notified.
 */
package app.call;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import me.elrania.app.im.call.CallParticipant;
import me.syvovik.app.im.log.TZLog;

public class CallParticipantList {
    public ArrayList<CallParticipant> participants = new ArrayList<CallParticipant>();
    public ParticipantListener listener;
    
    public CallParticipantList() {
        
    }
    
    /**
     * An index past the end returns null; a negative index still reaches ArrayList.get and throws.
     */
    public CallParticipant getParticipantAt(int index) {
        if (index >= participants.size()) {
            return null;
        }
        return participants.get(index);
    }
    
    public final CallParticipant findParticipant(long userId) {
        for(CallParticipant participant : participants) {
            if (participant.getParticipantId() == userId) {
                return participant;
            }
        }
        return null;
    }
    
    public int getParticipantCount() {
        return participants.size();  
    }
    
    public void notifyListener() {
        if (listener != null) {
            listener.onParticipantsChanged();
        }
    }

    public void setParticipantListener(ParticipantListener listener) {
        this.listener = listener;
    }
    
    public final void sortParticipants() {
        Collections.sort(participants, new Comparator<CallParticipant>() {
            @Override
            public int compare(CallParticipant callParticipant, CallParticipant t1) {
                // A higher state ordinal sorts first, so the list runs in descending ordinal
                // order. Equal states keep their relative order because Collections.sort is
                // stable.
                if (callParticipant.getState().ordinal() < t1.getState().ordinal())
                    return 1;
                else if (callParticipant.getState().ordinal() == t1.getState().ordinal())
                    return 0;
                else
                    return -1;
            }
            
        });

    }
    public void updateParticipant(Long userId, CallParticipant.CallParticipantState state) {


        TZLog.d("DTCall", String.format("updateCallParticipant userId(%d) state(%s)", userId, state.toString()));
        CallParticipant participant = findParticipant(userId);
        // Updates for users not yet listed are dropped unless the new state is INCALL; a known
        // user is updated whatever the state.
        if (participant == null && state.equals(CallParticipant.CallParticipantState.INCALL)) {
            participant = new CallParticipant(userId);
            participants.add(participant);
        }

        if (participant != null) {
            participant.setState(state);
            sortParticipants();

            notifyListener();
        }

    }

}
