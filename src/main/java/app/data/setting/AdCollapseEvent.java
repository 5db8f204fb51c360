/*
 * Empty class with no fields or methods; only its type carries meaning.
 */
package app.data.setting;

public class AdCollapseEvent {}
