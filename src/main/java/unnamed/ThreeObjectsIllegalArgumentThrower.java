/*
 * Joins the prefix and three objects back to back, with no separators, and throws the result as
 * IllegalArgumentException.
 */
package unnamed;

public final class ThreeObjectsIllegalArgumentThrower {
    public static void throwThreeObjectsIllegalArgument(String prefix, Object o1, Object o2, Object o3) {
        String message = new StringBuilder(prefix).append(o1).append(o2).append(o3).toString();
        throw new IllegalArgumentException(message);
    }
}
