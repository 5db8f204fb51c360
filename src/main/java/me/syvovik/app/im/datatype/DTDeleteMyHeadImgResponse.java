package me.syvovik.app.im.datatype;

/**
 * The answer to deleting the user's own head image.
 */
public class DTDeleteMyHeadImgResponse extends DTRestCallBase {
}
