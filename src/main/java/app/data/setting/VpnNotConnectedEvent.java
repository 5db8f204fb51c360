/*
 * Empty class holding nothing; its type alone distinguishes it.
 */
package app.data.setting;

public class VpnNotConnectedEvent {}
