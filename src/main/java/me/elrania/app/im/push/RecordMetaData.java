package me.elrania.app.im.push;

/**
 * The meta data of the call-recording pushes, read from JSON with Gson: the recording's id, and
 * for a forwarded recording the result (1 forwarded) and the error code of a failure.
 */
public class RecordMetaData {
    public long id;
    public int result;
    public int errCode;

    public long getId() {
        return id;
    }

    public int getResult() {
        return result;
    }

    public int getErrCode() {
        return errCode;
    }
}
