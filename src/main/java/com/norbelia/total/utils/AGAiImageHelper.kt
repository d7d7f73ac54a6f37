/*
 * Turns images into JPEG data URLs, decides whether an AI model accepts image input, and opens a
 * bottom sheet for turning an image into text. Each dialog entry point inflates a layout holding a
 * ComposeView and renders AiImageBottomSheetContent in the app theme with either a bitmap or a
 * URI, never both. The sheet gets one callback that only dismisses and one that hands the text to
 * onApply and then dismisses. The no-image entry point goes through the URI one.
 */
package com.norbelia.total.utils

import android.graphics.Bitmap
import android.net.Uri
import android.util.Base64
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.FragmentActivity
import com.norbelia.total.R
import com.norbelia.total.bean.AGAiModel
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.kongzue.dialogx.dialogs.BottomDialog
import com.kongzue.dialogx.interfaces.OnBindView
import java.io.ByteArrayOutputStream

object AGAiImageHelper {
    
    /**
     * Scales the longer side down to maxDim, keeping the aspect ratio, then encodes as JPEG at
     * quality 90 behind a data URL header; any exception gives null instead of throwing.
     */
    fun bitmapToBase64(
        bitmap: Bitmap,
        maxDim: Int = 1280
    ): String? {
        return try {
            val width = bitmap.width
            val height = bitmap.height
            val scaledBitmap = if (width > maxDim || height > maxDim) {
                // For 4000x3000 with maxDim 1280 the ratio is 0.32, giving 1280x960; toInt
                // truncates, so a side can lose a pixel. Images within maxDim on both sides are
                // encoded unscaled.
                val ratio = maxDim.toFloat() / maxOf(width, height)
                val newWidth = (width * ratio).toInt()
                val newHeight = (height * ratio).toInt()
                Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
            } else bitmap
            val outputStream = ByteArrayOutputStream()
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
            // NO_WRAP below keeps the Base64 on one line, so the data URL has no embedded
            // newlines.
            val bytes = outputStream.toByteArray()
            "data:image/jpeg;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)
        } catch (_: Exception) {
            null
        }
    }
    
    /**
     * An explicit isVision flag always wins; otherwise the OCR check runs first, so an id
     * containing both "ocr" and "vl" is rejected.
     */
    fun isVisionModel(model: AGAiModel): Boolean {
        if (model.isVision) return true
        // Models not flagged as vision are recognised by keywords in their id; OCR models are excluded
        val id = model.id.lowercase()
        if (id.contains("ocr")) return false
        return id.contains("vl") || id.contains("vision") ||
            id.contains("4v") || id.contains("4.5v") ||
            id.contains("telemm")
    }
    
    fun showImageToTextDialog(
        activity: FragmentActivity,
        bitmap: Bitmap,
        config: AGAiImageConfig = AGAiImageConfig(),
        onApply: ((String) -> Unit)? = null
    ) {
        // The ComposeView is filled in onBind, so content is created only when the dialog binds
        // its view; if dialog is null the callbacks skip dismissing.
        BottomDialog.build().setCustomView(object : OnBindView<BottomDialog>(R.layout.layout_compose_empoty) {
            override fun onBind(dialog: BottomDialog?, v: View) {
                v.findViewById<ComposeView>(R.id.compose_view)
                    .setContent { composeContent(activity, bitmap, config, dialog, onApply) }
            }
        }).setAllowInterceptTouch(false).show()
    }
    
    fun showImageToTextDialog(
        activity: FragmentActivity,
        imageUri: Uri? = null,
        config: AGAiImageConfig = AGAiImageConfig(),
        onApply: ((String) -> Unit)? = null
    ) {
        BottomDialog.build().setCustomView(object : OnBindView<BottomDialog>(R.layout.layout_compose_empoty) {
            override fun onBind(dialog: BottomDialog?, v: View) {
                v.findViewById<ComposeView>(R.id.compose_view)
                    .setContent { composeContent(activity, imageUri, config, dialog, onApply) }
            }
        }).setAllowInterceptTouch(false).show()
    }

    fun showImageToTextDialog(
        activity: FragmentActivity,
        onApply: ((String) -> Unit)? = null
    ) {
        // The cast selects the URI overload, opening the sheet with no image and the default
        // config.
        showImageToTextDialog(activity, null as Uri?, AGAiImageConfig(), onApply)
    }

    @Composable
    private fun composeContent(
        activity: FragmentActivity,
        bitmap: Bitmap?,
        config: AGAiImageConfig,
        dialog: BottomDialog?,
        onApply: ((String) -> Unit)?
    ) {
        // The URI slot is null here; the sheet closes on cancel and after it delivers text.
        AGThemeCompose(dynamicColor = false) {
            AiImageBottomSheetContent(
                activity,
                null,
                bitmap,
                config,
                { dialog?.dismiss() },
                { text ->
                    onApply?.invoke(text)
                    // Dismissal comes after onApply returns, so the callback runs while the sheet
                    // is still showing.
                    dialog?.dismiss()
                }
            )
        }
    }

    @Composable
    private fun composeContent(
        activity: FragmentActivity,
        uri: Uri?,
        config: AGAiImageConfig,
        dialog: BottomDialog?,
        onApply: ((String) -> Unit)?
    ) {
        AGThemeCompose(dynamicColor = false) {
            AiImageBottomSheetContent(
                activity,
                uri,
                null,
                config,
                { dialog?.dismiss() },
                { text ->
                    onApply?.invoke(text)
                    dialog?.dismiss()
                }
            )
        }
    }
}
