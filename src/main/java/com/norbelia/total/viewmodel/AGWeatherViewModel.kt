/*
 * Drives a weather screen through Compose state. It resolves the device's city from the last known
 * location and a geocoder, fetches daily weather through the repository, and manages user-added
 * cities saved in MMKV as a JSON array. initViewModel must run first, because it sets mContext,
 * which the permission, toast, location and notification code all read. Requests start in
 * requestLocationAndFetch, selectCityByKey or fetchWeatherForCurrentSelection and end in
 * fetchWeather. Its success handler caches each result per key but writes dailyWeather only when
 * the response belongs to the selected city. updateCityList rebuilds cityList whenever the located
 * name or the custom list changes.
 */
package com.norbelia.total.viewmodel

import android.app.Activity
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock

import androidx.compose.runtime.mutableStateOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope

import com.norbelia.total.AnGuo
import com.norbelia.total.R
import com.norbelia.total.bean.FreeWeather
import com.norbelia.total.bean.RefreshState
import com.norbelia.total.bean.WeatherCityItem
import com.norbelia.total.repository.AGWeatherRepository
import com.norbelia.total.utils.AGVipUtils
import com.norbelia.total.utils.LL
import com.norbelia.total.viewmodel.base.BaseNetViewModel
import com.norbelia.total.xxpermission.XXPermissionDescription
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.toast.Toaster
import com.tencent.mmkv.MMKV

import java.util.Locale
import java.util.Objects

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray

/**
 * Every network call here goes through the inherited launchNetRequest, which takes separate
 * request, onSuccess and onError lambdas.
 */
@HiltViewModel
class AGWeatherViewModel @Inject constructor(val mRepository: AGWeatherRepository) : BaseNetViewModel() {

    companion object {
        private const val TAG = "AGWeatherViewModel"
        // Within this window the last resolved location is reused instead of querying again
        private const val LOCATION_COOLDOWN_MS = 60 * 1000L
        @Volatile private var cachedLat: Double? = null
        @Volatile private var cachedLng: Double? = null
        /**
         * This holds the elapsedRealtime of the last location query. A value of 0 means no query
         * has run yet, and requestLocationOnce treats that as outside the cooldown.
         */
        @Volatile private var lastLocationRequestElapsedMs: Long = 0L

        /** Key used to identify the GPS-auto-located city in city list */
        const val CURRENT_LOCATION_KEY = "CURRENT_LOCATION"
    }

    /**
     * initViewModel sets this, and any method that reads it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context

    /**
     * This is what the screen shows. It is written only for the selected city, either from the
     * cache when a city is selected or from a fetch result that matches the selection.
     */
    val dailyWeather = mutableStateOf<FreeWeather?>(null)
    val isAllowPositionStatus = mutableStateOf(RefreshState())
    val isAgreePermissionNoti = mutableStateOf(false)
    /**
     * The value is read from MMKV once, at construction, with true as the default; onCheckedChange
     * keeps the stored flag and this state in step.
     */
    val isOpenNotificationWeather = mutableStateOf(MMKV.defaultMMKV().decodeBool("WEATHER_OPEN_NOTIFICATION", true))

    // ── Multi-city support ──────────────────────────────────────────────────────
    /** The GPS-detected city name, null if not yet determined */
    val currentLocationCityName = mutableStateOf<String?>(null)
    /** User-added city names */
    val customCities = mutableStateOf<List<String>>(emptyList())
    /** Ordered list shown in the city selector; the current-location entry is always first */
    val cityList = mutableStateOf<List<WeatherCityItem>>(listOf(WeatherCityItem(isCurrentLocation = true)))
    /** Currently selected city key; defaults to GPS location */
    val selectedCityKey = mutableStateOf(CURRENT_LOCATION_KEY)
    /** Per-key weather cache so switching cities is instant */
    val weatherCache = mutableMapOf<String, FreeWeather>()
    /** True while validating a city name via the weather API */
    val isValidatingCity = mutableStateOf(false)

