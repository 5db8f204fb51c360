package me.syvovik.app.im.datatype;

import java.util.ArrayList;

/**
 * The messages the web service kept for the user while the user was offline.
 */
public class DTGetWebOfflineMessageResponse extends DTRestCallBase {

    public ArrayList<DtWebMessage> aOfflineMessagse;

    @Override
    public String toString() {
        return "DTGetWebOfflineMessageResponse{" + "aOfflineMessagse=" + aOfflineMessagse + "}" + " " + super.toString();
    }
}
