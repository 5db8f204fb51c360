package me.syvovik.app.im.datatype;

/**
 * The answer to uploading the user's head image.
 */
public class DTUpdateMyHeadImgResponse extends DTRestCallBase {
}
