/*
 * Shows a remote image loaded through Coil. The app icon serves as both the placeholder and the
 * error image, and the corners can be rounded. The request is rebuilt on every composition and
 * handed to rememberAsyncImagePainter, and Image draws the result with Fit scaling.
 */
package com.norbelia.total.compose.weight

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext

import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation

import com.norbelia.total.R
import com.norbelia.total.utils.AppIconUtils
import com.norbelia.total.utils.ScreenUtil

@Composable
fun NetworkImage(
    url: String,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    cornerRadius: Int = 16
) {
    val request = ImageRequest.Builder(LocalContext.current)
        .data(url)
        .apply {
            val icon = AppIconUtils.getAppIcon(LocalContext.current)
            // If AppIconUtils returns no icon, the packaged R.mipmap.app resource is used instead,
            // so both the loading state and the failure state always have an image.
            if (icon != null){
                placeholder(icon)
                error(icon)
            }else{
                placeholder(R.mipmap.app)
                error(R.mipmap.app)
            }

            // cornerRadius is given in dp and converted to pixels; for example, the default 16
            // becomes ScreenUtil.dp2px(16). A value of zero or less skips the rounding
            // transformation.
            if (cornerRadius > 0) {
                transformations(RoundedCornersTransformation(ScreenUtil.dp2px(cornerRadius)))
            }
        }
        .build()

    Image(
        painter = rememberAsyncImagePainter(request),
        contentDescription = contentDescription,
        modifier = modifier,
        contentScale = ContentScale.Fit
    )
}
