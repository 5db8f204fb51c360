package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTUploadAdDataCmd extends DTRestCallBase {
    /** the ad data, already URI-encoded */
    public String jsonObject;
}
