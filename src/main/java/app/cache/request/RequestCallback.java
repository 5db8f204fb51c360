package app.cache.request;

import app.cache.net.core.rest.RequestCallBack;
import app.cache.net.core.rest.RequestException;

/**
 * Callback for an HTTP request to the service with one method per outcome: the parsed answer goes
 * to onRequestSuccessful, a failure to onRequestFailed. Subclasses give the answer type
 * concretely, as RequestCallBack requires.
 */
public abstract class RequestCallback<T> extends RequestCallBack<T> {

    @Override
    public void onSuccess(T result) {
        onRequestSuccessful(result);
    }

    @Override
    public void onFailure(RequestException exception) {
        onRequestFailed(new RequestError(exception));
    }

    /** The answer is dropped unless the caller overrides this or onSuccess. */
    public void onRequestSuccessful(T response) {
    }

    /** A failure is dropped unless the caller overrides this. */
    public void onRequestFailed(RequestError error) {
    }
}
