package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTUploadAdDataResponse extends DTRestCallBase {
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
