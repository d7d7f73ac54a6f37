/*
 * Throws IllegalArgumentException with the prefix followed by the int; for example, "index " and 7
 * give "index 7".
 */
package unnamed;

public final class IllegalArgumentIntThrower {
    public static void throwIllegalArgumentIntMessage(String prefix, int i) {
        String message = new StringBuilder(prefix).append(i).toString();
        throw new IllegalArgumentException(message);
    }
}
