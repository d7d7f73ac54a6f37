/*
 * Supplies the host app's icon as a Drawable, a resource id or a Compose image, falling back to
 * the library's R.mipmap.app whenever the package-manager lookup fails.
 */
package com.norbelia.total.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.norbelia.total.R

object AppIconUtils {

    @Composable
    fun AppIconImage(
        modifier: Modifier = Modifier,
        contentDescription: String? = null,
    ) {
        val context = LocalContext.current
        // Keyed on context, so the lookup runs once per context instead of on every recomposition;
        // a null icon shows R.mipmap.app.
        val appIcon = remember(context) {
            getAppIcon(context)
        }

        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(appIcon ?: R.mipmap.app)
                .crossfade(true)
                .fallback(R.mipmap.app)
                .error(R.mipmap.app)
                .build(),
            contentDescription = contentDescription,
            modifier = modifier,
        )
    }

    /**
     * Returns null only when both the package-manager icon and the drawable from getAppIconResId
     * fail.
     */
    fun getAppIcon(context: Context): Drawable? =
        runCatching { context.packageManager.getApplicationIcon(context.packageName) }.getOrNull()
            ?: runCatching { ContextCompat.getDrawable(context, getAppIconResId(context)) }.getOrNull()

    fun getAppIconResId(context: Context): Int {
        return runCatching {
            val applicationInfo = context.packageManager.getApplicationInfo(context.packageName, 0)
            if (applicationInfo.icon != 0) {
                // Throws when the id does not resolve, which sends the result to the R.mipmap.app
                // default.
                context.resources.getResourceName(applicationInfo.icon)
                applicationInfo.icon
            } else {
                R.mipmap.app
            }
        }.getOrDefault(R.mipmap.app)
    }
}
