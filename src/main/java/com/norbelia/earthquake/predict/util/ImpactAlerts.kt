/*
 * Finds the impact alerts of a feed sync: each quake that is new since the previous bundle and
 * meets a watched city's rule (magnitude at least the city's minimum, epicentre within its radius,
 * the rule that buildCityReport counts) gives one alert text from SeismicPhysics.buildImpactAlert,
 * for the nearest such city. Newest quakes come first, as the feeds list them.
 */
package com.norbelia.earthquake.predict.util

import android.content.Context
import com.norbelia.earthquake.predict.model.CachedQuakeBundle
import com.norbelia.earthquake.predict.model.CitySpot

fun impactAlertsFor(context: Context, cities: List<CitySpot>, previous: CachedQuakeBundle, synced: CachedQuakeBundle): List<String> {
    val seen = (previous.cencList + previous.usgsList).map { it.id }.toSet()
    return (synced.cencList + synced.usgsList).filter { it.id !in seen }.mapNotNull { quake ->
        cities.map { SeismicPhysics.computeCityImpact(quake, it) }
            .filter { quake.magnitude >= it.city.alertMinMag && it.distanceKm <= it.city.alertRadiusKm }
            .minByOrNull { it.distanceKm }
            ?.let { SeismicPhysics.buildImpactAlert(context, quake, it) }
    }
}
