/*
 * Wraps a read-only RandomAccessFile as a DataSource. The constructor either opens the file or
 * reports the failure to analytics and throws, so a constructed instance holds an open file until
 * close is called. seek, length, read and close print any IOException and return default values
 * instead of passing the exception on.
 */
package app.transfer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import app.analytics.AnalyticsLogger;
import me.elrania.app.im.cdn.FileInputStreamCreateException;

public class FileDataSource implements DataSource {
    public RandomAccessFile file;

    public FileDataSource(String path) throws FileInputStreamCreateException {
        try {
            file = new RandomAccessFile(path, "r");
        } catch (FileNotFoundException e) {
            String ex = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e) ;
            AnalyticsLogger.getInstance().logBooleanEvent(ex + " fileName=" + path,false);
        }catch (IllegalArgumentException ex) {
            String exp = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(ex) ;
            AnalyticsLogger.getInstance().logBooleanEvent(exp + " fileName=" + path, false);
        }
        // Both catch branches leave file null, so any open failure ends here as a
        // FileInputStreamCreateException after the stack trace and path have been logged.
        if (file == null) {
            throw new FileInputStreamCreateException("file stream created failed");
        }
    }

    @Override
    public void seek(int offset) {
        try {
            file.seek(offset);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public long length() {
        long l = 0;
        try {
            l =  file.length();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return l;
    }

    @Override
    public int read(byte[] buf, int offset, int len) {
        int readLen = 0;
        try {
            // Returns -1 at end of file; 0 is returned if an IOException occurs.
            readLen =  file.read(buf, offset, len);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return readLen;
    }

    public void close() {
        try {
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
