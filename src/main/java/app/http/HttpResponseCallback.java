package app.http;

import app.cache.net.core.rest.RequestCallBack;
import app.cache.net.core.rest.RequestException;

import me.syvovik.app.im.log.TZLog;

/**
 * Callback for an HTTP request to the service that gets one answer either way: onSuccess with the
 * parsed answer, which hands it to onResponse, or, when the request failed, onResponse with null.
 * Override onSuccess to act on success only, or onResponse to act on every outcome.
 */
public abstract class HttpResponseCallback<T> extends RequestCallBack<T> {

    @Override
    public void onSuccess(T result) {
        onResponse(result);
    }

    @Override
    public void onFailure(RequestException exception) {
        TZLog.e("HttpResponseCallback", "request failed: " + (exception == null ? null : exception.getMessage()));
        onResponse(null);
    }

    public void onResponse(T result) {
    }
}
