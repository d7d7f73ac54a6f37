/*
 * Plays one video full screen. onCreate reads the URL and start position from the launching
 * intent, builds an ExoPlayer, and hands it to a Compose screen that embeds a PlayerView with a
 * close button on top. The player is also kept in a field so the lifecycle callbacks can pause it,
 * resume it and finally release it. If the URL extra is missing or empty, the player is built but
 * never given media, so the screen shows only black with the close button.
 */
package com.norbelia.total.activity.goods

import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.bean.ActionBarAndStatusBar
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ui.PlayerView

class VideoFullScreenActivity : AGBaseActivity() {

    /**
     * Holds the same instance the UI uses so onPause, onResume and onDestroy can reach it; it is
     * set to null after release, so the safe calls then do nothing.
     */
    private var player: ExoPlayer? = null

    /**
     * Asks the base activity for its full-screen bar mode, which is why the close button below
     * pads itself by the safe drawing insets.
     */
    override val actionBarAndStatusBar: ActionBarAndStatusBar get() {
        return ActionBarAndStatusBar.FullScreen
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Callers must use the extra keys "video_url" and "position"; the position goes to seekTo
        // in milliseconds and defaults to 0, so playback starts at the beginning.
        val videoUrl = intent.getStringExtra("video_url")
        val position = intent.getLongExtra("position", 0L)

        val exoPlayer = ExoPlayer.Builder(this).build()

        if (!videoUrl.isNullOrEmpty()) {
            val mediaItem = MediaItem.fromUri(videoUrl)
            exoPlayer.setMediaItem(mediaItem)
            // The seek is applied before prepare, so loading begins at the requested position
            // rather than at zero.
            exoPlayer.seekTo(position)
            exoPlayer.prepare()
            exoPlayer.play()
        }

        // The field is assigned even when no media was set, so onDestroy still releases the
        // player.
        player = exoPlayer

        setContent {
            AGThemeCompose {
                // The non-null local is passed in rather than the nullable field, so the
                // composable never has to handle a missing player.
                VideoFullScreenContent(
                    player = exoPlayer,
                    onClose = { finish() },
                )
            }
        }
    }

    @Composable
    private fun VideoFullScreenContent(
        player: ExoPlayer,
        onClose: () -> Unit,
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            contentAlignment = Alignment.Center,
        ) {
            // The factory runs only when the view is first created, so the player is attached once
            // rather than on every recomposition.
            AndroidView(
                factory = { ctx ->
                    PlayerView(ctx).apply {
                        layoutParams = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT,
                        )
                        this.player = player
                        // Shows PlayerView's built-in playback controls over the video.
                        useController = true
                    }
                },
                modifier = Modifier.fillMaxSize(),
            )

            // 关闭按钮，始终放在状态栏下面
            Surface(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .safeDrawingPadding()
                    .padding(start = 16.dp, top = 16.dp),
                shape = CircleShape,
                color = Color.Black.copy(alpha = 0.5f),
            ) {
                // finish() ends the activity, which leads to onDestroy and the release of the
                // player.
                IconButton(
                    onClick = onClose,
                    modifier = Modifier.size(40.dp),
                ) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = null,
                        tint = Color.White,
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Release frees the player's resources; it must not be used afterwards, hence the field is
        // cleared on the next line.
        player?.release()
        player = null
    }

    override fun onPause() {
        super.onPause()
        player?.pause()
    }

    override fun onResume() {
        super.onResume()
        // This also runs right after onCreate, and on return from the background it resumes
        // playback even if the user had paused it.
        player?.play()
    }
}
