/*
 * Appends the object to the caller's builder, which stays changed, then throws the builder's text.
 */
package unnamed;

public final class BuilderIllegalArgumentThrower {
    public static void throwIllegalArgumentFromBuilder(StringBuilder b, Object o) {
        b.append(o);
        String message = b.toString();
        throw new IllegalArgumentException(message);
    }
}
