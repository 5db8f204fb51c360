/*
 * Empty class holding no data; only the class itself is meaningful.
 */
package app.data.setting;

public class BlockedSmsChangeEvent {}
