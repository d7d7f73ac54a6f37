/*
 * Builds a FontVariationAxis from a tag string and a style value.
 */
package unnamed;

import android.graphics.fonts.FontVariationAxis;

public abstract class FontVariationAxisFactory {
  /**
   * Creates a new FontVariationAxis.
   *
   * @param tagString Axis tag in string.
   * @param styleValueFloat Float style value.
   * @return a new FontVariationAxis
   */
  public static FontVariationAxis newFontVariationAxis(String tagString, float styleValueFloat) {
    // Both arguments pass through unchanged, so any check on the tag is done by the constructor.
    return new FontVariationAxis(tagString, styleValueFloat);
  }
}
