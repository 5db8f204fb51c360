package me.syvovik.app.im.datatype;

/**
 * The answer to removing an app user from the favorites.
 */
public class DTDeleteFavoriteUserResponse extends DTRestCallBase {
}
