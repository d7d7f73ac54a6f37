/*
 * Builds the message from the prefix, first int, object and second int with no separators, then
 * throws IllegalArgumentException.
 */
package unnamed;

public final class IntsAndObjectIllegalArgumentThrower {
    public static void throwIntsAndObjectIllegalArgument(String prefix, int i1, Object o, int i2) {
        String message = new StringBuilder(prefix).append(i1).append(o).append(i2).toString();
        throw new IllegalArgumentException(message.toString());
    }
}
