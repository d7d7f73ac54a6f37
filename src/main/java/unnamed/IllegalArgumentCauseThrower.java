/*
 * Throws IllegalArgumentException with a prefix-plus-object message and keeps the given throwable
 * as its cause.
 */
package unnamed;

public final class IllegalArgumentCauseThrower {
    public static void throwIllegalArgumentWithCause(String prefix, Object o, Throwable cause) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(o).toString(), cause);
    }
}
