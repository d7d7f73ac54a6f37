/*
 * Persists the app's local state in one private SharedPreferences file: watched cities with
 * per-city alert settings, seismometer settings, the last synced quake lists, checked
 * emergency-kit items and a capped history of exports. Complex values are kept as JSON strings,
 * written with org.json and parsed back with fallbacks, so a missing or unreadable entry yields a
 * default instead of an exception. Every city mutator follows load, modify, then
 * saveWatchedCities, which enforces exactly one primary city and returns the list as stored.
 * Writes use apply(), so they reach disk asynchronously, while later reads in the process already
 * see the new values.
 */
package com.norbelia.earthquake.predict.data

import android.content.Context
import android.content.SharedPreferences

import com.norbelia.earthquake.predict.model.CachedQuakeBundle
import com.norbelia.earthquake.predict.model.CitySpot
import com.norbelia.earthquake.predict.model.EewBannerInfo
import com.norbelia.earthquake.predict.model.QuakeEvent
import com.norbelia.earthquake.predict.model.QuakeSource
import com.norbelia.earthquake.predict.model.SavedExportRecord

import org.json.JSONArray
import org.json.JSONObject

class QuakeStore(context: Context) {

    companion object {
        /**
         * Every key below lives in this single preferences file, so renaming it orphans all stored
         * data.
         */
        private const val PREFS_NAME = "ag_earthquake_predict_store"
    }

