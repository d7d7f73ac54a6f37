/*
 * Lays out a FreeWeather record as a centered column of text lines, with the last-update line
 * first and always shown. Every later line appears only when the fields it needs are non-empty
 * strings, and its spacer sits inside the same condition, so a missing field leaves no empty gap.
 * Labels come from string resources, and the values are inserted as they arrive, with only a ℃
 * sign added to temperatures. Text styles come from the Material 2 typography scale.
 */
package com.norbelia.total.activity.ui.item

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.norbelia.total.R
import com.norbelia.total.bean.FreeWeather

@Composable
fun WeatherDetails(weather: FreeWeather) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Last Update
        Text(
            text = stringResource(id = R.string.last_update) + ": " + weather.update_time,
            style = MaterialTheme.typography.caption
        )
        // If the city is empty, both the line and its 12dp spacer are skipped, so the temperature
        // follows the update line directly.
        if (weather.city.isNotEmpty()) {
            Spacer(modifier = Modifier.height(12.dp))
            // City Name
            Text(
                text = weather.city,
                style = MaterialTheme.typography.h6
            )
        }
        // The temperature is shown large with ℃ appended to the raw string, so "25" is displayed
        // as "25℃"; no number parsing or unit conversion is done.
        if (weather.tem.isNotEmpty()) {
            Spacer(modifier = Modifier.height(8.dp))
            // Temperature
            Text(
                text = "${weather.tem}℃",
                style = MaterialTheme.typography.h4
            )
        }
        // The weather description sits only 4dp under the temperature, in the small caption style,
        // so it reads as a subtitle of that value.
        if (weather.wea.isNotEmpty()) {
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = weather.wea,
                style = MaterialTheme.typography.caption
            )
        }
        if (weather.air.isNotEmpty()) {
            Spacer(modifier = Modifier.height(16.dp))
            // Air quality
            Text(
                text = stringResource(id = R.string.air) + ": ${weather.air}",
                style = MaterialTheme.typography.body1
            )
        }
        // The wind line needs all three fields; if any one is empty the whole line is dropped
        // rather than shown with gaps, and the values are joined by single spaces.
        if (weather.win.isNotEmpty() && weather.win_speed.isNotEmpty() && weather.win_meter.isNotEmpty()) {
            Spacer(modifier = Modifier.height(8.dp))
            // Wind Speed and Direction
            Text(
                text = stringResource(id = R.string.wind) + ": ${weather.win} ${weather.win_speed} ${weather.win_meter}",
                style = MaterialTheme.typography.body1
            )
        }
        // Night comes before day in the range; with tem_night "18" and tem_day "26" the line ends
        // in "18℃ - 26℃", and it is hidden if either value is empty.
        if (weather.tem_night.isNotEmpty() && weather.tem_day.isNotEmpty()) {
            Spacer(modifier = Modifier.height(8.dp))
            // Temperature range of the day
            Text(
                text = stringResource(id = R.string.temperature_range) + ": ${weather.tem_night}℃ - ${weather.tem_day}℃",
                style = MaterialTheme.typography.body1
            )
        }
        // The pressure value is printed as received, with no unit added by this code.
        if (weather.pressure.isNotEmpty()) {
            Spacer(modifier = Modifier.height(8.dp))
            // Atmospheric Pressure
            Text(
                text = stringResource(id = R.string.pressure) + ": ${weather.pressure}",
                style = MaterialTheme.typography.body1
            )
        }
        // The humidity value is likewise shown unchanged after its label, so any percent sign must
        // already be in the string.
        if (weather.humidity.isNotEmpty()) {
            Spacer(modifier = Modifier.height(8.dp))
            // Humidity
            Text(
                text = stringResource(id = R.string.humidity) + ": ${weather.humidity}",
                style = MaterialTheme.typography.body1
            )
        }
    }
}
