package me.syvovik.app.im.datatype;

/**
 * The answer to telling the ad server to prepare the offer wall.
 */
public class DTNotifyAdServerPrepareOfferwallResponse extends DTRestCallBase {
}
