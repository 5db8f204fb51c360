package me.syvovik.app.im.datatype;

/**
 * The answer to forwarding a call recording.
 */
public class DTForwardCallRecordingResponse extends DTRestCallBase {
}
