/*
 * Appends five values to the prefix in order, writing null as "null", and throws the combined
 * message as an IllegalArgumentException.
 */
package unnamed;

public final class FiveValuesIllegalArgumentThrower {
    public static void throwFiveValuesIllegalArgument(String prefix, Object o1, Object o2, Object o3,
                                                      Object o4, Object o5) {
        String message = new StringBuilder(prefix).append(o1).
                append(o2).append(o3).append(o4).
                append(o5).toString();
        throw new IllegalArgumentException(message.toString());
    }
}
