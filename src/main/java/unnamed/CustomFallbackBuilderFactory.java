/*
 * Starts a Typeface.CustomFallbackBuilder with the given family first in its fallback chain;
 * further fallbacks and build follow on the builder.
 */
package unnamed;

import android.graphics.Typeface;
import android.graphics.fonts.FontFamily;

public abstract class CustomFallbackBuilderFactory {
  /**
   * Returns a {@link Typeface.CustomFallbackBuilder} instance.
   *
   * @param family The first font family.
   * @return A new CustomFallbackBuilder object.
   */
  public static Typeface.CustomFallbackBuilder newCustomFallbackBuilder(FontFamily family) {
    return new Typeface.CustomFallbackBuilder(family);
  }
}
