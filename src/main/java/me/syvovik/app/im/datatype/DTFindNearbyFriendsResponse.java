package me.syvovik.app.im.datatype;

/**
 * The answer to looking for friends nearby.
 */
public class DTFindNearbyFriendsResponse extends DTRestCallBase {
}
