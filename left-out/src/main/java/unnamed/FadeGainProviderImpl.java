/*
 * Declares an empty implementation of media3's DefaultGainProvider.FadeProvider.
 */
package unnamed;

import androidx.media3.common.audio.DefaultGainProvider;

public final class FadeGainProviderImpl implements DefaultGainProvider.FadeProvider {}
