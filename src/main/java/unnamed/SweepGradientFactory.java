/*
 * Wraps the SweepGradient constructor that takes its colors as packed long values instead of ints.
 */
package unnamed;

import android.graphics.SweepGradient;

public abstract class SweepGradientFactory {
  /**
   * A sweep gradient {@link android.graphics.Shader}
   *
   * @param cx the X coordinate of the center of the sweep
   * @param cy the Y coordinate of the center of the sweep
   * @param colors the colors to be distributed between around the center.
   * @param positions the positions of the colors
   * @return a new sweep gradient shader
   */
  public static SweepGradient newSweepGradient(
      float cx, float cy, long[] colors, float[] positions) {
    // Center, colors and positions pass through unchanged, so any check on them is done by the
    // constructor.
    return new SweepGradient(cx, cy, colors, positions);
  }
}
