/*
 * Returns a new EditorBoundsInfo.Builder with nothing set; bounds are supplied to it before build
 * is called.
 */
package unnamed;

import android.view.inputmethod.EditorBoundsInfo;

public abstract class EditorBoundsInfoBuilderFactory {
  /**
   * Creates a new EditorBoundsInfo builder with the empty configurations.
   *
   * @return a new EditorBoundsInfo builder with the empty configuration
   */
  public static EditorBoundsInfo.Builder newEditorBoundsInfoBuilder() {
    return new EditorBoundsInfo.Builder();
  }
}
