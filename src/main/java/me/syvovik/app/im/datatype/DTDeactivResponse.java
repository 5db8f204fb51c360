package me.syvovik.app.im.datatype;

/**
 * The answer to deactivating a device.
 */
public class DTDeactivResponse extends DTRestCallBase {
}