    /**
     * Fetches one city's weather and caches it under the city name, or under CURRENT_LOCATION_KEY
     * when city is null. When isSilent is true, the loading state and the error toast are skipped;
     * callers set it when cached data is already on screen.
     */
    fun fetchWeather(city: String?, isSilent: Boolean = false) {
        if (!isSilent) isAllowPositionStatus.value = RefreshState(loading = true, success = false)
        val weatherKey = city ?: CURRENT_LOCATION_KEY
        launchNetRequest(
            request = { mRepository.getDailyWeather(city) },
            onSuccess = { response ->
                val data = response.data
                isAllowPositionStatus.value = RefreshState(loading = false, success = true)
                // Cache the result
                weatherCache[weatherKey] = data
                // Update visible weather if this is the selected city
                val selected = selectedCityKey.value
                val shouldUpdateDisplay = when {
                    // Example: the location tab is selected and currentLocationCityName is "A". A
                    // response for "A" or for null updates the screen, but a late response for
                    // custom city "B" is only cached.
                    selected == CURRENT_LOCATION_KEY && (city == null || city == currentLocationCityName.value) -> true
                    selected == city -> true
                    else -> false
                }
                if (shouldUpdateDisplay) {
                    dailyWeather.value = data
                }
                // If GPS location not yet set, set it from the location request's result
                if (city == null && selected == CURRENT_LOCATION_KEY &&
                    (currentLocationCityName.value.isNullOrEmpty()) &&
                    data.city.isNotEmpty()) {
                    // When no name is known yet, the city the API reports becomes the location
                    // name, which lets the selector label its first entry.
                    currentLocationCityName.value = sanitizeCityName(data.city)
                    updateCityList()
                }
            },
            onError = { _, msg ->
                isAllowPositionStatus.value = RefreshState(loading = false, success = false)
                if (!isSilent) {
                    // The status is reset to not-successful even on silent refreshes, but only
                    // non-silent ones show a message. A blank server message falls back to the
                    // not-found string.
                    Toaster.k(if (msg.isNotEmpty()) msg else mContext.getString(R.string.weather_city_not_found))
                }
            }
        )
    }

    /**
     * This lookup bypasses the cache and the selection state entirely and passes results straight
     * to the caller's callbacks.
     */
    fun getDailyWeatherByPosition(
        latitude: String,
        longitude: String,
        onSuccess: (FreeWeather) -> Unit,
        onError: (String) -> Unit,
    ) {
        launchNetRequest(
            request = { mRepository.getDailyWeatherByPosition(latitude, longitude) },
            onSuccess = { onSuccess(it.data) },
            onError = { _, msg -> onError(msg) }
        )
    }

    /**
     * Requests the permission described with the weather_location string. The callback's second
     * argument is the denied list, and an empty list means everything was granted. On denial the
     * status is marked failed, but the selected city is still loaded.
     */
    fun initPermission() {
        XXPermissions.m(mContext)
            .j(PermissionLists.b())
            .a(
                XXPermissionDescription(
                    Objects.requireNonNull(mContext.getString(R.string.weather_location)),
                    Objects.requireNonNull(mContext.getString(R.string.weather_location)),
                )
            )
            .k { _, denied ->
                if (denied.isEmpty()) {
                    requestLocationAndFetch()
                } else {
                    isAllowPositionStatus.value = RefreshState(loading = false, success = false)
                    Toaster.i(R.string.permission_location_refuse)
                    // Still fetch weather for the selected city
                    fetchWeatherForCurrentSelection()
                }
            }
    }

    /**
     * Call this before any other method. It stores the context, reads the current notification
     * permission state, loads the saved custom cities and builds the selector list.
     */
    fun initViewModel(context: Context) {
        mContext = context
        isAgreePermissionNoti.value = XXPermissions.i(context, PermissionLists.j())
        customCities.value = loadCustomCities()
        updateCityList()
    }

    /**
     * The flag is stored under the same key the constructor reads, and only then does the code ask
     * AnGuo to set up the periodic weather work again.
     */
    fun onCheckedChange(value: Boolean) {
        MMKV.defaultMMKV().encode("WEATHER_OPEN_NOTIFICATION", value)
        isOpenNotificationWeather.value = value
        AnGuo.setupPeriodicWeatherWork(mContext)
    }

    /**
     * Requests the permission described with the notification strings. isAgreePermissionNoti
     * becomes true only when nothing was denied.
     */
    fun openNoti() {
        XXPermissions.m(mContext)
            .j(PermissionLists.j())
            .a(
                XXPermissionDescription(
                    Objects.requireNonNull(mContext.getString(R.string.notification_title)),
                    Objects.requireNonNull(mContext.getString(R.string.notification_channel_description)),
                )
            )
            .k { _, denied -> isAgreePermissionNoti.value = denied.isEmpty() }
    }

