/*
 * Empty class without state or behavior; its type alone distinguishes it.
 */
package app.data.setting;

public class BalanceRefreshEvent {}
