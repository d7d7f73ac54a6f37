/*
 * Shows a full-screen Compose video player. onCreate turns the launching intent's data, extras and
 * file path into a playable Uri, a cover Uri and a title, then passes them with the raw path and
 * URI string to composeVideoPlayer. That composable puts VideoPlayerCompose in a black full-size
 * box. It wires the player's share callback to AGShareUtils and its finish callback to closing the
 * activity.
 */
package com.norbelia.total.activity.ui.activity

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.bean.ActionBarAndStatusBar
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.utils.AGShareUtils
import com.norbelia.total.utils.LL
import java.io.File

class AGVideoPlayerActivity : AGBaseActivity() {

    /**
     * Tag passed with every LL call in this class.
     */
    private val TAG = "AGVideoPlayerActivity"


    /**
     * The raw filePath and uriString are passed alongside the parsed Uri because the share lambda
     * uses them to decide how to share.
     */
    @Composable
    private fun composeVideoPlayer(
        uri: Uri,
        coverUri: Uri,
        title: String,
        filePath: String,
        activity: AGVideoPlayerActivity,
        uriString: String
    ) = AGThemeCompose {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            contentAlignment = Alignment.TopStart
        ) {
            VideoPlayerCompose(
                modifier = Modifier.fillMaxSize(),
                uri = uri,
                coverUri = coverUri,
                title = title,
                onShareClick = {
                    try {
                        // A non-empty path always wins: if its file is missing or zero bytes,
                        // nothing is shared and uriString is not tried.
                        if (!TextUtils.isEmpty(filePath)) {
                            val file = File(filePath)
                            if (file.exists() && file.length() > 0) {
                                AGShareUtils.shareVideo(activity, filePath)
                            } else {
                                LL.e(TAG, "onShareClick - 文件不存在或为空")
                            }
                        } else if (!TextUtils.isEmpty(uriString)) {
                            val shareUri = Uri.parse(uriString)
                            AGShareUtils.shareFile(activity, shareUri, "video/*")
                        } else {
                            LL.e(TAG, "onShareClick - 没有有效的文件路径或URI")
                        }
                    } catch (e: Exception) {
                        // Exceptions from checking or sharing are caught, so a failed share cannot
                        // crash the player.
                        e.printStackTrace()
                    }
                },
                onFinish = { activity.finish() }
            )
        }
    }

    override val actionBarAndStatusBar: ActionBarAndStatusBar get() {
        return ActionBarAndStatusBar.FullScreen
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val uri = intent.data

        // 从 intent 中获取各种数据格式
        val uriString = intent.getStringExtra("uri") ?: uri?.toString() ?: ""
        val filePath = intent.getStringExtra("path") ?: ""
        // Without a title extra, the file name is used; for example, path /sdcard/a.mp4 gives the
        // title a.mp4.
        val titleStr = intent.getStringExtra("title") ?: if (!TextUtils.isEmpty(filePath)) {
            File(filePath).name
        } else ""

        // 记录调试信息
        LL.d(TAG, "onCreate - uriString: $uriString")
        LL.d(TAG, "onCreate - filePath: $filePath")

        val mUri = when {
            uri != null -> uri
            TextUtils.isEmpty(filePath) -> Uri.parse(uriString)
            else -> Uri.fromFile(File(filePath))
        }
        val mCoverUri =
            intent.getStringExtra("cover") ?: intent.getStringExtra("cover_uri")

        // Any throwable from reading the cover_uri parcelable, such as an extra of another type,
        // yields null rather than failing onCreate.
        val oCoverUri: Uri? = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra("cover_uri", Uri::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra("cover_uri")
            }
        } catch (_: Throwable) {
            null
        }

        // Cover priority is the parcelable Uri, then the cover or cover_uri string, then the video
        // Uri itself, so the cover is never null.
        val finalCoverUri = oCoverUri ?: if (!mCoverUri.isNullOrEmpty()) {
            Uri.parse(mCoverUri)
        } else {
            mUri
        }

        LL.d(TAG, "onCreate - mUri: $mUri, mCoverUri: $finalCoverUri")

        setContent {
            composeVideoPlayer(mUri, finalCoverUri, titleStr, filePath, this, uriString)
        }
    }

}
