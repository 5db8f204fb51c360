package me.syvovik.app.im.datatype;

/**
 * The answer to preparing the info of a local call.
 */
public class DTPrepareLocalCallInfoResponse extends DTRestCallBase {
}
