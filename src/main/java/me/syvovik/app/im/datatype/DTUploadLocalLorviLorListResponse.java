package me.syvovik.app.im.datatype;

/**
 * The answer to uploading the local offer list.
 */
public class DTUploadLocalLorviLorListResponse extends DTRestCallBase {
}
