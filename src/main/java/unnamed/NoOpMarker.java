/*
 * Provides one static method that does nothing when called.
 */
package unnamed;

public abstract class NoOpMarker {
  /** Does nothing. */
  public static void doNothing() {}
}
