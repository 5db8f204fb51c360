/*
 * Empty class carrying no data; only its type distinguishes it.
 */
package app.data.setting;

public class ReactionEvent {}
