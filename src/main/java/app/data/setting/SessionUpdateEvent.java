/*
 * Empty class without members; only its type distinguishes it.
 */
package app.data.setting;

public class SessionUpdateEvent {}