    // ── Multi-city public API ───────────────────────────────────────────────────

    /**
     * Validate [rawCityName] via the weather API, then add it to the saved list.
     * If the city already exists or the name is invalid, a hint is shown to the user.
     * [onDone]: called with true when the city was added, false otherwise.
     */
    fun addCity(activity: Activity, rawCityName: String, onDone: (Boolean) -> Unit = {}) {
        // The checks run in a fixed order: an empty name, then a duplicate of the location city or
        // of a saved city (ignoring case), then the VIP cap. Only a name that passes all three
        // goes to the API for validation.
        val cleanName = sanitizeCityName(rawCityName)
        if (cleanName.isEmpty()) {
            Toaster.i(R.string.weather_city_name_empty)
            onDone(false)
            return
        }
        // Already exists (case-insensitive)?
        if (cleanName.equals(currentLocationCityName.value, ignoreCase = true) ||
            customCities.value.any { it.equals(cleanName, ignoreCase = true) }) {
            Toaster.i(R.string.weather_city_already_exists)
            onDone(false)
            return
        }
        // Check VIP limit
        val vip = AGVipUtils.isVip()
        // The cap counts only custom cities, not the location entry. Example: a non-VIP user with
        // 2 saved cities gets 2 >= 2 and hits the cap, while a VIP with 9 saved cities can still
        // add a tenth.
        val maxCities = if (vip) 10 else 2
        if (customCities.value.size >= maxCities) {
            if (vip) {
                // VIP already at 10-city cap, cannot add more
                Toaster.i(R.string.weather_vip_limit_reached)
                onDone(false)
                return
            } else {
                // Non-VIP at 2-city cap — offer VIP if we have a FragmentActivity
                if (activity is FragmentActivity) {
                    // onDone is left to validateAndDoAddCity inside this block, so on this path it
                    // is called only if vipFunction runs the block.
                    AGVipUtils.vipFunction(activity, costIntegralSubject = activity.getString(R.string.weather_vip_add_city_subject)) {
                        validateAndDoAddCity(cleanName, onDone)
                    }
                } else {
                    Toaster.i(R.string.weather_non_vip_limit_tip)
                    onDone(false)
                }
                return
            }
        }
        validateAndDoAddCity(cleanName, onDone)
    }

    /**
     * Remove a user-added city. If it was selected, switch to GPS location.
     */
    fun removeCity(cityName: String) {
        // Removal needs an exact-case match, unlike the duplicate check in addCity. A name that is
        // not in the list changes nothing and shows no toast.
        val list = customCities.value.toMutableList()
        if (list.remove(cityName)) {
            customCities.value = list
            saveCustomCities(list)
            // The cache entry uses the same name as its key, so it is dropped together with the
            // city.
            weatherCache.remove(cityName)
            updateCityList()
            // If removed city was selected, switch to auto location
            if (selectedCityKey.value == cityName) {
                selectedCityKey.value = CURRENT_LOCATION_KEY
                fetchWeatherForCurrentSelection()
            }
            Toaster.i(R.string.weather_city_delete_success)
        }
    }

    /**
     * Switch to a city by key. Uses cached data if available; otherwise fetches.
     */
    fun selectCityByKey(key: String) {
        // The key is set before fetching so that fetchWeather's success handler sees the new
        // selection and updates the display.
        selectedCityKey.value = key
        // Serve from cache immediately if available, then refresh in background
        val cached = weatherCache[key]
        if (cached != null) {
            dailyWeather.value = cached
        }
        when {
            // When cached data is already shown, the refresh runs silently. The location key
            // fetches by the known name, or by null when none is resolved yet, and fetchWeather
            // then fills in the name from the response.
            key == CURRENT_LOCATION_KEY -> fetchWeather(currentLocationCityName.value, isSilent = cached != null)
            else -> fetchWeather(key, isSilent = cached != null)
        }
    }

