package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetSpaceUrlResponse extends DTRestCallBase {
    public String spaceUrl;
    public String secureCookie;
    public double lat;
    public double lng;

    /**
     * secureCookie is not printed.
     */
    public String toString() {
        return super.toString() + " spaceUrl=" + spaceUrl + " lat=" + lat + " lng=" + lng;
    }
}
