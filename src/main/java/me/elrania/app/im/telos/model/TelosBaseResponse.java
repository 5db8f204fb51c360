/*
 * Holds the fields shared by RateInfoResponse and SpecialNumberResponse: ints Result and ErrCode,
 * a Reason string and a commandCookie int. Each is public with a matching getter and setter and no
 * validation. The ints default to 0 and Reason to null until set.
 */
package me.elrania.app.im.telos.model;

public class TelosBaseResponse {
    public int Result;
    public int ErrCode;
    public String Reason;
    public int commandCookie;


    public int getResult() {
        return Result;
    }

    public int getErrCode() {
        return ErrCode;
    }

    public String getReason() {
        return Reason;
    }

    public int getCommandCookie() {
        return commandCookie;
    }

    public void setResult(int result) {
        Result = result;
    }

    public void setErrCode(int errCode) {
        ErrCode = errCode;
    }

    public void setReason(String reason) {
        Reason = reason;
    }

    public void setCommandCookie(int commandCookie) {
        this.commandCookie = commandCookie;
    }

    @Override
    public String toString() {
        return "TelosBaseResponse{" +
                "Result=" + Result +
                ", ErrCode=" + ErrCode +
                ", Reason='" + Reason + '\'' +
                ", commandCookie=" + commandCookie +
                '}';
    }
}
