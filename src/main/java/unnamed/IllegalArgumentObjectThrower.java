/*
 * Throws IllegalArgumentException whose message is the prefix directly followed by the object's
 * string form.
 */
package unnamed;

public final class IllegalArgumentObjectThrower {
    public static void throwIllegalArgumentWithObject(String prefix, Object obj) {
        String message = new StringBuilder(prefix).append(obj).toString();
        throw new IllegalArgumentException(message.toString());
    }
}
