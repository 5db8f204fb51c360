package me.syvovik.app.im.datatype;

/**
 * The answer to asking for the ad placement info.
 */
public class DTGetAdPlacementInfoResponse extends DTRestCallBase {
}
