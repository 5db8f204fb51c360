package app.cache.net.core.rest;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Receives the answer to an HTTP request to the service. The type argument names what the answer
 * is parsed into; getType reads it from the subclass, so subclasses must give it concretely
 * (new RequestCallBack&lt;Answer&gt;() {...}). A String type gets the raw body.
 */
public abstract class RequestCallBack<T> {

    public Type getType() {
        Type superclass = getClass().getGenericSuperclass();
        Class<?> cls = getClass();
        // Walk up to the first generic superclass that carries the argument.
        while (!(superclass instanceof ParameterizedType) && cls.getSuperclass() != null) {
            cls = cls.getSuperclass();
            superclass = cls.getGenericSuperclass();
        }
        if (superclass instanceof ParameterizedType) {
            return ((ParameterizedType) superclass).getActualTypeArguments()[0];
        }
        return String.class;
    }

    public abstract void onSuccess(T result);

    public void onFailure(RequestException exception) {
    }
}
