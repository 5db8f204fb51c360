package app.im.shared.base.event;

/**
 * Posted when a member of the current talk comes online.
 */
public class TalkMemberOnlineEvent {}
