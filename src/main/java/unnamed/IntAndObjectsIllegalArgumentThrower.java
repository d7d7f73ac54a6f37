/*
 * Throws IllegalArgumentException whose message is the prefix, the int in decimal, and three
 * objects appended without separators.
 */
package unnamed;

public final class IntAndObjectsIllegalArgumentThrower {
    public static void throwIntAndObjectsIllegalArgument(String prefix, int i, Object o1, Object o2, Object o3) {
        String arguments = new StringBuilder(prefix).append(i).append(o1).append(o2).append(o3).toString();
        throw new IllegalArgumentException(arguments.toString());
    }
}
