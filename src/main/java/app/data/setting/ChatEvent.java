/*
 * Empty class holding nothing; its type alone is what it carries.
 */
package app.data.setting;

public class ChatEvent {}
