package me.syvovik.app.im.datatype;

/**
 * Common part of every REST call request and response: the cookie and tag that match a response to
 * its request, and the result, error code and reason the decoders fill in.
 */
public class DTRestCallBase {

    public int commandCookie;
    public int commandTag;
    public int result;
    public int errCode;
    public String reason;

    public DTRestCallBase() {
    }

    public int getCommandCookie() {
        return commandCookie;
    }

    public void setCommandCookie(int commandCookie) {
        this.commandCookie = commandCookie;
    }

    public int getCommandTag() {
        return commandTag;
    }

    public void setCommandTag(int commandTag) {
        this.commandTag = commandTag;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setErrorCode(int errCode) {
        this.errCode = errCode;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "commandCookie=" + commandCookie + " commandTag=" + commandTag + " result=" + result
                + " errCode=" + errCode + " reason=" + reason;
    }
}
