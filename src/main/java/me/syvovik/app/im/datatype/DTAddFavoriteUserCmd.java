package me.syvovik.app.im.datatype;

/**
 * Makes an app user a favorite.
 */
public class DTAddFavoriteUserCmd extends DTRestCallBase {

    public long userId;

    @Override
    public String toString() {
        return "DTAddFavoriteUserCmd{" + "userId=" + userId + "}" + " " + super.toString();
    }
}
