/*
 * Stand-in for the earthquake feeds that QuakeDataService reads (network stand-in): the CENC list
 * (/cenc_eqlist.json, keys No1..No30), the USGS FDSN event query in GeoJSON
 * (/fdsnws/event/1/query?format=geojson&limit=&minmagnitude=) and the three early-warning feeds
 * (/cenc_eew.json, /sc_eew.json, /fj_eew.json), each in its own format and under its own path, so
 * that only the scheme, host and port differ from the real feeds. All five are built from the quake
 * records in Store.quakes (stubserver/quakes.json, or a file a run or test gives). A record:
 *   {"id", "feeds": ["cenc","usgs","cenc_eew","sc_eew","fj_eew"], "time" (ISO-8601) or "minutesAgo",
 *    "place", "latitude", "longitude", "depthKm", "magnitude", "intensity" (optional),
 *    "reviewed" (optional), "reportNum" (optional, EEW), "final" (optional, FJ-EEW)}
 */
package com.norbelia.stubserver

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Locale
import java.util.TimeZone

/** One quake record, with its time resolved against the moment of the request. */
private class Quake(val o: JsonObject, now: Long) {
    val id = o.str("id")
    val timeMillis = o.get("time")?.let { Instant.parse(it.asString).toEpochMilli() }
        ?: (now - (o.get("minutesAgo")?.asDouble ?: 0.0).times(60_000).toLong())
    val place = o.str("place")
    val lat = o.get("latitude")?.asDouble ?: 0.0
    val lon = o.get("longitude")?.asDouble ?: 0.0
    val depth = o.get("depthKm")?.asDouble ?: 10.0
    val mag = o.get("magnitude")?.asDouble ?: 0.0
    val intensity = o.get("intensity")?.asDouble
    val reviewed = o.get("reviewed")?.asBoolean ?: true
    val reportNum = o.get("reportNum")?.asInt ?: 1
    fun inFeed(feed: String) = o.getAsJsonArray("feeds")?.any { it.asString == feed } == true
}

/** China Standard Time wall clock, as the wolfx feeds write it. */
private fun cst(millis: Long): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT+08:00") }.format(millis)

/** A number as the CENC list writes it: a string, without a trailing ".0". */
private fun num(v: Double): String = if (v == Math.floor(v)) v.toLong().toString() else v.toString()

fun Router.quakeFeedRoutes(store: Store) {
    fun quakes(feed: String): List<Quake> {
        val now = System.currentTimeMillis()
        return store.quakes.map { Quake(it, now) }.filter { it.inFeed(feed) }.sortedByDescending { it.timeMillis }
    }

    get("/cenc_eqlist.json") {
        val root = linkedMapOf<String, Any>()
        quakes("cenc").take(30).forEachIndexed { i, q ->
            root["No${i + 1}"] = linkedMapOf<String, Any>(
                "type" to if (q.reviewed) "reviewed" else "automatic",
                "EventID" to q.id,
                "time" to cst(q.timeMillis),
                "ReportTime" to cst(q.timeMillis + 10 * 60_000),
                "location" to q.place,
                "magnitude" to num(q.mag),
                "depth" to num(q.depth),
                "latitude" to num(q.lat),
                "longitude" to num(q.lon),
            ).apply { q.intensity?.let { put("intensity", num(it)) } }
        }
        Reply.json(root)
    }

    // FDSN event web service: format=geojson only; limit, minmagnitude, maxmagnitude, orderby.
    get("/fdsnws/event/1/query") { call ->
        if (call.param("format") != "geojson") {
            return@get Reply(400, "text/plain; charset=utf-8", "Error 400: Bad Request\n\nformat must be geojson here".toByteArray())
        }
        val min = call.param("minmagnitude")?.toDoubleOrNull() ?: Double.NEGATIVE_INFINITY
        val max = call.param("maxmagnitude")?.toDoubleOrNull() ?: Double.POSITIVE_INFINITY
        val limit = call.param("limit")?.toIntOrNull() ?: 20000
        var list = quakes("usgs").filter { it.mag in min..max }
        list = when (call.param("orderby")) {
            "time-asc" -> list.reversed()
            "magnitude" -> list.sortedByDescending { it.mag }
            "magnitude-asc" -> list.sortedBy { it.mag }
            else -> list
        }.take(limit)
        val now = System.currentTimeMillis()
        Reply.json(linkedMapOf(
            "type" to "FeatureCollection",
            "metadata" to linkedMapOf(
                "generated" to now,
                "url" to call.exchange.requestURI.toString(),
                "title" to "USGS Earthquakes",
                "status" to 200,
                "api" to "1.14.1",
                "count" to list.size,
            ),
            "features" to list.map { q ->
                linkedMapOf(
                    "type" to "Feature",
                    "properties" to linkedMapOf(
                        "mag" to q.mag,
                        "place" to q.place,
                        "time" to q.timeMillis,
                        "updated" to q.timeMillis + 20 * 60_000,
                        "tz" to null,
                        "status" to if (q.reviewed) "reviewed" else "automatic",
                        "tsunami" to 0,
                        "net" to "us",
                        "code" to q.id,
                        "ids" to ",${q.id},",
                        "magType" to "mb",
                        "type" to "earthquake",
                        "title" to "M ${q.mag} - ${q.place}",
                    ),
                    "geometry" to linkedMapOf("type" to "Point", "coordinates" to listOf(q.lon, q.lat, q.depth)),
                    "id" to q.id,
                )
            },
        ))
    }

    // The EEW feeds each hold their latest report only; the Sichuan and Fujian ones spell the
    // magnitude key "Magunitude", and the Fujian one carries no depth or intensity.
    for (feed in listOf("cenc_eew", "sc_eew", "fj_eew")) {
        get("/$feed.json") {
            val q = quakes(feed).firstOrNull() ?: return@get Reply.json(emptyMap<String, Any>())
            val report = linkedMapOf<String, Any?>(
                "ID" to "${q.id}.${q.reportNum}",
                "EventID" to q.id,
                "ReportTime" to cst(q.timeMillis + q.reportNum * 5_000L),
                "ReportNum" to q.reportNum,
                "OriginTime" to cst(q.timeMillis),
                "HypoCenter" to q.place,
                "Latitude" to q.lat,
                "Longitude" to q.lon,
            )
            if (feed == "cenc_eew") report["Magnitude"] = q.mag else report["Magunitude"] = q.mag
            if (feed != "fj_eew") {
                if (feed == "cenc_eew") report["Depth"] = q.depth
                q.intensity?.let { report["MaxIntensity"] = it }
            } else {
                report["isFinal"] = q.o.get("final")?.asBoolean ?: false
            }
            Reply.json(report)
        }
    }
}
