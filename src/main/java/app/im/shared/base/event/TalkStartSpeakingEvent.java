package app.im.shared.base.event;

/**
 * Asks the talk screen to start speaking, as its talk button would.
 */
public class TalkStartSpeakingEvent {}
