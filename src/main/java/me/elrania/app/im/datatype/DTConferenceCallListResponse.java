package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTConferenceCallListResponse extends DTRestCallBase {
    /** each conference as its JSON text */
    public String[] localCache;
}
