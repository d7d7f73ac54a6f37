/*
 * Throws IndexOutOfBoundsException with the index appended to the prefix.
 */
package unnamed;

public final class IndexOutOfBoundsIntThrower {
    public static void throwIndexOutOfBoundsWithInt(String prefix, int index) {
        throw new IndexOutOfBoundsException(new StringBuilder(prefix).append(index).toString());
    }
}
