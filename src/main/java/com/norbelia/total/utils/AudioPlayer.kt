/*
 * Plays one audio source at a time (a URL or a local file) with MediaPlayer and reports its play
 * state to the given callback: true when playback starts, false when it completes, fails or stops.
 */
package com.norbelia.total.utils

import android.media.AudioAttributes
import android.media.MediaPlayer

class AudioPlayer(private val onPlayingChanged: (Boolean) -> Unit) {
    private var player: MediaPlayer? = null

    fun playUrl(url: String) = play(url)

    fun playFile(path: String) = play(path)

    fun stopAndRelease() {
        val p = player ?: return
        player = null
        runCatching { if (p.isPlaying) p.stop() }
        p.release()
        onPlayingChanged(false)
    }

    private fun play(source: String) {
        stopAndRelease()
        val p = MediaPlayer()
        player = p
        try {
            p.setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
            p.setDataSource(source)
            p.setOnPreparedListener { it.start(); onPlayingChanged(true) }
            p.setOnCompletionListener { stopAndRelease() }
            p.setOnErrorListener { _, what, extra -> LL.e("AudioPlayer", "error $what/$extra: $source"); stopAndRelease(); true }
            p.prepareAsync()
        } catch (e: Exception) {
            LL.e("AudioPlayer", "cannot play $source: ${e.message}")
            stopAndRelease()
        }
    }
}
