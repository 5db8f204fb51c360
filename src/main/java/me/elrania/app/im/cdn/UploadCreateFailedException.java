package me.elrania.app.im.cdn;

/**
 * Thrown when a content uploader cannot be built, because the data to upload cannot be read.
 */
public class UploadCreateFailedException extends Exception {

    public UploadCreateFailedException(String message) {
        super(message);
    }
}
