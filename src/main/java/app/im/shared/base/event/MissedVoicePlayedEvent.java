package app.im.shared.base.event;

/**
 * Posted when the missed voice messages of the current talk have been played.
 */
public class MissedVoicePlayedEvent {}
