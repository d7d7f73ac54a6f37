/*
 * Formats the template with String.format and throws the text as an IllegalStateException.
 */
package unnamed;

public final class FormattedIllegalStateThrower {
    public static void throwFormattedIllegalState(String template, Object[] m) {
        String formattedString = String.format(template, m);
        throw new IllegalStateException(formattedString);
    }
}
