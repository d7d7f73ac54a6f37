/*
 * Throws a message-less IllegalArgumentException; ResourceCloser calls it for types it cannot
 * close.
 */
package unnamed;

public abstract class ObjectArgumentThrower {

    /**
     * Always throws an IllegalArgumentException; the argument is not used.
     *
     * @param object ignored
     */
    public static void throwIllegalArgument(Object object) {
        throw new IllegalArgumentException();
    }
}
