package im.app.lib.base.event;

/**
 * Asks a screen with an edit field to hide the field's cursor. Carries no data.
 */
public class HideCursorEvent {}
