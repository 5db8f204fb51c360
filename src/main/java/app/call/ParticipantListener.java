/*
 * Single-method callback that CallParticipantList calls after a participant's state changes and
 * the list is re-sorted.
 */
package app.call;

public interface ParticipantListener {
    void onParticipantsChanged();
}
