/*
 * Exposes a static method that returns at once with no effect.
 */
package unnamed;

public abstract class NoOpStub {
  /** Does nothing. */
  public static void doNothing() {}
}
