/*
 * Empty class holding no data; its type alone carries meaning.
 */
package app.data.setting;

public class RoomEvent {}
