/*
 * Joins three objects into one message, with null shown as "null", and throws
 * IllegalStateException with the cause attached.
 */
package unnamed;

public final class IllegalStateCauseThrower {
    public static void throwIllegalStateWithCause(Object o1, Object o2, Object o3, Throwable cause) {
        String message = "" + o1 + o2 + o3;
        throw new IllegalStateException(message, cause);
    }
}
