/*
 * Empty class with no fields or methods; only its type matters.
 */
package app.data.setting;

public class MuteEvent {}
