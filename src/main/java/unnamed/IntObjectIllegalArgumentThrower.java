/*
 * Throws IllegalArgumentException whose message is the prefix, then the int, then the object, with
 * no separators.
 */
package unnamed;

public final class IntObjectIllegalArgumentThrower {
    public static void throwIntObjectIllegalArgument(String prefix, int i, Object o) {
        String message = new StringBuilder(prefix).append(i).append(o).toString();
        throw new IllegalArgumentException(message.toString());
    }
}
