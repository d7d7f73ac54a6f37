/*
 * Starts an ImageReader.Builder for the given width and height; further settings are applied to
 * the returned builder before build.
 */
package unnamed;

import android.media.ImageReader;

public abstract class ImageReaderBuilderFactory {
  /**
   * Creates a new ImageReader builder with the given width and height.
   *
   * @param width The width value.
   * @param height The height value.
   * @return a new ImageReader builder with the given width and height
   */
  public static ImageReader.Builder newImageReaderBuilder(int width, int height) {
    return new ImageReader.Builder(width, height);
  }
}
