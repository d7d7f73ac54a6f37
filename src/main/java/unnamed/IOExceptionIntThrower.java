/*
 * Throws a checked IOException with the int appended to the message, from a method that declares
 * no checked exceptions.
 */
package unnamed;

import java.io.IOException;

public final class IOExceptionIntThrower {
    public static void throwIOExceptionWithInt(String message, int i) {
        try {
            throw new IOException(new StringBuilder(message).append(i).toString());
        } catch (Throwable thrown) {
            // sneakyThrow passes on the same IOException; its RuntimeException return type only
            // lets the throw statement compile.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows the given throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
