package me.elrania.app.im.cdn;

/**
 * Thrown when the input stream of a file that is to be uploaded cannot be opened.
 */
public class FileInputStreamCreateException extends Exception {

    public FileInputStreamCreateException(String message) {
        super(message);
    }
}
