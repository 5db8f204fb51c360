package me.syvovik.app.im.datatype;

/**
 * The answer to asking which offers may be launched by the app itself.
 */
public class DTGetAutoLaunchOfferListResponse extends DTRestCallBase {
}
