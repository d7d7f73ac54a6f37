/*
 * Creates an empty ResourcesLoader, to which resource providers can later be added.
 */
package unnamed;

import android.content.res.loader.ResourcesLoader;

public abstract class ResourcesLoaderFactory {
  /**
   * Creates an instance of {@link ResourcesLoader}.
   *
   * @return a new ResourcesLoader.
   */
  public static ResourcesLoader newResourcesLoader() {
    return new ResourcesLoader();
  }
}
