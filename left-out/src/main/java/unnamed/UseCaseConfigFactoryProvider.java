/*
 * Declares a CameraX UseCaseConfigFactory.Provider implementation that has no members of its own.
 */
package unnamed;

import androidx.camera.core.impl.UseCaseConfigFactory;

public final class UseCaseConfigFactoryProvider implements UseCaseConfigFactory.Provider {
}
