package app.data.setting;

/**
 * Posted on the EventBus when a call's state reaches connected; it carries nothing beyond its type.
 */
public class CallStateHolder {}
