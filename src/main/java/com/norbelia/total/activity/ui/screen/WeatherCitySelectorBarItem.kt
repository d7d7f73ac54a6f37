/*
 * Renders one city entry for a weather city selector bar. Its clickable label selects the city
 * through the view model using itemKey. Entries that are not the current location also get a small
 * ✕ button, which passes the city's name to onDeleteCityClick. The current-location entry instead
 * shows a pin marker and a formatted or fallback name, and it has no delete button. isSelected
 * changes only the label's font weight and the ✕ color.
 */
package com.norbelia.total.activity.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.norbelia.total.R
import com.norbelia.total.bean.WeatherCityItem
import com.norbelia.total.viewmodel.AGWeatherViewModel

@Composable
fun WeatherCitySelectorBarItem(
    item: WeatherCityItem,
    model: AGWeatherViewModel,
    itemKey: String,
    onDeleteCityClick: (String) -> Unit,
    isSelected: Boolean,
) {

    // 整体容器
    Row(
        modifier = Modifier
            .padding(
                start = 12.dp,
                top = 6.dp,
                end = if (item.isCurrentLocation()) 12.dp else 6.dp,
                bottom = 6.dp
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // 可点击区域（城市文本 / 定位图标）
        Row(
            modifier = Modifier.clickable {
                // Selection goes by itemKey, not by name, so the caller must pass the key that
                // identifies this item.
                model.selectCityByKey(itemKey)
            },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            if (item.isCurrentLocation()) {
                Text(
                    text = "📍",
                    style = MaterialTheme.typography.bodyLarge
                )
                // 定位城市名称，名称为空时使用默认文案
                Text(
                    text = if (item.name.isNotEmpty()) {
                        // A non-empty name is inserted into a format string. An empty name falls
                        // back to a fixed label, so the chip never shows blank text.
                        stringResource(R.string.weather_location_city_format, item.name)
                    } else {
                        stringResource(R.string.weather_current_location)
                    },
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                    style = MaterialTheme.typography.bodyLarge
                )
            } else {
                Text(
                    text = item.name,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        }

        // 删除按钮（非定位符号）
        if (!item.isCurrentLocation()) {
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .clip(CircleShape)
                    .clickable {
                        // Deletion passes item.name, not itemKey, so callers identify the city to
                        // remove by its name.
                        onDeleteCityClick(item.name)
                    },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "✕",
                    color = if (isSelected)
                        MaterialTheme.colorScheme.onPrimary
                    else
                        MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelLarge
                )
            }
        }
    }
}
