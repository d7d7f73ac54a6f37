/*
 * Throws IllegalStateException whose message is the prefix with the int in decimal appended.
 */
package unnamed;

public final class IllegalStateIntMessageThrower {
    public static void throwIllegalStateWithIntMessage(String prefix, int i) {
        String message = new StringBuilder(prefix).append(i).toString();
        throw new IllegalStateException(message.toString());
    }
}
