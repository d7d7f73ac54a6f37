/*
 * Throws a checked FileNotFoundException, whose message is the text followed by the object, from a
 * method with no throws clause.
 */
package unnamed;

import java.io.FileNotFoundException;

public final class FileNotFoundThrower {
    public static void throwFileNotFound(String message, Object obj) {
        try {
            throw new FileNotFoundException(new StringBuilder(message).append(obj).toString());
        } catch (Throwable thrown) {
            // sneakyThrow passes on the same exception object, so callers that catch IOException
            // still receive it.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows the given throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
