/*
 * Empty class with no data; only its type carries meaning.
 */
package app.data.setting;

public class MissVoiceEvent {}
