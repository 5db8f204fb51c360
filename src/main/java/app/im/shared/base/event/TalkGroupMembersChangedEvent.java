package app.im.shared.base.event;

/**
 * Posted when the members of the current talk group change.
 */
public class TalkGroupMembersChangedEvent {}
