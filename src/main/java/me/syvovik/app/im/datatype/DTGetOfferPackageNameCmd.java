package me.syvovik.app.im.datatype;

/**
 * Asks for the package names of the offers; sent as is through the native client.
 */
public class DTGetOfferPackageNameCmd extends DTRestCallBase {
}
