/*
 * The outlined throw helper that every generated view binding calls when bind() finds no root view
 * or misses a required child: it throws the NullPointerException that view binding throws.
 */
package unnamed;

public final class NullPointerThrower {
    private NullPointerThrower() {
    }

    public static void throwNullPointerException(String message) {
        throw new NullPointerException(message);
    }
}
