/*
 * Holds a single static method with an empty body.
 */
package unnamed;

public abstract class NoOpSentinel {

  /** Does nothing. */
  public static void doNothing() {}
}
