/*
 * Empty class with no members; only its type tells it apart.
 */
package app.data.setting;

public class GroupMemberEvent {}
