/*
 * Formats the template with the argument array and throws the resulting text as an
 * IllegalArgumentException.
 */
package unnamed;

public final class FormattedIllegalArgumentThrower {
    public static void throwFormattedIllegalArgument(String template, Object[] m) {
        String formattedString = String.format(template, m);
        throw new IllegalArgumentException(formattedString);
    }
}
