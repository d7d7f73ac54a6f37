/*
 * Throws RejectedExecutionException whose message is the two objects concatenated, with null shown
 * as "null".
 */
package unnamed;

import java.util.concurrent.RejectedExecutionException;

public final class RejectedExecutionThrower {
    public static void throwRejectedExecution(Object o1, Object o2) {
        String message = "" + o1 + o2;
        throw new RejectedExecutionException(message);
    }
}
