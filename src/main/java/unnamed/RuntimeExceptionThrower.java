/*
 * Throws an unchecked RuntimeException carrying the given message on every call.
 */
package unnamed;

public final class RuntimeExceptionThrower {
    public static void throwRuntimeException(String message) {
        throw new RuntimeException(message);
    }
}
