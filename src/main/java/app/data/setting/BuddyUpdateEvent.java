/*
 * Empty class with no members; its type is its only content.
 */
package app.data.setting;

public class BuddyUpdateEvent {}
