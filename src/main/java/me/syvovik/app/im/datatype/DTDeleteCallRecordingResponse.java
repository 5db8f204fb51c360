package me.syvovik.app.im.datatype;

/**
 * The answer to deleting a call recording.
 */
public class DTDeleteCallRecordingResponse extends DTRestCallBase {
}
