/*
 * Empty class without members; only its type tells it apart.
 */
package app.data.setting;

public class RegistrationEvent {}
