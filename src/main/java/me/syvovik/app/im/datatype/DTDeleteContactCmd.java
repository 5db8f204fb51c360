package me.syvovik.app.im.datatype;

/**
 * Deletes a contact from the user's friend list.
 */
public class DTDeleteContactCmd extends DTRestCallBase {
}
