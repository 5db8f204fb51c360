package me.syvovik.app.im.datatype;

/**
 * The answer to asking for the app id of a user.
 */
public class DTRequestElraniaIDResponse extends DTRestCallBase {
}
