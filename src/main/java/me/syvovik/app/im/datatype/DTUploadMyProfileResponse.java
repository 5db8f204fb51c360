package me.syvovik.app.im.datatype;

public class DTUploadMyProfileResponse extends DTRestCallBase {
}
