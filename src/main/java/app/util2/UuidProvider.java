/*
 * Keeps one random UUID string in a static field. The field is set during class initialization, so
 * INSTANCE must be declared first, and refreshUuid replaces it; getUuid returns the current value.
 */
package app.util2;

import java.util.UUID;

public final class UuidProvider {
    public static final UuidProvider INSTANCE = new UuidProvider();

    public static String uuid = INSTANCE.generateUuid();

    public final void refreshUuid() {
        uuid = generateUuid();
    }

    public final String generateUuid() {
        String uuid = UUID.randomUUID().toString();
        return uuid;
    }

    public final String getUuid() {
        return uuid;
    }
}
