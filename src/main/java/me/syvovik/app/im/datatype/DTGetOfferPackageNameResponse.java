package me.syvovik.app.im.datatype;

/**
 * The answer to asking for the package names of the offers.
 */
public class DTGetOfferPackageNameResponse extends DTRestCallBase {
}
