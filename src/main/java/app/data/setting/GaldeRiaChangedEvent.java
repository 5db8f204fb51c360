/*
 * Empty class with no members; only its type carries meaning.
 */
package app.data.setting;

public class GaldeRiaChangedEvent {}
