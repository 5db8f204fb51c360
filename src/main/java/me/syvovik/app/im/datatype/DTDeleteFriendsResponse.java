package me.syvovik.app.im.datatype;

/**
 * The answer to deleting friends.
 */
public class DTDeleteFriendsResponse extends DTRestCallBase {
}
