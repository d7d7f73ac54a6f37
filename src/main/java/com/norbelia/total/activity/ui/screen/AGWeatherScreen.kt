/*
 * Renders the weather screen from the state held in AGWeatherViewModel. Inside a pull-to-refresh
 * box it shows a notification card, a row of city chips, and either the weather card or a retry
 * placeholder. Which dialog is open is kept in local remembered state, while the view model holds
 * the city list, selection, weather, permission flags and the city-validation busy flag.
 * Pull-to-refresh and the retry button both call fetchWeatherForCurrentSelection. Adding a city
 * goes through AddCityDialog and addCity, and removing a city goes through a confirmation dialog
 * and then removeCity.
 */
package com.norbelia.total.activity.ui.screen

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.norbelia.total.R
import com.norbelia.total.activity.ui.item.WeatherDetails
import com.norbelia.total.activity.ui.weight.AGRefresh
import com.norbelia.total.compose.ext.noneIndicationClickable
import com.norbelia.total.ui.compose.AGBack
import com.norbelia.total.ui.compose.AGSwitchItems
import com.norbelia.total.viewmodel.AGWeatherViewModel

/**
 * The opt-in is required because the pullRefresh, PullRefreshIndicator and
 * rememberPullRefreshState APIs come from the Material (not Material3) package and are marked
 * experimental there.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun AGWeatherScreen(model: AGWeatherViewModel) {
    val context = LocalContext.current
    // A safe cast, so activity is null when the composition's context is not an Activity; in that
    // case confirming the add dialog does nothing, because addCity is only reached through
    // activity?.let.
    val activity = context as? Activity
    val dailyWeather = model.dailyWeather

    // Plain remember, not rememberSaveable, so an open dialog is lost on configuration change;
    // false means the add dialog is not composed at all.
    val showAddDialog = remember { mutableStateOf(false) }
    // Null means no confirmation is shown; a non-null value is the chip key that will be passed to
    // removeCity if the user confirms.
    val removeConfirmCity = remember { mutableStateOf<String?>(null) }

    // The same flag feeds both the pull state and the indicator, so the spinner stays visible
    // until the view model clears isRefreshing, not when the gesture ends.
    val isRefreshing = model.isAllowPositionStatus.value.isRefreshing

    // onRefresh fires only when the user pulls past the threshold; the state object itself never
    // changes refreshing, it just mirrors the value passed in on each recomposition.
    val state = rememberPullRefreshState(
        refreshing = isRefreshing,
        onRefresh = {
            // 下拉刷新：使用统一当前逻辑
            model.fetchWeatherForCurrentSelection()
        }
    )
    // Both values are read once per recomposition of the content lambda and shared by every item
    // below.
    AGBack(titleRes = R.string.weather_location, columnContent = {
        val refreshState = model.isAllowPositionStatus.value
        val weather = dailyWeather.value
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pullRefresh(state)
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
            ) {
                item {
                    // Until notification permission is granted the request card is shown;
                    // afterwards it is replaced by the daily-weather toggle.
                    if (!model.isAgreePermissionNoti.value) {
                        RequestNotiPermissionItem(AGWeatherScreenOpenNotiAction(model))
                    } else {
                        NotiWeatherSettingAbout(model)
                    }
                }

                // Top toolbar to manage cities
                item {
                    // A city chip selects its city; its delete mark records the name so the
                    // removal confirmation dialog opens.
                    WeatherCitySelectorBar(model, onAddClick = { showAddDialog.value = true }, onRemove = { key ->
                        removeConfirmCity.value = key
                    })
                }

                item {
                    // A null weather value covers both the not-yet-loaded case and a failed load;
                    // either way the retry placeholder is shown with the location-refused message.
                    if (weather != null) {
                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                            elevation = CardDefaults.cardElevation()
                        ) {
                            WeatherDetails(weather)
                        }
                    } else {
                        AGRefresh(
                            stringResource(id = R.string.permission_location_refuse),
                            refreshState,
                            onRefresh = {
                                // 重试逻辑：统一当前城市拉取
                                model.fetchWeatherForCurrentSelection()
                            },
                            {
                                emptyColumnContent()
                            }
                        )
                    }
                }
            }

            // Declared after the LazyColumn so it draws on top of the list, pinned to the top
            // centre of the box.
            PullRefreshIndicator(
                refreshing = isRefreshing,
                state = state,
                modifier = Modifier.align(Alignment.TopCenter)
            )
        }

        // Add City dialog with hot cities
        if (showAddDialog.value) {
            // Read here so the dialog recomposes with the spinner and disabled controls while a
            // city is being validated.
            val isBusy = model.isValidatingCity.value
            AddCityDialog(
                isBusy = isBusy,
                onDismiss = {
                    if (!model.isValidatingCity.value) showAddDialog.value = false
                },
                onConfirm = { name ->
                    activity?.let { a ->
                        model.addCity(a, name) { ok ->
                            if (ok) showAddDialog.value = false
                        }
                    }
                }
            )
        }

        // Remove city confirmation
        removeConfirmCity.value?.let { cityName ->
            AlertDialog(
                onDismissRequest = { removeConfirmCity.value = null },
                confirmButton = {
                    Button(onClick = {
                        model.removeCity(cityName)
                        removeConfirmCity.value = null
                    }) { confirmButton() }
                },
                dismissButton = {
                    TextButton(onClick = { removeConfirmCity.value = null }) { cancelButton() }
                },
                title = { addCityText() },
                text = { Text(text = cityName) }
            )
        }
    })
}

@Composable
fun AddCityDialog(
    isBusy: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit
 ) {
    // Kept inside the dialog, so the field starts empty each time the dialog re-enters composition
    // after being closed.
    val input = remember { mutableStateOf("") }
    val hotCitiesString = stringResource(id = R.string.weather_hot_cities_list)
    // For example, "A, B ,,C" becomes ["A", "B", "C"]: each piece is trimmed and the blanks are
    // dropped. It is keyed on the resource string so a locale change recomputes it.
    val hotCities = remember(hotCitiesString) { hotCitiesString.split(",").map { it.trim() }.filter { name -> name.isNotEmpty() } }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = { onConfirm(input.value) }, enabled = !isBusy && input.value.isNotBlank()) {
                // While busy the label is swapped for a small spinner plus a validating text, so
                // the button width changes instead of the dialog.
                if (isBusy) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 2.dp
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(text = stringResource(id = R.string.weather_validating))
                } else {
                    Text(text = stringResource(id = R.string.weather_confirm))
                }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !isBusy) { cancelSecondaryButton() }
        },
        title = { addCityText() },
        text = {
            Column(
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    text = stringResource(id = R.string.weather_non_vip_limit_tip),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
                Spacer(Modifier.height(12.dp))
                // Editing is blocked during validation so the submitted name cannot drift from the
                // visible text.
                OutlinedTextField(
                    value = input.value,
                    onValueChange = { input.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isBusy,
                    placeholder = { inputCityHint() },
                    singleLine = true
                )
                Spacer(Modifier.height(12.dp))
                Text(
                    text = stringResource(id = R.string.weather_hot_cities),
                    color = MaterialTheme.colorScheme.secondary,
                    style = MaterialTheme.typography.titleSmall
                )
                Spacer(Modifier.height(8.dp))
                LazyRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // While busy each item composes nothing, so the hot-city row appears empty
                    // rather than showing disabled buttons.
                    items(hotCities) { name ->
                        if (!isBusy) {
                            TextButton(onClick = { input.value = name }) {
                                Text(name)
                            }
                        }
                    }
                }
            }
        }
    )
}

@Composable
private fun RequestNotiPermissionItem(onClick: () -> Unit) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 4.dp),
        elevation = CardDefaults.cardElevation()
    ) {
        // The whole row and the trailing button both invoke the same onClick, so either tap starts
        // the permission request.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .noneIndicationClickable(onClick = {
                    onClick()
                })
                .background(color = MaterialTheme.colorScheme.surface)
                .padding(horizontal = 8.dp, vertical = 4.dp)
                ,
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(text = stringResource(id = R.string.notification_by_weather))
            TextButton(onClick = onClick) { openButton() }
        }
    }
}


@Composable
fun NotiWeatherSettingAbout(model: AGWeatherViewModel) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 4.dp),
        elevation = CardDefaults.cardElevation()
    ) {
        // The switch shows isOpenNotificationWeather and forwards each toggle to onCheckedChange;
        // the visible state changes only when the view model updates that value.
        AGSwitchItems(
            R.string.open_deaily_weather,
            model.isOpenNotificationWeather.value,
            {
                model.onCheckedChange(it)
            }
        )
    }
}

@Composable
fun WeatherCitySelectorBar(
    model: AGWeatherViewModel,
    onAddClick: () -> Unit,
    onRemove: (String) -> Unit
) {
    // Each chip's key is CURRENT_LOCATION_KEY for the location entry and the city name otherwise,
    // the form selectedCityKey holds.
    val list = model.cityList.value
    val selected = model.selectedCityKey.value
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        items(list) { item ->
            val key = if (item.isCurrentLocation()) AGWeatherViewModel.CURRENT_LOCATION_KEY else item.name
            val isSelected = key == selected
            Surface(
                modifier = Modifier
                    .clip(RoundedCornerShape(20.dp)),
                shape = RoundedCornerShape(20.dp),
                border = BorderStroke(1.dp, color = if (isSelected) Color.Unspecified else Color.Unspecified),
            ) {
                WeatherCitySelectorBarItem(item, model, key, onRemove, isSelected)
            }
        }
        // The add chip is always appended after the city chips, so it remains reachable even when
        // the city list is empty.
        item {
            Surface(
                modifier = Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .clickable {
                        onAddClick()
                    },
                shape = RoundedCornerShape(20.dp),
                color = MaterialTheme.colorScheme.secondaryContainer,
                contentColor = MaterialTheme.colorScheme.secondary,
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.secondary.copy(alpha = 0.5f))
            ) {
                inputCityHint()
            }
        }
    }
}
