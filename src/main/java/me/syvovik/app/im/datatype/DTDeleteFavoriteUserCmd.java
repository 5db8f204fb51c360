package me.syvovik.app.im.datatype;

/**
 * Removes an app user from the favorites.
 */
public class DTDeleteFavoriteUserCmd extends DTRestCallBase {

    public long userId;

    @Override
    public String toString() {
        return "DTDeleteFavoriteUserCmd{" + "userId=" + userId + "}" + " " + super.toString();
    }
}
