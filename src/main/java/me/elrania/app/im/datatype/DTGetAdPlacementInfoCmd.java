package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Sent as is through the native client; callers set nothing beyond the cookie and tag.
 */
public class DTGetAdPlacementInfoCmd extends DTRestCallBase {
}
