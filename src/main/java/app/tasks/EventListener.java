package app.tasks;

/**
 * Single-method interface, so callers may implement it with a lambda.
 */
public interface EventListener {
    void onEvent(String str, String str2, String str3);
}
