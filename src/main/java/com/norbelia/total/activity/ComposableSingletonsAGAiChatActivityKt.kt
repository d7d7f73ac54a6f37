/*
 * Holds the reusable Compose content used by the AI chat screen: icons, button labels,
 * placeholders, tags and a stop-generating indicator. Each one is stored once as a field of a
 * singleton object, so every caller shares the same lambda instance instead of building a new one
 * on each recomposition. The lambdas take no data. They read their text through stringResource and
 * their colours and type styles from MaterialTheme when they are composed, so locale and theme
 * changes show up without touching these fields. The receiver type of each field decides which
 * slot it fits: plain lambdas for icon or title slots, RowScope for row-based button content, and
 * LazyItemScope for lazy list items.
 */
package com.norbelia.total.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.norbelia.total.R

/**
 * Every member is internal, so these slots can only be used inside this module. None of them holds
 * mutable state, so the order of use does not matter.
 */
object ComposableSingletonsAGAiChatActivityKt {

    /**
     * The tint is a fixed white rather than a theme colour, so it looks the same in light and dark
     * themes.
     */
    internal val cancelIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Close,
            stringResource(R.string.ui_cancel),
            tint = Color.White
        )
    }

    /**
     * The new-chat, history and settings icons all tint with onSurface, so they follow the surface
     * they sit on when the theme changes.
     */
    internal val newChatIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Add,
            stringResource(R.string.ai_new_chat),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }

    internal val historyIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.History,
            stringResource(R.string.ai_chat_history),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }

    internal val settingsIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Settings,
            stringResource(R.string.ai_params_settings),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }

    /**
     * Because the receiver is RowScope, this can only be passed where row-scoped content is
     * expected, such as a button's content lambda.
     */
    internal val loginToCheckIntegralText: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.login_to_check_integral),
            color = MaterialTheme.colorScheme.onSurface
        )
    }

    /**
     * This 1dp spacer is emitted as a lazy list item rather than as list padding, so the list
     * always has at least one trailing entry after the messages.
     */
    internal val listBottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(1.dp))
    }

    /**
     * Draws a 10dp square with 2dp rounded corners, an 8dp gap, and then the label, all in
     * primary. The square matches the centre of stopGeneratingIndicator, so both controls show the
     * same stop mark.
     */
    internal val interruptAndEditContent: @Composable RowScope.() -> Unit = {
        Box(
            Modifier
                .size(10.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(MaterialTheme.colorScheme.primary)
        )
        Spacer(Modifier.width(8.dp))
        Text(
            stringResource(R.string.ai_interrupt_and_edit),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelMedium
        )
    }

    /**
     * The camera and image-picker icons use primary, unlike the toolbar icons, which use
     * onSurface.
     */
    internal val cameraIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.CameraAlt,
            stringResource(R.string.camera),
            tint = MaterialTheme.colorScheme.primary
        )
    }

    internal val selectImageIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.AddPhotoAlternate,
            stringResource(R.string.ai_select_image),
            tint = MaterialTheme.colorScheme.primary
        )
    }

    /**
     * Uses the default Text style, so it takes whatever colour and style the hosting text field
     * gives placeholders.
     */
    internal val inputPlaceholder: @Composable () -> Unit = {
        Text(stringResource(R.string.ai_input_placeholder))
    }

    // Progress ring with a small stop square in its centre
    internal val stopGeneratingIndicator: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            // No progress value is passed, so the ring is indeterminate and keeps spinning for as
            // long as this slot stays composed.
            CircularProgressIndicator(
                Modifier.size(32.dp),
                color = MaterialTheme.colorScheme.primary,
                strokeWidth = 2.dp
            )
            // Because it is declared after the ring inside a centre-aligned Box, the 10dp square
            // is drawn on top of the 32dp ring at its centre.
            Box(
                Modifier
                    .size(10.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(MaterialTheme.colorScheme.primary)
            )
        }
    }

    /**
     * The text is a fixed prefix followed by the localized vision tag. It differs from visionTag
     * only in padding: 4dp horizontal and 1dp vertical here, against 5dp and 2dp there.
     */
    internal val visionTagSmall: @Composable () -> Unit = {
        Text(
            "\ud83d\udcf7 " + stringResource(R.string.ai_model_vision_tag),
            Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelSmall
        )
    }

    /**
     * This is the roomier version of the tag, with the same text, colour and labelSmall style.
     */
    internal val visionTag: @Composable () -> Unit = {
        Text(
            "\ud83d\udcf7 " + stringResource(R.string.ai_model_vision_tag),
            Modifier.padding(horizontal = 5.dp, vertical = 2.dp),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelSmall
        )
    }

    /**
     * Arguments are passed by position here: a 16dp size modifier, then primary as the tint.
     */
    internal val editRoleIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Edit,
            stringResource(R.string.ai_edit_role),
            Modifier.size(16.dp),
            MaterialTheme.colorScheme.primary
        )
    }

    /**
     * The copy, share and refresh icons share a 16dp size and a gray tint, so the message action
     * row looks uniform.
     */
    internal val copyIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.ContentCopy,
            stringResource(R.string.copy),
            Modifier.size(16.dp),
            Color.Gray
        )
    }

    /**
     * The copy and share menus use separate plain-text and rich-text labels. Each label is just a
     * resource string in the default style.
     */
    internal val copyPlainTextLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.copy_plain_text))
    }

    internal val copyRichTextLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.copy_rich_text))
    }

    internal val shareIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Share,
            stringResource(R.string.share),
            Modifier.size(16.dp),
            Color.Gray
        )
    }

    internal val sharePlainTextLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.share_plain_text))
    }

    internal val shareRichTextLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.share_rich_text))
    }

    internal val refreshIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Refresh,
            stringResource(R.string.refresh_button_text),
            Modifier.size(16.dp),
            Color.Gray
        )
    }

    /**
     * The regenerate, more-concise, more-detailed, more-colloquial and deep-thinking labels are
     * the same kind of row-scoped text slot. They differ only in their string resource.
     */
    internal val regenerateLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.ai_regenerate))
    }

    internal val moreConciseLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.ai_more_concise))
    }

    internal val moreDetailedLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.ai_more_detailed))
    }

    internal val moreColloquialLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.ai_more_colloquial))
    }

    internal val deepThinkingLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.ai_deep_thinking))
    }

    /**
     * The code-block icons (copy, download, fullscreen) use LightGray rather than Gray, while
     * keeping the same 16dp size.
     */
    internal val copyCodeIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.ContentCopy,
            stringResource(R.string.copy_code),
            Modifier.size(16.dp),
            Color.LightGray
        )
    }

    internal val downloadCodeIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Save,
            stringResource(R.string.download_code),
            Modifier.size(16.dp),
            Color.LightGray
        )
    }

    internal val fullscreenIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.AspectRatio,
            stringResource(R.string.fullscreen),
            Modifier.size(16.dp),
            Color.LightGray
        )
    }

    /**
     * In fullscreen view, the copy and close icons drop the size modifier and use a white tint,
     * like cancelIcon.
     */
    internal val fullscreenCopyIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.ContentCopy,
            stringResource(R.string.copy),
            tint = Color.White
        )
    }

    internal val fullscreenCloseIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Close,
            stringResource(R.string.close),
            tint = Color.White
        )
    }

    /**
     * The confirm and cancel labels reuse the shared ui_ok and ui_cancel strings rather than
     * strings specific to the dialog.
     */
    internal val editRoleConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.ui_ok))
    }

    internal val editRoleCancelLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.ui_cancel))
    }

    internal val editRoleDialogTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.ai_edit_role_dialog_title))
    }

    internal val rolePlaceholder: @Composable () -> Unit = {
        Text(stringResource(R.string.ai_input_role_placeholder))
    }

    /**
     * This is the same ok label as editRoleConfirmLabel, kept as a separate field for the params
     * dialog.
     */
    internal val paramsConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.ui_ok))
    }

    /**
     * Reset is coloured with the theme's error colour, so it stands out from the neutral confirm
     * and cancel labels.
     */
    internal val paramsResetLabel: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.ai_params_reset),
            color = MaterialTheme.colorScheme.error
        )
    }

    internal val paramsCancelLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.ui_cancel))
    }

    /**
     * The title uses titleMedium, while the edit-role dialog title keeps the default style.
     */
    internal val paramsDialogTitle: @Composable () -> Unit = {
        Text(
            stringResource(R.string.ai_params_settings),
            style = MaterialTheme.typography.titleMedium
        )
    }
}
