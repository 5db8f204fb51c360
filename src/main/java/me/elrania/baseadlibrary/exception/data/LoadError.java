/*
 * Lists the reasons an ad load can fail. Each reason carries a numeric code from 1 to 7 and a
 * short English message, both read through getters.
 */
package me.elrania.baseadlibrary.exception.data;

/**
 * Define Ad Load Failed reason
 *
 */
public enum LoadError {
    /**
     * 广告未初始化
     */
    AD_IS_NOT_INIT(1, "is not init"),
    /**
     * 广告正在加载中
     */
    AD_IS_LOADING(2, "is loading"),
    /**
     * 广告已经加载完成，无需再次加载
     */
    AD_IS_LOADED(3, "is loaded"),
    /**
     * 广告加载失败
     */
    AD_LOAD_FAILED(4, "load fail"),
    /**
     * 加载超过次数限制
     */
    AD_LOAD_EXCEED_LIMIT_TIMES(5, "exceed limit times,do not load"),
    /**
     * 加载超时
     */
    AD_LOAD_TIMEOUT(6, "ad load time out"),
    /**
     * 广告初始化参数错误
     */
    AD_INIT_PARAMETER_ERROR(7, "ad init parameter error");
    public int errorCode;
    public String errorMsg;

    /**
     * Each code equals ordinal() + 1 only because of declaration order. Reordering the constants
     * keeps the codes the same but changes the ordinals.
     */
    LoadError(int code, String msg) {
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
