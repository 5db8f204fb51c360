package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTBlockUserResponse extends DTRestCallBase {
    public long friendUserId;
    /** 1 delete friend, 2 unblock, 3 block, as in the command */
    public int newVersionFlg;
    public long blockListVersion;

    public String toString() {
        return super.toString() + " friendUserId=" + friendUserId + " newVersionFlg=" + newVersionFlg
                + " blockListVersion=" + blockListVersion;
    }

    /**
     * The error code under the name the handlers of this response read; setErrorCode and
     * setErrCode keep it equal to getErrCode().
     */
    public int errorCode;

    @Override
    public void setErrorCode(int errCode) {
        super.setErrorCode(errCode);
        this.errorCode = errCode;
    }

    @Override
    public void setErrCode(int errCode) {
        super.setErrCode(errCode);
        this.errorCode = errCode;
    }
}
