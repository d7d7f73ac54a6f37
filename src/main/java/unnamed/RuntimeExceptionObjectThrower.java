/*
 * Throws RuntimeException whose message is the prefix followed by the object's text, with no cause
 * attached.
 */
package unnamed;

public final class RuntimeExceptionObjectThrower {
    public static void throwRuntimeExceptionWithObject(String prefix, Object e) {
        String message = new StringBuilder(prefix).append(e).toString();
        throw new RuntimeException(message);
    }
}
