package me.elrania.baseadlibrary.exception.data;

/**
 * Define Ad Play Failed reason
 */
public enum PlayError {
    /**
     * 广告未初始化
     */
    AD_IS_NOT_INIT(1, "is not init"),
    /**
     * 广告未加载完成，不能播放
     */
    AD_DO_NOT_LOADED(2, "ad do not loaded"),
    /**
     * 广告播放失败
     */
    AD_PLAY_FAILED(3, "play fail"),
    /**
     * 播放超过次数限制
     */
    AD_PLAY_EXCEED_LIMIT_TIMES(4, "exceed limit times,do not play");
    public int errorCode;
    public String errorMsg;

    PlayError(int code, String msg) {
        this.errorCode = code;
        this.errorMsg = msg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
