package me.syvovik.app.im.datatype;

/**
 * The answer to marking an app user as a favorite.
 */
public class DTAddFavoriteUserResponse extends DTRestCallBase {
}
