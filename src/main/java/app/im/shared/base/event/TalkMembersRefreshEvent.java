package app.im.shared.base.event;

/**
 * Asks the talk screen to reload its member list.
 */
public class TalkMembersRefreshEvent {}
