/*
 * Full-screen video player: an ExoPlayer in a PlayerView plays the given Uri from the start, with
 * the cover image shown until the first frame is drawn. A top bar gives back (onFinish), the title
 * and share (onShareClick). A playback error shows its message with a retry button that prepares
 * the player again. The player is released when the composable leaves.
 */
package com.norbelia.total.activity.ui.activity

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Share
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.norbelia.total.R

@Composable
fun VideoPlayerCompose(
    modifier: Modifier = Modifier,
    uri: Uri,
    coverUri: Uri,
    title: String,
    onShareClick: () -> Unit,
    onFinish: () -> Unit,
) {
    // The composition's context is taken once and used to build the ExoPlayer below.
    val context = LocalContext.current
    // This starts false, so the cover image hides the PlayerView until the player reports its
    // first rendered frame.
    var firstFrameShown by remember { mutableStateOf(false) }
    // Null means there is no playback error and no overlay. Any string switches the error overlay
    // on.
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // The player is keyed on uri, so a new Uri builds a fresh player. Because the DisposableEffect
    // below is keyed on the player, the old player's listener is removed and that player is
    // released. playWhenReady set before prepare() makes playback start as soon as enough media is
    // buffered.
    val player = remember(uri) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(uri))
            playWhenReady = true
            prepare()
        }
    }
    // The listener is added and removed together with this player instance. onDispose releases the
    // player, so no code may touch it after the composable leaves.
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onRenderedFirstFrame() {
                // This state write from the player callback triggers a recomposition that drops
                // the cover image.
                firstFrameShown = true
            }

            override fun onPlayerError(error: PlaybackException) {
                // PlaybackException.message can be null, so the error code name is the fallback
                // and the overlay always has some text.
                errorMessage = error.message ?: error.errorCodeName
            }
        }
        player.addListener(listener)
        onDispose {
            player.removeListener(listener)
            player.release()
        }
    }

    // Box draws its children in order: video, then cover, then error, then the top bar last, so
    // the bar stays above everything.
    Box(modifier = modifier.background(Color.Black)) {
        // The factory runs when the AndroidView is first created. It builds the PlayerView and
        // attaches the remembered player to it.
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { ctx -> PlayerView(ctx).apply { this.player = player } },
        )
        // ContentScale.Fit shows the whole cover letterboxed on the black background until the
        // first frame arrives.
        if (!firstFrameShown) {
            AsyncImage(
                model = coverUri,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
            )
        }
        errorMessage?.let { message ->
            Column(
                modifier = Modifier.align(Alignment.Center).padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(text = message, color = Color.White)
                // Retry clears the message first, then prepares the player again from its error
                // state and calls play(). If playback fails again, onPlayerError sets a new
                // message and the overlay returns.
                Button(
                    onClick = {
                        errorMessage = null
                        player.prepare()
                        player.play()
                    },
                    modifier = Modifier.padding(top = 12.dp),
                    content = ComposableSingletonsVideoPlayerComposeKt.retryButtonContent,
                )
            }
        }
        // The bar is 40% black so the video stays visible beneath it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.Black.copy(alpha = 0.4f))
                .padding(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onFinish) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = Color.White)
            }
            // weight(1f) gives the title all the width between the two icon buttons. A long title
            // stays on one line and ends in an ellipsis.
            Text(
                text = title,
                color = Color.White,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            IconButton(onClick = onShareClick) {
                Icon(Icons.Filled.Share, contentDescription = stringResource(R.string.share), tint = Color.White)
            }
        }
    }
}