    /**
     * Re-fetch data for the currently selected city (respects selectedCityKey).
     */
    fun fetchWeatherForCurrentSelection() {
        when (val selected = selectedCityKey.value) {
            CURRENT_LOCATION_KEY -> {
                // Unlike selectCityByKey, an unknown location name starts a location attempt here.
                // If no fix or city comes back, that attempt ends in fetchWeather(null).
                if (currentLocationCityName.value != null) {
                    fetchWeather(currentLocationCityName.value, isSilent = false)
                } else {
                    requestLocationAndFetch()
                }
            }
            else -> fetchWeather(selected, isSilent = false)
        }
    }

    @Suppress("DEPRECATION")
    fun requestLocationAndFetch() {
        // Each branch of this chain fetches only if the location tab is still selected, because
        // the user may switch tabs while the location or geocoder call is pending.
        isAllowPositionStatus.value = RefreshState(loading = true, success = false)
        requestLocationOnce(mContext) { lat, lng ->
            if (lat != null && lng != null) {
                // A failed geocode, or a missing fix, falls back to fetchWeather(null), which
                // leaves the city to be taken from the API response.
                resolveCityFromLocation(mContext, lat, lng) { city ->
                    if (!city.isNullOrEmpty()) {
                        val cleanName = sanitizeCityName(city)
                        currentLocationCityName.value = cleanName
                        updateCityList()
                        // Only fetch if GPS location is the currently selected tab
                        if (selectedCityKey.value == CURRENT_LOCATION_KEY) {
                            fetchWeather(cleanName)
                        }
                    } else {
                        if (selectedCityKey.value == CURRENT_LOCATION_KEY) {
                            fetchWeather(null)
                        }
                    }
                }
            } else {
                if (selectedCityKey.value == CURRENT_LOCATION_KEY) {
                    fetchWeather(null)
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun requestLocationOnce(context: Context, callback: (Double?, Double?) -> Unit) {
        // elapsedRealtime keeps counting through device sleep and ignores wall-clock changes.
        // Example: a request at 100000 ms and another at 130000 ms are 30000 < 60000 apart, so the
        // second returns cachedLat and cachedLng without touching LocationManager. Those values
        // may be null if the earlier attempt found no fix.
        val now = SystemClock.elapsedRealtime()
        val lastTs = lastLocationRequestElapsedMs
        if (lastTs > 0 && (now - lastTs) < LOCATION_COOLDOWN_MS) {
            callback(cachedLat, cachedLng)
            return
        }
        // The timestamp is recorded before the lookup, so even a failed attempt starts the
        // cooldown.
        lastLocationRequestElapsedMs = now

        @Suppress("DEPRECATION")
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        val provider = locationManager ?: run {
            callback(null, null)
            return
        }

        val bestProvider = try {
            // The network provider is preferred over GPS when both are enabled. Only a stored
            // last-known fix is read and no fresh update is requested, so a device with no stored
            // fix yields nulls.
            when {
                provider.isProviderEnabled(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
                provider.isProviderEnabled(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
                else -> null
            }
        } catch (e: Exception) {
            LL.e(TAG, "getLastKnownLocation error: ${e.message}")
            null
        }

        // getLastKnownLocation throws SecurityException when the location permission is missing,
        // and this catch turns that into a null fix.
        val lastKnown = try {
            if (bestProvider != null) provider.getLastKnownLocation(bestProvider) else null
        } catch (e: Exception) {
            LL.e(TAG, "getLastKnownLocation error: ${e.message}")
            null
        }

        if (lastKnown != null) {
            val lat = lastKnown.latitude
            val lng = lastKnown.longitude
            // Only a successful fix updates the shared coordinates, so a failed attempt leaves the
            // previous values in place.
            cachedLat = lat
            cachedLng = lng
            callback(lat, lng)
        } else {
            callback(null, null)
        }
    }

    /**
     * Geocoding runs on the IO dispatcher because getFromLocation blocks before API 33. On API 33+
     * the listener form is used and deliverLocality posts the result, so both branches invoke the
     * callback on the main thread.
     */
    private fun resolveCityFromLocation(context: Context, lat: Double, lng: Double, callback: (String?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val geocoder = Geocoder(context, Locale.getDefault())
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    geocoder.getFromLocation(lat, lng, 1, object : Geocoder.GeocodeListener {
                        override fun onGeocode(addresses: MutableList<Address>) = deliverLocality(callback, addresses)

                        // A failed lookup reports null, as the pre-33 catch below does.
                        override fun onError(errorMessage: String?) = deliverLocality(callback, emptyList())
                    })
                } else {
                    @Suppress("DEPRECATION")
                    val addresses = geocoder.getFromLocation(lat, lng, 1)
                    val locality = addresses?.firstOrNull()?.let {
                        // The first address's locality is preferred, then the sub-admin area, then
                        // the admin area, so a point without a locality still gets a region name.
                        it.locality ?: it.subAdminArea ?: it.adminArea
                    }
                    withContext(Dispatchers.Main) { callback(locality) }
                }
            } catch (e: Exception) {
                LL.e(TAG, "Geocoder error: ${e.message}")
                // Any geocoder exception reports null, and the caller then fetches without a city.
                withContext(Dispatchers.Main) { callback(null) }
            }
        }
    }

    /**
     * This repeats the pre-33 field fallback. The Handler post moves the callback to the main
     * thread, because the listener is not guaranteed to run there and the callback writes Compose
     * state.
     */
    private fun deliverLocality(callback: (String?) -> Unit, addresses: List<Address>) {
        val locality = addresses.firstOrNull()?.let {
            it.locality ?: it.subAdminArea ?: it.adminArea
        }
        Handler(Looper.getMainLooper()).post { callback(locality) }
    }

    private fun loadCustomCities(): List<String> {
        // The value is read from the same key saveCustomCities writes. A missing key yields "[]",
        // malformed JSON is logged and gives an empty list, and empty entries are skipped.
        val raw = MMKV.defaultMMKV().decodeString("WEATHER_SAVED_CITIES", "[]") ?: "[]"
        val result = mutableListOf<String>()
        try {
            val arr = JSONArray(raw)
            for (i in 0 until arr.length()) {
                val name = arr.optString(i)
                if (name.isNotEmpty()) result.add(name)
            }
        } catch (e: Exception) {
            LL.e(TAG, "loadCustomCities error: ${e.message}")
        }
        return result
    }

    /**
     * The whole list is rewritten each time and keeps its order, which is the order the selector
     * shows.
     */
    private fun saveCustomCities(list: List<String>) {
        val arr = JSONArray()
        list.forEach { arr.put(it) }
        MMKV.defaultMMKV().encode("WEATHER_SAVED_CITIES", arr.toString())
    }

    private fun updateCityList() {
        val list = mutableListOf<WeatherCityItem>()
        // The location entry always comes first and has an empty name until a city is resolved.
        list.add(WeatherCityItem(currentLocationCityName.value ?: "", isCurrentLocation = true))
        customCities.value.forEach { cityName ->
            list.add(WeatherCityItem(cityName, isCurrentLocation = false))
        }
        cityList.value = list
    }

    /** Call the weather API to validate the city name, then add it. */
    private fun validateAndDoAddCity(cleanName: String, onDone: (Boolean) -> Unit) {
        // This flag lets the UI show progress during the request and is cleared on both outcomes.
        // On success the city is appended, saved, cached and selected, with its data shown right
        // away, so no second fetch is needed.
        isValidatingCity.value = true
        launchNetRequest(
            request = { mRepository.getDailyWeather(cleanName) },
            onSuccess = { response ->
                isValidatingCity.value = false
                val data = response.data
                val list = customCities.value.toMutableList()
                list.add(cleanName)
                customCities.value = list
                saveCustomCities(list)
                updateCityList()
                // Cache and show immediately
                weatherCache[cleanName] = data
                selectedCityKey.value = cleanName
                dailyWeather.value = data
                Toaster.i(R.string.weather_city_add_success)
                onDone(true)
            },
            onError = { _, msg ->
                isValidatingCity.value = false
                Toaster.k(if (msg.isNotEmpty()) msg else mContext.getString(R.string.weather_city_not_found))
                onDone(false)
            }
        )
    }

    /** Remove common Chinese administrative suffixes */
    fun sanitizeCityName(raw: String): String {
        // Suffixes are stripped in list order, each at most once, after trimming. Example: if
        // stripping leaves nothing, as for a name that is only a suffix, the trimmed raw input is
        // returned instead.
        var name = raw.trim()
        for (suffix in listOf("特别行政区", "市", "地区", "盟", "自治州")) {
            name = name.removeSuffix(suffix)
        }
        return name.ifEmpty { raw.trim() }
    }
}
