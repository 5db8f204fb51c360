package app.main.im.base.events;

/**
 * Asks the call records screen to re-read its recordings and redraw its lists.
 */
public class CallRecordRefreshEvent {}