    /**
     * Taken from the application context, so the store does not keep the passed-in context alive.
     */
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun loadWatchedCities(): List<CitySpot> {
        // With nothing stored yet, the watch list is just the preset primary city, and nothing is
        // written until a save.
        val raw = prefs.getString("watched_cities_v1", null) ?: return listOf(PresetCities.primaryCity())
        // Any parse failure, including one entry that is not an object (getJSONObject throws),
        // discards the whole stored list for the preset default.
        return runCatching {
            val arr = JSONArray(raw)
            val out = mutableListOf<CitySpot>()
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                out.add(
                    CitySpot(
                        cityKey = o.optString("cityKey"),
                        nameEn = o.optString("nameEn"),
                        provinceEn = o.optString("provinceEn"),
                        latitude = o.optDouble("latitude", 30.5728),
                        longitude = o.optDouble("longitude", 104.0668),
                        isPrimary = o.optBoolean("isPrimary", i == 0),
                        alertMinMag = o.optDouble("alertMinMag", 3.5),
                        alertRadiusKm = o.optInt("alertRadiusKm", 500),
                    )
                )
            }
            // Missing isPrimary flags default to true only for index 0, and markPrimaryCity then
            // reduces any number of flags to exactly one.
            if (out.isEmpty()) listOf(PresetCities.primaryCity()) else markPrimaryCity(out)
        }.getOrDefault(listOf(PresetCities.primaryCity()))
    }

    /**
     * Normalizes before writing, so an empty list stores the preset city, and callers should use
     * the returned list rather than their input.
     */
    fun saveWatchedCities(cities: List<CitySpot>): List<CitySpot> {
        val normalized = if (cities.isEmpty()) {
            listOf(PresetCities.primaryCity())
        } else {
            markPrimaryCity(cities)
        }
        val arr = JSONArray()
        normalized.forEach { city ->
            arr.put(
                JSONObject().apply {
                    put("cityKey", city.cityKey)
                    put("nameEn", city.nameEn)
                    put("provinceEn", city.provinceEn)
                    put("latitude", city.latitude)
                    put("longitude", city.longitude)
                    put("isPrimary", city.isPrimary)
                    put("alertMinMag", city.alertMinMag)
                    put("alertRadiusKm", city.alertRadiusKm)
                }
            )
        }
        // Replaces the whole stored array, so the saved list is always exactly the normalized one.
        prefs.edit().putString("watched_cities_v1", arr.toString()).apply()
        return normalized
    }

    fun addWatchedCity(city: CitySpot): List<CitySpot> {
        val current = loadWatchedCities().toMutableList()
        // A duplicate cityKey returns the current list without writing anything.
        if (current.any { it.cityKey == city.cityKey }) return current
        // Forced to non-primary so adding a city never takes over the existing primary.
        current.add(city.copy(isPrimary = false))
        return saveWatchedCities(current)
    }

    fun removeWatchedCity(cityKey: String): List<CitySpot> {
        val current = loadWatchedCities().toMutableList()
        // The last remaining city cannot be removed, so the list is never emptied this way.
        if (current.size <= 1) return current
        // If the removed city was primary, saveWatchedCities promotes the first remaining one:
        // removing A from [A*, B, C] stores [B*, C]; an unknown key saves the list unchanged.
        current.removeAll { it.cityKey == cityKey }
        return saveWatchedCities(current)
    }

    fun setPrimaryCityByKey(cityKey: String): List<CitySpot> {
        // An unknown key clears every flag, and markPrimaryCity then makes the first city primary.
        val current = loadWatchedCities().map { it.copy(isPrimary = it.cityKey == cityKey) }
        return saveWatchedCities(current)
    }

    fun setPrimaryCity(newCity: CitySpot): List<CitySpot> {
        val current = loadWatchedCities().toMutableList()
        // An already watched city just becomes primary, keeping its own alert settings.
        if (current.any { it.cityKey == newCity.cityKey }) {
            return setPrimaryCityByKey(newCity.cityKey)
        }
        // An unwatched city replaces the current primary in its slot instead of being appended, so
        // the list length stays the same.
        val primaryIndex = current.indexOfFirst { it.isPrimary }.takeIf { it >= 0 } ?: 0
        val oldPrimary = current[primaryIndex]
        // The new primary keeps the replaced city's alert settings: if the old primary had 4.0 and
        // 800 km, the new city gets 4.0 and 800 km whatever it carried.
        current[primaryIndex] = newCity.copy(
            isPrimary = true,
            alertMinMag = oldPrimary.alertMinMag,
            alertRadiusKm = oldPrimary.alertRadiusKm,
        )
        return saveWatchedCities(current)
    }

    fun updateCityAlert(cityKey: String, minMag: Double, radiusKm: Int): List<CitySpot> {
        // Inputs are clamped, not rejected: minMag 1.5 becomes 2.0 and radius 2000 becomes 1500.
        val safeMinMag = minMag.coerceIn(2.0, 7.0)
        val safeRadius = radiusKm.coerceIn(100, 1500)
        // An unknown cityKey changes nothing, but the list is still rewritten.
        val next = loadWatchedCities().map {
            if (it.cityKey == cityKey) {
                it.copy(alertMinMag = safeMinMag, alertRadiusKm = safeRadius)
            } else {
                it
            }
        }
        return saveWatchedCities(next)
    }

    fun getSeismoThresholdGal(): Double {
        // Stored as a Float and clamped on read too, so a value written outside 5 to 100 still
        // comes back in range; with nothing stored it yields 20.0.
        return prefs.getFloat("seismo_threshold_gal_v1", 20f).toDouble().coerceIn(5.0, 100.0)
    }

    fun isSeismoSoundEnabled(): Boolean {
        return prefs.getBoolean("seismo_sound_v1", true)
    }

    fun saveSeismoSettings(thresholdGal: Double, soundEnabled: Boolean) {
        prefs.edit()
            .putFloat("seismo_threshold_gal_v1", thresholdGal.coerceIn(5.0, 100.0).toFloat())
            .putBoolean("seismo_sound_v1", soundEnabled)
            .apply()
    }

    fun loadQuakeCache(): CachedQuakeBundle {
        val raw = prefs.getString("quake_cache_v1", null)
            ?: return CachedQuakeBundle()
        // Corrupt JSON also falls back to an empty bundle, while a missing array inside valid JSON
        // yields only that list empty.
        return runCatching {
            val o = JSONObject(raw)
            CachedQuakeBundle(
                cencList = parseQuakeEvents(o.optJSONArray("cenc")),
                usgsList = parseQuakeEvents(o.optJSONArray("usgs")),
                eewList = parseEewList(o.optJSONArray("eew")),
                syncedAtText = o.optString("syncedAtText", ""),
            )
        }.getOrDefault(CachedQuakeBundle())
    }

    fun saveQuakeCache(bundle: CachedQuakeBundle) {
        // The three lists and the sync text are written together as one object, so each save
        // replaces the whole previous cache.
        val o = JSONObject().apply {
            put("cenc", quakeEventsToJson(bundle.cencList))
            put("usgs", quakeEventsToJson(bundle.usgsList))
            put("eew", eewToJson(bundle.eewList))
            put("syncedAtText", bundle.syncedAtText)
        }
        prefs.edit().putString("quake_cache_v1", o.toString()).apply()
    }

    fun getCheckedEmergencyKeys(): Set<String> {
        // The result is copied into a new Set, and a missing key gives an empty set.
        return prefs.getStringSet("emergency_kit_checked_v1", emptySet())?.toSet().orEmpty()
    }

    fun setEmergencyKitChecked(keys: Set<String>) {
        // The given set replaces the stored one entirely rather than being merged.
        prefs.edit().putStringSet("emergency_kit_checked_v1", keys).apply()
    }

    fun saveExportRecord(record: SavedExportRecord): List<SavedExportRecord> {
        // Any earlier record with the same id is dropped first, so re-saving moves it to the front
        // instead of duplicating it.
        val current = loadSavedExports().filterNot { it.id == record.id }
        // Newest first and capped at 25: with 25 stored, adding a new record drops the oldest.
        val next = (listOf(record) + current).take(25)
        val arr = JSONArray()
        next.forEach { item ->
            arr.put(
                JSONObject().apply {
                    put("id", item.id)
                    put("title", item.title)
                    put("fileName", item.fileName)
                    put("mimeType", item.mimeType)
                    put("displayLocation", item.displayLocation)
                    put("localSharePath", item.localSharePath)
                    put("byteSize", item.byteSize)
                    put("createdAtText", item.createdAtText)
                }
            )
        }
        prefs.edit().putString("saved_exports_v1", arr.toString()).apply()
        // Returns the trimmed list exactly as written.
        return next
    }

    fun loadSavedExports(): List<SavedExportRecord> {
        // No stored history gives an empty list, and any parse failure below also discards the
        // whole list.
        val raw = prefs.getString("saved_exports_v1", null) ?: return emptyList()
        return runCatching {
            val arr = JSONArray(raw)
            val out = mutableListOf<SavedExportRecord>()
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                out.add(
                    SavedExportRecord(
                        id = o.optString("id"),
                        title = o.optString("title"),
                        fileName = o.optString("fileName"),
                        mimeType = o.optString("mimeType", "text/plain"),
                        displayLocation = o.optString("displayLocation"),
                        localSharePath = o.optString("localSharePath"),
                        byteSize = o.optLong("byteSize", 0L),
                        createdAtText = o.optString("createdAtText"),
                    )
                )
            }
            out
        }.getOrDefault(emptyList())
    }

    private fun quakeEventsToJson(list: List<QuakeEvent>): JSONArray {
        val arr = JSONArray()
        list.forEach { q ->
            arr.put(
                JSONObject().apply {
                    put("id", q.id)
                    put("eventId", q.eventId)
                    // The source is stored by its code and rebuilt with QuakeSource.fromCode when
                    // the cache is read back.
                    put("source", q.source.code)
                    put("location", q.location)
                    put("magnitude", q.magnitude)
                    put("depthKm", q.depthKm)
                    put("latitude", q.latitude)
                    put("longitude", q.longitude)
                    put("timeText", q.timeText)
                    put("reportTime", q.reportTime)
                    put("timestampMs", q.timestampMs)
                    put("maxIntensity", q.maxIntensity)
                    put("isReviewed", q.isReviewed)
                }
            )
        }
        return arr
    }

    private fun parseQuakeEvents(arr: JSONArray?): List<QuakeEvent> {
        if (arr == null) return emptyList()
        val out = mutableListOf<QuakeEvent>()
        for (i in 0 until arr.length()) {
            // Entries that are not JSON objects are skipped individually, unlike the city and
            // export lists, where one bad entry drops everything.
            val o = arr.optJSONObject(i) ?: continue
            out.add(
                QuakeEvent(
                    id = o.optString("id"),
                    eventId = o.optString("eventId"),
                    source = QuakeSource.fromCode(o.optString("source")),
                    location = o.optString("location"),
                    magnitude = o.optDouble("magnitude", 0.0),
                    depthKm = o.optDouble("depthKm", 10.0),
                    latitude = o.optDouble("latitude", 0.0),
                    longitude = o.optDouble("longitude", 0.0),
                    timeText = o.optString("timeText"),
                    reportTime = o.optString("reportTime"),
                    timestampMs = o.optLong("timestampMs", 0L),
                    maxIntensity = o.optDouble("maxIntensity", 1.0),
                    isReviewed = o.optBoolean("isReviewed", false),
                )
            )
        }
        return out
    }

    private fun eewToJson(list: List<EewBannerInfo>): JSONArray {
        val arr = JSONArray()
        list.forEach { e ->
            arr.put(
                JSONObject().apply {
                    put("eventId", e.eventId)
                    put("sourceTag", e.sourceTag)
                    put("hypoCenter", e.hypoCenter)
                    put("magnitude", e.magnitude)
                    put("depthKm", e.depthKm)
                    put("maxIntensity", e.maxIntensity)
                    put("latitude", e.latitude)
                    put("longitude", e.longitude)
                    put("originTime", e.originTime)
                    put("reportTime", e.reportTime)
                    // The report number is stored so a cached warning restores the same report
                    // count.
                    put("reportNum", e.reportNum)
                }
            )
        }
        return arr
    }

    private fun parseEewList(arr: JSONArray?): List<EewBannerInfo> {
        if (arr == null) return emptyList()
        val out = mutableListOf<EewBannerInfo>()
        for (i in 0 until arr.length()) {
            // Non-object entries are skipped, so the other warnings still load.
            val o = arr.optJSONObject(i) ?: continue
            out.add(
                EewBannerInfo(
                    eventId = o.optString("eventId"),
                    sourceTag = o.optString("sourceTag"),
                    hypoCenter = o.optString("hypoCenter"),
                    magnitude = o.optDouble("magnitude", 0.0),
                    depthKm = o.optDouble("depthKm", 10.0),
                    maxIntensity = o.optDouble("maxIntensity", 1.0),
                    latitude = o.optDouble("latitude", 0.0),
                    longitude = o.optDouble("longitude", 0.0),
                    originTime = o.optString("originTime"),
                    reportTime = o.optString("reportTime"),
                    reportNum = o.optInt("reportNum", 1),
                )
            )
        }
        return out
    }

    // Keeps exactly one primary city: the first flagged one, or the first entry if none is.
    private fun markPrimaryCity(list: List<CitySpot>): List<CitySpot> {
        val primaryIndex = list.indexOfFirst { it.isPrimary }.takeIf { it >= 0 } ?: 0
        // Flags [false, true, true] become [false, true, false], and [false, false] becomes [true,
        // false].
        return list.mapIndexed { index, city ->
            city.copy(isPrimary = index == primaryIndex)
        }
    }

}
