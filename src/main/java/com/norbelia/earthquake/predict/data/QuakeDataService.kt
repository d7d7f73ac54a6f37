/*
 * Fetches earthquake lists from the CENC and USGS feeds and early-warning reports from three EEW
 * feeds, turns their JSON into QuakeEvent and EewBannerInfo values, and merges the results into
 * the cached bundle held by QuakeStore. fetchAllFeeds is the only entry point and runs all five
 * fetches at once. Each fetch goes through fetchBody on the IO dispatcher, using one shared,
 * lazily built OkHttpClient. Any network or parse failure becomes an empty list or null rather
 * than an exception. No request is made until the privacy policy is agreed to.
 */
package com.norbelia.earthquake.predict.data

import com.norbelia.earthquake.predict.model.CachedQuakeBundle
import com.norbelia.earthquake.predict.model.EewBannerInfo
import com.norbelia.earthquake.predict.model.QuakeEvent
import com.norbelia.earthquake.predict.model.QuakeSource
import com.norbelia.earthquake.predict.util.SeismicPhysics
import com.norbelia.total.AGBase
import com.norbelia.total.AnGuo
import com.tencent.mmkv.MMKV

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import kotlin.math.max
import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

object QuakeDataService {

    /**
     * fetchedLive is true only when at least one feed returned data; when it is false, the bundle
     * holds exactly the cached content.
     */
    data class SyncResult(
        val bundle: CachedQuakeBundle,
        val fetchedLive: Boolean,
    )

    /**
     * Built on first network use and shared by every fetch, so all calls reuse one connection
     * pool.
     */
    private val client: OkHttpClient by lazy { createClient() }

