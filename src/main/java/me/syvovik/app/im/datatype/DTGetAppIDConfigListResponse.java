package me.syvovik.app.im.datatype;

/**
 * The answer to asking for the ad networks' app id configuration list.
 */
public class DTGetAppIDConfigListResponse extends DTRestCallBase {
}
