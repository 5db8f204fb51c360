package app.net.edge.http.callback;

import app.cache.net.core.rest.RequestCallBack;
import app.cache.net.core.rest.RequestException;

/**
 * Callback for an HTTP request to the service (DtHttpUtil.enqueueRequest): the parsed answer goes
 * to onSuccess, a failure to onFailed with its reason. Subclasses give the answer type concretely.
 */
public abstract class DtHttpCallback<T> extends RequestCallBack<T> {

    @Override
    public void onFailure(RequestException exception) {
        onFailed(new RequestFailedReason(exception == null ? null : exception.getMessage()));
    }

    public abstract void onFailed(RequestFailedReason requestFailedReason);
}
