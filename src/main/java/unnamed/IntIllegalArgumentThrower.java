/*
 * Throws IllegalArgumentException with the int after the prefix; for example, "size: " and 3 give
 * "size: 3".
 */
package unnamed;

public final class IntIllegalArgumentThrower {
    public static void throwIllegalArgumentWithInt(String prefix, int i) {
        String message = new StringBuilder(prefix).append(i).toString();
        throw new IllegalArgumentException(message.toString());
    }
}
