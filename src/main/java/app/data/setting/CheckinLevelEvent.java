/*
 * Empty class without members; only its type distinguishes it from others.
 */
package app.data.setting;

public class CheckinLevelEvent {}
