/*
 * Throws a checked IOException with the prefix plus data as its message, from a method that
 * declares no checked exceptions.
 */
package unnamed;

import java.io.IOException;

public final class IOExceptionThrower {
    public static void throwIOException(String prefix, Object data) {
        try {
            throw new IOException(new StringBuilder(prefix).append(data).toString());
        } catch (Throwable thrown) {
            // sneakyThrow rethrows the same IOException, getting past the compiler's
            // checked-exception rule.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows the given throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
