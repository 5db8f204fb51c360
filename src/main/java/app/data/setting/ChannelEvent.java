/*
 * Empty class with no fields or methods; only the type matters.
 */
package app.data.setting;

public class ChannelEvent {}
