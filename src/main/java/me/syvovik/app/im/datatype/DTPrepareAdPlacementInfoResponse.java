package me.syvovik.app.im.datatype;

/**
 * The answer to asking the ad server to prepare the ad placement info.
 */
public class DTPrepareAdPlacementInfoResponse extends DTRestCallBase {
}
