/*
 * Creates a RadialGradient at x, y with the given radius, long color values, stop positions and
 * tile mode.
 */
package unnamed;

import android.graphics.RadialGradient;
import android.graphics.Shader;

public abstract class RadialGradientFactory {
    public static RadialGradient newRadialGradient(float x, float y, float radius, long[] colors, float[] arrayOfPosition, Shader.TileMode mode) {
        return new RadialGradient(x, y, radius, colors, arrayOfPosition, mode);
    }
}
