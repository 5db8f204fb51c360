/*
 * Empty class carrying nothing; only its type tells it apart.
 */
package app.data.setting;

public class StatusEvent {}
