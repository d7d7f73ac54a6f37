/*
 * Offers one static method whose empty body has no effect.
 */
package unnamed;

public abstract class NoOpHelper {
  /** Does nothing. */
  public static void doNothing() {}
}
