package me.syvovik.app.im.datatype;

/**
 * The answer to asking who owns a group.
 */
public class DTGetGroupOwnerResponse extends DTRestCallBase {
}
