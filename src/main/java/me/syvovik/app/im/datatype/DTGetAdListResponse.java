package me.syvovik.app.im.datatype;

/**
 * The answer to asking for the ad list.
 */
public class DTGetAdListResponse extends DTRestCallBase {
}
