package com.norbelia.earthquake.predict

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Vibrator
import androidx.test.core.app.ApplicationProvider
import com.norbelia.earthquake.predict.data.QuakeStore
import com.norbelia.earthquake.predict.util.SeismographEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToneGenerator

/** E14 live seismograph and E15 calibration, with Robolectric's sensor shadow as the device. */
@RunWith(RobolectricTestRunner::class)
class SeismographJobsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    private fun addSensor(type: Int): Sensor = ShadowSensor.newInstance(type).also { shadowOf(sensorManager).addSensor(it) }

    /** Sends one reading in m/s², past the engine's 90 ms sample spacing. */
    private fun send(sensor: Sensor, x: Float, y: Float, z: Float) {
        Thread.sleep(100)
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(x, y, z)).build())
    }

    @Before
    fun reset() = ShadowToneGenerator.reset()

    @Test
    fun e14_readingsBecomeGalSamplesAndAStrongOneTriggersBeepAndVibration() {
        val sensor = addSensor(Sensor.TYPE_LINEAR_ACCELERATION)
        val engine = SeismographEngine(context, 20.0, true)
        assertTrue(engine.startMonitoring())
        assertTrue(shadowOf(sensorManager).hasListener(engine))

        send(sensor, 0.03f, 0.04f, 0f) // 0.05 m/s² = 5 gal, below the threshold
        send(sensor, 0.3f, 0.4f, 0f) // 50 gal: a severe trigger (≥ 1.6 × 20)
        val status = engine.status.value
        assertEquals(50.0, status.currentPgaGal, 0.01)
        assertEquals(50.0, status.peakPgaGal, 0.01)
        assertTrue(status.isTriggeredNow)
        assertEquals(1, status.triggerCount)
        assertEquals(2, status.sampleCount)
        assertEquals(listOf(5.0, 50.0), engine.recentSamplesFlow.value.map { it.pgaGal })
        assertEquals(50.0, engine.alertsFlow.value.single().pgaGal, 0.01)
        val vibrator = shadowOf(context.getSystemService(Vibrator::class.java))
        assertEquals(160L, vibrator.milliseconds)
        Thread.sleep(800) // the beep plays on its own thread
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size)

        engine.stopMonitoring()
        assertFalse(shadowOf(sensorManager).hasListener(engine))
        assertFalse(engine.status.value.isMonitoring)
    }

    @Test
    fun e14_withoutLinearSensorTheAccelerometerIsGravityFiltered() {
        val sensor = addSensor(Sensor.TYPE_ACCELEROMETER)
        val engine = SeismographEngine(context, 20.0, false)
        assertTrue(engine.startMonitoring())
        send(sensor, 0f, 0f, 9.81f) // seeds gravity, no sample
        assertEquals(0, engine.status.value.sampleCount)
        send(sensor, 0f, 0f, 9.81f) // gravity removed: 0 gal
        assertEquals(0.0, engine.status.value.currentPgaGal, 0.01)
        assertEquals(1, engine.status.value.sampleCount)
    }

    @Test
    fun e14_noSensorMeansNoMonitoring() {
        val engine = SeismographEngine(context, 20.0, true)
        assertFalse(engine.startMonitoring())
        assertFalse(engine.status.value.hasSensor)
        assertFalse(engine.status.value.isMonitoring)
    }

    @Test
    fun e15_thresholdAndSoundAreClampedKeptAndResetClearsHistory() {
        val sensor = addSensor(Sensor.TYPE_LINEAR_ACCELERATION)
        val store = QuakeStore(context)
        val engine = SeismographEngine(context, store.getSeismoThresholdGal(), store.isSeismoSoundEnabled())
        assertEquals(20.0, engine.status.value.thresholdGal, 0.0)

        engine.setThresholdGal(250.0)
        engine.setSoundAlertEnabled(false)
        store.saveSeismoSettings(engine.status.value.thresholdGal, engine.status.value.soundAlertEnabled)
        assertEquals(100.0, engine.status.value.thresholdGal, 0.0)
        val restored = SeismographEngine(context, QuakeStore(context).getSeismoThresholdGal(), QuakeStore(context).isSeismoSoundEnabled())
        assertEquals(100.0, restored.status.value.thresholdGal, 0.0)
        assertFalse(restored.status.value.soundAlertEnabled)

        // With sound off a trigger is counted but silent.
        engine.setThresholdGal(5.0)
        engine.startMonitoring()
        send(sensor, 0.1f, 0f, 0f)
        assertEquals(1, engine.status.value.triggerCount)
        Thread.sleep(300)
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty())

        engine.clearHistory()
        assertEquals(0, engine.status.value.sampleCount)
        assertEquals(0, engine.status.value.triggerCount)
        assertTrue(engine.getSampleHistory().isEmpty())
        assertTrue(engine.alertsFlow.value.isEmpty())
        assertTrue(engine.status.value.isMonitoring)
    }
}
