package lib.common.base.util.check;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Argument checks and a snapshot copy for iterating a queue that callbacks may change.
 */
public class CheckUtils {

    public static <T> T checkNotNull(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }

    public static <T> T requireNonNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * A new queue holding the same elements in the same order.
     */
    public static <T> Queue<T> copyOf(Queue<T> queue) {
        return new LinkedList<>(queue);
    }
}
