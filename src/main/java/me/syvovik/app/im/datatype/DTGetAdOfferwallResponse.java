package me.syvovik.app.im.datatype;

/**
 * The answer to asking the ad server for the offer wall.
 */
public class DTGetAdOfferwallResponse extends DTRestCallBase {
}
