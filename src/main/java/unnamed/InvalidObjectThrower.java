/*
 * Throws the checked InvalidObjectException with the int and a period after the prefix; for
 * example, "bad size " and 4 give "bad size 4.".
 */
package unnamed;

import java.io.InvalidObjectException;

public final class InvalidObjectThrower {
    public static void throwInvalidObjectWithInt(String prefix, int i) throws InvalidObjectException {
        String message = new StringBuilder(prefix).
                append(i).append('.').
                toString();
        throw new InvalidObjectException(message);
    }
}
