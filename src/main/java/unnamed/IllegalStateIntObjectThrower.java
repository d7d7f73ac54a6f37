/*
 * Throws IllegalStateException whose message is the prefix, the int, then the object, appended
 * with no separators.
 */
package unnamed;

public final class IllegalStateIntObjectThrower {
    public static void throwIllegalStateIntObject(String prefix, int i, Object obj) {
        String message = new StringBuilder(prefix).append(i).append(obj).toString();
        throw new IllegalStateException(message.toString());
    }
}
