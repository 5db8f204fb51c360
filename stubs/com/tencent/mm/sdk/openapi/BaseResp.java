// Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
}
