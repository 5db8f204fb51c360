/*
 * Empty class without members; its type alone distinguishes it.
 */
package app.data.setting;

public class MissVoiceLoadedEvent {}
