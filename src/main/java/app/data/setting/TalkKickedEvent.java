/*
 * Empty class without members; only its type carries meaning.
 */
package app.data.setting;

public class TalkKickedEvent {}
