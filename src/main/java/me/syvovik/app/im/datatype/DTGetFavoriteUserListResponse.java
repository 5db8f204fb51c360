package me.syvovik.app.im.datatype;

/**
 * The answer to asking for the user's favorite list.
 */
public class DTGetFavoriteUserListResponse extends DTRestCallBase {
}
