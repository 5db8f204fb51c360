/*
 * Empty class carrying no data; only its type tells it apart.
 */
package app.data.setting;

public class CallStateEvent {}