    /**
     * callTimeout caps the whole call at 12 seconds, even though the connect and read limits
     * together would allow longer.
     */
    private fun createClient(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .callTimeout(12, TimeUnit.SECONDS)
        .build()

    suspend fun fetchAllFeeds(store: QuakeStore): SyncResult {
        val cached = store.loadQuakeCache()
        // Without consent the stored cache comes back as is and no network call is attempted.
        if (!AnGuo.isAgreePrivacyPolicy()) {
            return SyncResult(cached, fetchedLive = false)
        }
        // The fetchers catch their own errors, so one failing feed never cancels its siblings;
        // coroutineScope simply waits for all five.
        return coroutineScope {
            val cencDeferred = async { fetchCencList() }
            val usgsDeferred = async { fetchUsgsList() }
            // Each EEW fetch yields null on failure or a blank hypocenter; those nulls are dropped
            // after awaiting.
            val eewDeferred = listOf(
                async { fetchOneEew("https://api.wolfx.jp/cenc_eew.json", "CENC-EEW") },
                async { fetchOneEew("https://api.wolfx.jp/sc_eew.json", "SC-EEW") },
                async { fetchOneEew("https://api.wolfx.jp/fj_eew.json", "FJ-EEW") },
            )
            val cenc = cencDeferred.await()
            val usgs = usgsDeferred.await()
            val eew = eewDeferred.awaitAll().filterNotNull()
            // Example: CENC fails, USGS returns 20 events and every EEW feed is null. fetchedLive
            // is then true, cencList and eewList come from the cache, usgsList is fresh and the
            // sync time is updated.
            val fetchedLive = cenc.isNotEmpty() || usgs.isNotEmpty() || eew.isNotEmpty()
            // Empty feeds keep the cached lists; the sync time only moves on a live fetch.
            val bundle = CachedQuakeBundle(
                cencList = if (cenc.isEmpty()) cached.cencList else cenc,
                usgsList = if (usgs.isEmpty()) cached.usgsList else usgs,
                eewList = if (eew.isEmpty()) cached.eewList else eew,
                syncedAtText = if (fetchedLive) SeismicPhysics.formatTimestamp() else cached.syncedAtText,
            )
            // Saving only after a live fetch keeps a fully failed sync from rewriting the cache
            // with stale data under a new timestamp.
            if (fetchedLive) {
                store.saveQuakeCache(bundle)
            }
            SyncResult(bundle, fetchedLive)
        }
    }

    /**
     * The CENC list is a JSON object keyed No1 to No30, not an array, so entries are looked up by
     * building each key.
     */
    private suspend fun fetchCencList(): List<QuakeEvent> = withContext(Dispatchers.IO) {
        val body = fetchBody("https://api.wolfx.jp/cenc_eqlist.json") ?: return@withContext emptyList()
        // Malformed JSON yields an empty list, which fetchAllFeeds treats the same as an
        // unreachable feed.
        runCatching {
            val root = JSONObject(body)
            buildList {
                // Missing keys are skipped, and anything past No30 is never read.
                for (index in 1..30) {
                    val item = root.optJSONObject("No$index") ?: continue
                    // Falls back to placeName when location is blank; entries with neither are
                    // dropped.
                    val place = item.optString("location").ifBlank { item.optString("placeName") }.trim()
                    if (place.isBlank()) continue
                    val timeText = item.optString("time").trim()
                    val reportText = item.optString("ReportTime").trim().ifBlank { timeText }
                    // The fallback id combines the index and the time text; eventId keeps this
                    // value, and the id field adds the cenc_ prefix on top of it.
                    val id = item.optString("EventID").trim().ifBlank { "cenc_${index}_$timeText" }
                    val magnitude = item.optDoubleOr("magnitude", 0.0)
                    // Depth is floored at 1 km, but the intensity estimate uses at least 5 km. A
                    // reported depth of 2 is stored as 2.0 and estimated as 5.0; the feed's own
                    // intensity wins when present.
                    val depth = max(1.0, item.optDoubleOr("depth", 10.0))
                    add(
                        QuakeEvent(
                            id = "cenc_$id",
                            eventId = id,
                            source = QuakeSource.CENC,
                            location = place,
                            magnitude = magnitude,
                            depthKm = depth,
                            latitude = item.optDoubleOr("latitude", 0.0),
                            longitude = item.optDoubleOr("longitude", 0.0),
                            timeText = timeText,
                            reportTime = reportText,
                            timestampMs = timeText.parseTimeMillis(),
                            maxIntensity = item.optDoubleOr(
                                "intensity",
                                SeismicPhysics.estimateIntensity(magnitude, max(5.0, depth)),
                            ),
                            isReviewed = item.optString("type") == "reviewed",
                        ),
                    )
                }
            }
        }.getOrElse { emptyList() }
    }

    /**
     * Asks USGS for at most 30 GeoJSON events of magnitude 4.0 or more.
     */
    private suspend fun fetchUsgsList(): List<QuakeEvent> = withContext(Dispatchers.IO) {
        val body = fetchBody(
            "https://earthquake.usgs.gov/fdsnws/event/1/query?format=geojson&limit=30&minmagnitude=4.0",
        ) ?: return@withContext emptyList()
        runCatching {
            val root = JSONObject(body)
            // This return leaves the whole withContext block, not just runCatching, and gives an
            // empty list.
            val features = root.optJSONArray("features") ?: return@withContext emptyList()
            buildList {
                for (index in 0 until features.length()) {
                    val feature = features.optJSONObject(index) ?: continue
                    val properties = feature.optJSONObject("properties") ?: continue
                    val geometry = feature.optJSONObject("geometry") ?: continue
                    val coordinates = geometry.optJSONArray("coordinates") ?: continue
                    // Features without both longitude and latitude are skipped.
                    if (coordinates.length() < 2) continue
                    // GeoJSON coordinates are [longitude, latitude, depth].
                    val longitude = coordinates.optDouble(0, 0.0)
                    val latitude = coordinates.optDouble(1, 0.0)
                    // Rounded to one decimal: 12.345 becomes 123.45, rounds to 123 and ends as
                    // 12.3. A missing third coordinate gives 10.0, and negative depths are floored
                    // to 1.0.
                    val depthKm = (
                        (if (coordinates.length() >= 3) max(1.0, coordinates.optDouble(2, 10.0)) else 10.0) * 10
                    ).roundToInt() / 10.0
                    // USGS time is epoch milliseconds; when it is missing, the current time is
                    // used.
                    val timeMillis = properties.optLong("time", System.currentTimeMillis())
                    val timeText = SeismicPhysics.formatTimestamp(timeMillis)
                    // The magnitude is rounded for display, but the intensity estimate uses this
                    // unrounded value.
                    val magnitude = properties.optDoubleOr("mag", 0.0)
                    val place = properties.optString("place").ifBlank { properties.optString("title") }.trim()
                    if (place.isBlank()) continue
                    val id = feature.optString("id").trim().ifBlank { "usgs_${index}_$timeMillis" }
                    add(
                        QuakeEvent(
                            id = "usgs_$id",
                            eventId = id,
                            source = QuakeSource.USGS,
                            location = place,
                            magnitude = (magnitude * 10).roundToInt() / 10.0,
                            depthKm = depthKm,
                            latitude = latitude,
                            longitude = longitude,
                            timeText = timeText,
                            reportTime = timeText,
                            timestampMs = timeMillis,
                            maxIntensity = SeismicPhysics.estimateIntensity(magnitude, max(5.0, depthKm)),
                            isReviewed = properties.optString("status") == "reviewed",
                        ),
                    )
                }
            }
        }.getOrElse { emptyList() }
    }

    /**
     * Returns null when the body cannot be fetched, HypoCenter is blank, or parsing throws.
     */
    private suspend fun fetchOneEew(url: String, tag: String): EewBannerInfo? = withContext(Dispatchers.IO) {
        val body = fetchBody(url) ?: return@withContext null
        runCatching {
            val root = JSONObject(body)
            val hypoCenter = root.optString("HypoCenter").trim()
            if (hypoCenter.isBlank()) return@withContext null
            // Some feeds use the alternate key spelling "Magunitude".
            val magnitude = if (root.has("Magnitude") && !root.isNull("Magnitude")) {
                root.optDoubleOr("Magnitude", 0.0)
            } else {
                root.optDoubleOr("Magunitude", 0.0)
            }
            // Missing, zero or negative depths all become 10.0.
            val depth = root.optDoubleOr("Depth", 10.0).takeIf { it > 0 } ?: 10.0
            // The feed's MaxIntensity is used when present; otherwise it is estimated from
            // magnitude and a depth of at least 5 km.
            val maxIntensity = if (root.has("MaxIntensity") && !root.isNull("MaxIntensity")) {
                root.optDoubleOr("MaxIntensity", 1.0)
            } else {
                SeismicPhysics.estimateIntensity(magnitude, max(5.0, depth))
            }
            val originTime = root.optString("OriginTime").trim()
            val reportTime = root.optString("ReportTime").trim().ifBlank { originTime }
            // Without an EventID the tag and origin time form the id, for example SC-EEW_ followed
            // by the origin time.
            val eventId = root.optString("EventID").trim().ifBlank { "${tag}_$originTime" }
            // Magnitude and intensity are rounded to one decimal, and reportNum is kept at 1 or
            // more.
            EewBannerInfo(
                eventId = eventId,
                sourceTag = tag,
                hypoCenter = hypoCenter,
                magnitude = (magnitude * 10).roundToInt() / 10.0,
                depthKm = depth,
                maxIntensity = (maxIntensity * 10).roundToInt() / 10.0,
                latitude = root.optDoubleOr("Latitude", 0.0),
                longitude = root.optDoubleOr("Longitude", 0.0),
                originTime = originTime,
                reportTime = reportTime,
                reportNum = root.optInt("ReportNum", 1).coerceAtLeast(1),
            )
        }.getOrNull()
    }

    /**
     * Debug builds read a feed base URL from MMKV quake_feed_base_url, else the backend's
     * ag_custom_base_url that AnGuo.init reads, and put it in place of each feed's scheme and
     * host; otherwise the real hosts stay.
     */
    private fun feedUrl(url: String): String = runCatching {
        val mmkv = MMKV.defaultMMKV()
        listOf("quake_feed_base_url", "ag_custom_base_url").firstNotNullOfOrNull { key ->
            mmkv?.decodeString(key, null)?.takeIf { AGBase.mDebug && it.isNotBlank() }
        }
    }.getOrNull()?.let { url.replaceFirst(Regex("^https?://[^/]+"), it.trimEnd('/')) } ?: url

    /**
     * Returns null when consent is missing, the status is not 2xx, or any exception such as a
     * timeout occurs; callers read null as no data.
     */
    private fun fetchBody(url: String): String? {
        if (!AnGuo.isAgreePrivacyPolicy()) return null
        return runCatching {
            val request = Request.Builder()
                .url(feedUrl(url))
                .header("Accept", "application/json")
                .header("User-Agent", "SeismoClient/1.0 (Android)")
                .build()
            // use closes the response even on the early non-success return.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return null
                response.body?.string()
            }
        }.getOrNull()
    }

