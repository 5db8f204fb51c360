package me.syvovik.app.im.datatype;

/**
 * Sent through the native client for the user whose id it carries.
 */
public class DTDeleteFavoriteUserCmd extends DTRestCallBase {

    public long userId;
}
