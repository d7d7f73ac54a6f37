/*
 * Declares an implementation of media3's DefaultGainProvider.FadeProvider that fades nothing: its
 * gain factor is 1 at every position.
 */
package unnamed;

import androidx.media3.common.audio.DefaultGainProvider;

public final class FadeGainProviderImpl implements DefaultGainProvider.FadeProvider {
    @Override
    public float getGainFactorAt(long index, long duration) {
        return 1f;
    }
}
