package me.elrania.app.im.event;

/**
 * Posted when the network becomes reachable again; carries nothing.
 */
public class NetworkReachableEvent {}
