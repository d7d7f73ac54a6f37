/*
 * Throws IllegalStateException whose message is the prefix followed by the object.
 */
package unnamed;

public final class IllegalStateObjectThrower {
    public static void throwIllegalStateWithObject(String prefix, Object o) {
        throw new IllegalStateException(new StringBuilder(prefix).append(o).toString());
    }
}
