package me.syvovik.app.im.datatype;

/**
 * Asks for the user's favorite list; callers set nothing beyond the cookie and tag.
 */
public class DTGetFavoriteUserListCmd extends DTRestCallBase {
}