    /**
     * Reads the text as a UTC+8 wall-clock time. Blank or unparsable text falls back to the
     * current time, so the result is never missing but may be the sync time.
     */
    private fun String.parseTimeMillis(): Long {
        if (isBlank()) return System.currentTimeMillis()
        return runCatching {
            // A new formatter is built on each call because SimpleDateFormat is not thread-safe,
            // and fetches run concurrently.
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("GMT+08:00")
            }.parse(trim())?.time ?: System.currentTimeMillis()
        }.getOrDefault(System.currentTimeMillis())
    }

    /**
     * Accepts numbers or numeric strings. For example "5.6" gives 5.6, while "abc", null, NaN or
     * infinity give the fallback.
     */
    private fun JSONObject.optDoubleOr(key: String, fallback: Double): Double {
        if (!has(key) || isNull(key)) return fallback
        val value = opt(key) ?: return fallback
        return when (value) {
            is Number -> value.toDouble().takeIf { it.isFinite() } ?: fallback
            is String -> value.trim().toDoubleOrNull()?.takeIf { it.isFinite() } ?: fallback
            else -> fallback
        }
    }

    /**
     * The id includes the source tag, so the same event id reported by two EEW feeds stays
     * distinct. Reports are never marked reviewed, and the origin time is parsed as UTC+8.
     */
    fun EewBannerInfo.toQuakeEvent(): QuakeEvent {
        return QuakeEvent(
            id = "eew_${sourceTag}_$eventId",
            eventId = eventId,
            source = QuakeSource.EEW,
            location = "$hypoCenter ($sourceTag)",
            magnitude = magnitude,
            depthKm = depthKm,
            latitude = latitude,
            longitude = longitude,
            timeText = originTime,
            reportTime = reportTime,
            timestampMs = originTime.parseTimeMillis(),
            maxIntensity = maxIntensity,
            isReviewed = false,
        )
    }
}
