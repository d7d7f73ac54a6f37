/*
 * Concatenates the prefix and four objects, with StringBuilder writing null as "null", and throws
 * the result as an IllegalArgumentException.
 */
package unnamed;

public final class FourObjectsIllegalArgumentThrower {
    public static void throwFourObjectsIllegalArgument(String prefix, Object o1, Object o2, Object o3,
                                                       Object o4) {
        String message = new StringBuilder(prefix).append(o1).append(o2).append(o3).append(o4).toString();
        throw new IllegalArgumentException(message);
    }
}
