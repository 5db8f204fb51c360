package app.im.shared.base.event;

/**
 * Asks the talk screen to hide its member menu.
 */
public class TalkHideMemberMenuEvent {}
