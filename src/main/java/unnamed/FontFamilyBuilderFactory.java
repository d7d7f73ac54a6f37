/*
 * Starts a FontFamily.Builder seeded with the given font. More fonts are added to the returned
 * builder before build is called.
 */
package unnamed;

import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;

public abstract class FontFamilyBuilderFactory {
  /**
   * Returns a {@link FontFamily.Builder} instance with specified font
   *
   * @param font A {@link android.graphics.fonts.Font} family's first font.
   * @return The font family instance to be built.
   */
  public static FontFamily.Builder newFontFamilyBuilder(Font font) {
    return new FontFamily.Builder(font);
  }
}
