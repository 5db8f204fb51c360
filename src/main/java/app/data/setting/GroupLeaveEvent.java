/*
 * Empty class without fields or methods; only the type matters.
 */
package app.data.setting;

public class GroupLeaveEvent {}
