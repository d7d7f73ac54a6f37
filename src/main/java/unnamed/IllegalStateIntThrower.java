/*
 * Throws IllegalStateException with the int appended to the prefix.
 */
package unnamed;

public final class IllegalStateIntThrower {
    public static void throwIllegalStateWithInt(String prefix, int i) {
        throw new IllegalStateException(new StringBuilder(prefix).append(i).toString());
    }
}
