package app.callhistory.db;

/**
 * Shared state of the phone book read and upload.
 */
public class DbFlags {
    /**
     * Rows found by the last full read of the phone book (phone rows plus email rows); 0 until a
     * read has run. It is the divisor of the upload progress.
     */
    public static int pendingCount = 0;

    /**
     * False while the full phone book read runs.
     */
    public static boolean isEnabled = true;

    /**
     * Upload stage; -1 when no upload runs.
     */
    public static int state = -1;
}
