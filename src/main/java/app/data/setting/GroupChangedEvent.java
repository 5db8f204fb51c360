/*
 * Empty class holding no data; its type alone distinguishes it.
 */
package app.data.setting;

public class GroupChangedEvent {}
