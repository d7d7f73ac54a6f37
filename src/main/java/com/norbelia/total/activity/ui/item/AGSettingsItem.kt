/*
 * Draws one settings entry from an AGAboutBean as a rounded Material 3 card. The card holds an
 * icon in a tinted square, the title with an optional one-line subtitle, and a trailing chevron.
 * AGSettingsItem builds the outer modifier and click handling. settingsItemContent is an extension
 * on ColumnScope so it can sit inside the Card's content slot; it lays out the row and picks an
 * icon tint from the icon id and the theme brightness.
 */
package com.norbelia.total.activity.ui.item

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.norbelia.total.R
import com.norbelia.total.bean.AGAboutBean

@Composable
fun AGSettingsItem(bean: AGAboutBean, modifier: Modifier = Modifier) {

    // Order matters here. Alpha dims the whole item by bean.alpha, and padding placed before clip
    // acts as an outer margin. Clip comes before the clickable added below, so the ripple stays
    // inside the 16dp rounded corners and the margin is not tappable.
    val baseModifier = modifier
        .alpha(bean.alpha)
        .fillMaxWidth()
        .padding(horizontal = 16.dp, vertical = 6.dp)
        .clip(RoundedCornerShape(16.dp))

    // Clicks anywhere on the card call bean.onClick.
    val textModifier = baseModifier.clickable { bean.onClick() }

    Card(
        modifier = textModifier,
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface,
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 1.dp,
            pressedElevation = 3.dp,
        ),
    ) {
        settingsItemContent(bean)
    }
}

@Composable
fun ColumnScope.settingsItemContent(bean: AGAboutBean) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Brightness is read from the Material 2 theme colors, while every color below comes from
        // the Material 3 color scheme.
        val isLight = androidx.compose.material.MaterialTheme.colors.isLight

        // Two icons are always tinted with the primary color. The listed mipmap and drawable icons
        // get an 85% onSurface tint only in a dark theme. Every other icon keeps its own colors.
        val colorFilter = when {
            bean.iconId == R.drawable.ic_scan_white ||
                    bean.iconId == R.drawable.ic_real_name_verified ->
                ColorFilter.tint(MaterialTheme.colorScheme.primary)

            bean.iconId == R.mipmap.share_dark ||
                    bean.iconId == R.mipmap.change_email ||
                    bean.iconId == R.mipmap.forget ||
                    bean.iconId == R.mipmap.change_phone ||
                    bean.iconId == R.mipmap.setting_1 ||
                    bean.iconId == R.drawable.youth_mode ->
                if (!isLight) {
                    ColorFilter.tint(
                        MaterialTheme.colorScheme.onSurface.copy(alpha = 0.85f)
                    )
                } else null

            else -> null
        }

        // A 40dp square with an 8% primary background frames the 24dp icon, leaving 8dp on each
        // side.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.08f)),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                painter = painterResource(id = bean.iconId),
                contentDescription = bean.text,
                modifier = Modifier.size(24.dp),
                colorFilter = colorFilter,
            )
        }

        // weight(1f) makes the text column take all width left after the icon and chevron, which
        // pushes the chevron to the row's end.
        Column(
            modifier = Modifier
                .padding(start = 14.dp)
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = bean.text,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.titleMedium,
            )
            // The subtitle and its 2dp gap are added only for non-empty subText, and long text is
            // cut to one line with an ellipsis.
            if (bean.subText.isNotEmpty()) {
                Spacer(modifier = Modifier.size(2.dp))
                Text(
                    text = bean.subText,
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.75f),
                    style = MaterialTheme.typography.bodySmall,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }

        // The chevron repeats bean.text as its content description.
        Icon(
            imageVector = Icons.Filled.ChevronRight,
            contentDescription = bean.text,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
        )
    }
}
