/*
 * Throws IndexOutOfBoundsException whose message joins the prefix, int, object, int and object in
 * that order, with no separators.
 */
package unnamed;

public final class IndexOutOfBoundsMixedThrower {
    public static void throwIndexOutOfBoundsMixed(String prefix, int i1, Object o1, int i2, Object o2) {
        String message = new StringBuilder(prefix).append(i1).append(o1).append(i2).append(o2).toString();
        throw new IndexOutOfBoundsException(message);
    }
}
