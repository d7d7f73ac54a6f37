/*
 * Builds the prefix plus four appended values with no separators and throws it as
 * IllegalArgumentException, so the method never returns.
 */
package unnamed;

public final class FourValuesIllegalArgumentThrower {
    public static void throwFourValuesIllegalArgument(String prefix, Object o1, Object o2, Object o3,
                                                      Object o4) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(o1).
                append(o2).append(o3).append(o4).toString());

    }
}
