package app.data.setting;

/**
 * Posted when an activation attempt ends, whether it succeeded or failed; carries nothing.
 */
public class ActivationEndEvent {}
