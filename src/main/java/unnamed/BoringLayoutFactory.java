/*
 * Builds a single-line BoringLayout with the constructor overload that also takes ellipsizing
 * settings and the fallback line spacing flag.
 */
package unnamed;

import android.text.BoringLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;

public abstract class BoringLayoutFactory {
  /** Returns a newly constructed BoringLayout with the specified parameters. */
  public static BoringLayout newBoringLayout(
      CharSequence text,
      TextPaint paint,
      int outerWidth,
      Layout.Alignment align,
      float spacingMult,
      float spacingAdd,
      BoringLayout.Metrics metrics,
      boolean includePad,
      TextUtils.TruncateAt ellipsize,
      int ellipsizedWidth,
      boolean useFallbackLineSpacing) {
    // All eleven arguments pass through unchanged and in order, so any check on them is done by
    // the BoringLayout constructor.
    return new BoringLayout(
        text,
        paint,
        outerWidth,
        align,
        spacingMult,
        spacingAdd,
        metrics,
        includePad,
        ellipsize,
        ellipsizedWidth,
        useFallbackLineSpacing);
  }
}
