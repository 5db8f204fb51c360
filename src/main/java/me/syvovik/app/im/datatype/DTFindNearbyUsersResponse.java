package me.syvovik.app.im.datatype;

/**
 * The answer to looking for users nearby.
 */
public class DTFindNearbyUsersResponse extends DTRestCallBase {
}
