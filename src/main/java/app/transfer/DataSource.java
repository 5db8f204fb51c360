/*
 * Random-access byte source: position with seek, then read into a caller's buffer.
 */
package app.transfer;

public interface DataSource {
    void seek(int offset);

    long length();

    int read(byte[] buf, int offset, int len);
}
