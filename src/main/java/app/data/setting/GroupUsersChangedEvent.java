/*
 * Empty class carrying nothing; only its type is meaningful.
 */
package app.data.setting;

public class GroupUsersChangedEvent {}
