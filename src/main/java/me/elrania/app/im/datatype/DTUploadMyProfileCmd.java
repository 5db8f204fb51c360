package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTUserProfileInfo;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTUploadMyProfileCmd extends DTRestCallBase {
    public DTUserProfileInfo myProfile;
}
