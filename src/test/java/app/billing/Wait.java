package app.billing;

import java.util.function.BooleanSupplier;
import me.elrania.app.im.TestApp;

/**
 * Runs the main looper until a condition holds. Some answers come back through the program's own
 * worker threads (the edge HTTP queue parses on a coroutine), so the looper runs what is due (the clock stays)
 * and those threads are given a moment between steps; gives up after about ten seconds.
 */
public final class Wait {
    private Wait() {
    }

    public static boolean until(BooleanSupplier condition) {
        return until(condition, 100);
    }

    /** The same, giving up after the given number of steps of about a tenth of a second. */
    public static boolean until(BooleanSupplier condition, int steps) {
        for (int step = 0; step < steps; step++) {
            TestApp.idle(0);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
