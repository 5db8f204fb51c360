package me.syvovik.app.im.datatype;

/**
 * The answer to checking the ad placement info on the ad server.
 */
public class DTCheckAdPlacementInfoResponse extends DTRestCallBase {
}
