package me.syvovik.app.im.datatype;

/**
 * The answer to asking for the config property list.
 */
public class DTGetConfigPropertyListResponse extends DTRestCallBase {
}
