/*
 * Empty class with no members; only its type is meaningful.
 */
package app.data.setting;

public class StatusHolder {}
