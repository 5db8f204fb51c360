package me.syvovik.app.im.datatype;

import java.util.ArrayList;

/**
 * The web messages kept on the server while this device was offline.
 */
public class DTGetWebOfflineMessageResponse extends DTRestCallBase {

    public ArrayList<DtWebMessage> aOfflineMessagse;
}
