package app.cache.net.core.rest;

import me.syvovik.im.core.edgehttp.DtRequestParams;

/**
 * One HTTP request to the service waiting to be sent or answered: its path and parameters, and
 * the callback that hears the answer.
 */
public final class HttpRequest {

    private final DtRequestParams requestParams;

    private final RequestCallBack<Object> requestCallBack;

    @SuppressWarnings("unchecked")
    public <T> HttpRequest(DtRequestParams requestParams, RequestCallBack<T> requestCallBack) {
        this.requestParams = requestParams;
        // The answer is parsed into the callback's own type before it is handed over, so the
        // callback can take it as an Object here.
        this.requestCallBack = (RequestCallBack<Object>) (RequestCallBack<?>) requestCallBack;
    }

    public DtRequestParams getRequestParams() {
        return requestParams;
    }

    public RequestCallBack<Object> getRequestCallBack() {
        return requestCallBack;
    }
}
