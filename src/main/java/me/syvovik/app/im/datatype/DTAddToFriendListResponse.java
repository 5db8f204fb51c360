package me.syvovik.app.im.datatype;

/**
 * The answer to adding users to the friend list.
 */
public class DTAddToFriendListResponse extends DTRestCallBase {
}
