/*
 * Stateless composables that draw the fixed icons and short labels of an AI image screen:
 * take-photo and gallery controls, cancel, clear, stop, copy and apply, plus a login hint and a
 * default prompt. None holds state. Each reads its string resource and theme colours during
 * composition, so labels follow the current locale and colour scheme. The RowScope variants can
 * only be called inside a Row-like slot, such as a button's content lambda, where their children
 * are laid out left to right.
 */
package com.norbelia.total.utils

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norbelia.total.R

/**
 * No size is passed, so the icon keeps Material's default 24dp. The onSurfaceVariant tint keeps it
 * muted against the surface behind it.
 */
@Composable
internal fun AiImageCancelIcon(): Unit =
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = stringResource(R.string.ui_cancel),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )

/**
 * At 11sp with small padding, this is the smallest text here and reads as a secondary hint rather
 * than a control label.
 */
@Composable
internal fun AiImageLoginHintText(): Unit =
    Text(
        text = stringResource(R.string.login_to_check_integral),
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 11.sp
    )

/**
 * It has a content description because no text label sits beside it, unlike
 * AiImageTakePhotoButtonContent below, which shows the same string as visible text.
 */
@Composable
internal fun AiImageCameraIcon(): Unit =
    Icon(
        imageVector = Icons.Filled.CameraAlt,
        contentDescription = stringResource(R.string.ai_image_take_photo),
        modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.primary
    )

/**
 * It matches the camera icon in size, tint and described-by-string style, differing only in image
 * and text.
 */
@Composable
internal fun AiImageGalleryIcon(): Unit =
    Icon(
        imageVector = Icons.Filled.AddPhotoAlternate,
        contentDescription = stringResource(R.string.ai_image_pick_gallery),
        modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.primary
    )

@Composable
internal fun RowScope.AiImageTakePhotoButtonContent() {
    // The description is null because the Text next to it already gives the same string, so screen
    // readers do not announce it twice.
    Icon(
        imageVector = Icons.Filled.CameraAlt,
        contentDescription = null,
        modifier = Modifier.size(16.dp)
    )
    // The 4dp gap separates icon and label, so the content is 16dp plus 4dp plus the text width.
    Spacer(Modifier.width(4.dp))
    Text(
        text = stringResource(R.string.ai_image_take_photo),
        fontSize = 12.sp
    )
}

@Composable
internal fun RowScope.AiImagePickGalleryButtonContent() {
    // It uses the same 16dp icon, 4dp gap and 12sp text as the take-photo content, so the two
    // buttons read alike.
    Icon(
        imageVector = Icons.Filled.AddPhotoAlternate,
        contentDescription = null,
        modifier = Modifier.size(16.dp)
    )
    Spacer(Modifier.width(4.dp))
    Text(
        text = stringResource(R.string.ai_image_pick_gallery),
        fontSize = 12.sp
    )
}

@Composable
internal fun AiImageDefaultPromptText(): Unit =
    Text(
        text = stringResource(R.string.ai_image_default_prompt),
        fontSize = 14.sp
    )

/**
 * No tint is passed, so the icon takes the ambient LocalContentColor, for example the colour an
 * enclosing button provides.
 */
@Composable
internal fun AiImageClearIcon(): Unit =
    Icon(
        imageVector = Icons.Filled.Clear,
        contentDescription = null,
        modifier = Modifier.size(18.dp)
    )

@Composable
internal fun RowScope.AiImageStopButtonContent() {
    // The label is 13sp, between the 12sp picker labels and the 14sp apply and copy labels.
    Icon(
        imageVector = Icons.Filled.Stop,
        contentDescription = null,
        modifier = Modifier.size(16.dp)
    )
    Spacer(Modifier.width(4.dp))
    Text(
        text = stringResource(R.string.ai_optimize_stop),
        fontSize = 13.sp
    )
}

/**
 * It is described by the same string that AiImageCopyButtonContent shows as text.
 */
@Composable
internal fun AiImageCopyIcon(): Unit =
    Icon(
        imageVector = Icons.Filled.ContentCopy,
        contentDescription = stringResource(R.string.ai_optimize_copy_btn),
        modifier = Modifier.size(16.dp),
        tint = MaterialTheme.colorScheme.primary
    )

/**
 * No colour is set, so the label takes the enclosing button's content colour.
 */
@Composable
internal fun RowScope.AiImageApplyButtonContent(): Unit =
    Text(
        text = stringResource(R.string.ai_image_apply),
        fontSize = 14.sp
    )

@Composable
internal fun RowScope.AiImageCopyButtonContent(): Unit =
    Text(
        text = stringResource(R.string.ai_optimize_copy_btn),
        fontSize = 14.sp
    )
