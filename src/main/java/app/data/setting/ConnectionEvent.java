/*
 * Empty class with no data; only its type carries any meaning.
 */
package app.data.setting;

public class ConnectionEvent {}
