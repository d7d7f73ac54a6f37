/*
 * Checks the impact-alert rule and the SeismicPhysics figures by exact value, under Robolectric so
 * that impactAlertsFor gets a real application Context. Each test builds events through the quake
 * helper, which fixes every field except id, magnitude and position. The alert test passes two
 * bundles, the previous sync and the new one, and expects alerts only for events missing from the
 * first. The physics tests compare doubles with a delta of 0.0, so any change in rounding inside
 * SeismicPhysics fails them.
 */
package com.norbelia.earthquake.predict

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.norbelia.earthquake.predict.data.PresetCities
import com.norbelia.earthquake.predict.model.CachedQuakeBundle
import com.norbelia.earthquake.predict.model.QuakeEvent
import com.norbelia.earthquake.predict.model.QuakeSource
import com.norbelia.earthquake.predict.model.RiskLevel
import com.norbelia.earthquake.predict.util.SeismicPhysics
import com.norbelia.earthquake.predict.util.impactAlertsFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The impact-alert rule (E12), and the SeismicPhysics rules that the impact cards, drill and alerts rest on. */
@RunWith(RobolectricTestRunner::class)
class SeismicRulesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val chengdu = PresetCities.primaryCity()

    /**
     * The id fills both leading fields and the title "Q-<id>". Depth is fixed at 10 km and the
     * time string is fixed too; both reappear in the expected alert prefix, so changing them here
     * breaks that assertion.
     */
    private fun quake(id: String, mag: Double, lat: Double, lon: Double) =
        QuakeEvent(id, id, QuakeSource.CENC, "Q-$id", mag, 10.0, lat, lon, "2026-12-16 10:00:00", "", 0L, 5.0, true)

    @Test
    fun impactAlertOnlyForANewQuakeMeetingTheRule() {
        val near = quake("near", 5.0, 30.3, 103.0) // about 110 km from Chengdu, M5.0 ≥ 3.5
        val small = quake("small", 3.0, 30.6, 104.1) // under the city's minimum magnitude
        val far = quake("far", 6.0, 39.9, 116.4) // Beijing, outside 500 km
        val synced = CachedQuakeBundle(cencList = listOf(near, small, far))
        // With an empty previous bundle all three events count as new, so the single alert comes
        // from the distance and magnitude filters alone.
        val alerts = impactAlertsFor(context, listOf(chengdu), CachedQuakeBundle(), synced)
        assertEquals(1, alerts.size)
        assertTrue(alerts.single().startsWith("J1 Q-near 5.0 10 2026-12-16 10:00:00"))
        // Already seen in the previous sync: no second alert.
        assertTrue(impactAlertsFor(context, listOf(chengdu), synced, synced).isEmpty())
    }

    @Test
    fun impactAndDrillFollowTheWavePipeline() {
        // 40 km away at 30 km depth: hypocentral 50 km, P 8.3 s, S 14.3 s, lead 6.0 s, I 6.1, DANGER.
        val drill = SeismicPhysics.computeDrillWave(6.0, 40.0, 30.0)
        assertEquals(50, drill.hypocentralKm)
        assertEquals(8.3, drill.pWaveSec, 0.0)
        assertEquals(14.3, drill.sWaveSec, 0.0)
        assertEquals(6.0, drill.warningLeadSec, 0.0)
        assertEquals(6.1, drill.estimatedIntensity, 0.0)
        assertEquals(RiskLevel.DANGER, drill.riskLevel)
        // The quake sits on the city's own coordinates, so the epicentral distance is 0 and the
        // hypocentral distance equals the 30 km depth.
        val impact = SeismicPhysics.computeCityImpact(quake("q", 6.0, chengdu.latitude, chengdu.longitude).copy(depthKm = 30.0), chengdu)
        assertEquals(0, impact.distanceKm)
        assertEquals(30, impact.hypocentralKm)
    }

    @Test
    fun riskUsesIntensityThenTheCityRule() {
        // The first argument stays 2.0 in all four calls, so the results differ only by the second
        // and third arguments, judged against this city's 4.0 and 200 km.
        val city = chengdu.copy(alertMinMag = 4.0, alertRadiusKm = 200)
        assertEquals(RiskLevel.DANGER, SeismicPhysics.classifyRisk(2.0, 5.5, 120.0, city))
        assertEquals(RiskLevel.WARN, SeismicPhysics.classifyRisk(2.0, 4.5, 90.0, city))
        // Only the third argument changes from the previous call, 90 to 150, and the level drops
        // from WARN to NOTICE.
        assertEquals(RiskLevel.NOTICE, SeismicPhysics.classifyRisk(2.0, 4.5, 150.0, city))
        // At 250, past the 200 km radius, the result is SAFE.
        assertEquals(RiskLevel.SAFE, SeismicPhysics.classifyRisk(2.0, 4.5, 250.0, city))
    }
}
