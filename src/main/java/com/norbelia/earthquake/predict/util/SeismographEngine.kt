/*
 * Samples the device's linear-acceleration sensor, or the raw accelerometer with gravity filtered
 * out when no linear sensor exists, and turns each reading into a gal value. Each reading goes to
 * a 75-entry recent list and a 2000-entry history, then updates the shared status and may add a
 * peak alert. Results are published through three StateFlows: status, recent samples and alerts.
 * Call startMonitoring to register the listener and stopMonitoring to remove it. The threshold is
 * always kept within 5 to 100 gal, both at construction and in setThresholdGal.
 */
package com.norbelia.earthquake.predict.util

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.norbelia.earthquake.predict.model.PeakAlertRecord
import com.norbelia.earthquake.predict.model.SeismographSample
import com.norbelia.earthquake.predict.model.SeismographStatus
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 传感器采样、环形缓冲与峰值报警。
 */
class SeismographEngine(
    context: Context,
    initialThresholdGal: Double,
    initialSoundEnabled: Boolean,
) : SensorEventListener {

    /**
     * Held as the application context so the engine does not keep a shorter-lived context such as
     * an Activity.
     */
    private val appContext = context.applicationContext
    /**
     * Guards only sampleHistory, which getSampleHistory copies while onSensorChanged appends to
     * it.
     */
    private val lock = Any()

    /** 最多 2000 条，丢弃最早（约 3 分钟采样） */
    private val sampleHistory = ArrayDeque<SeismographSample>(2016)

    /**
     * The starting threshold is clamped, so 150.0 becomes 100.0 and 2.0 becomes 5.0.
     * hasSensor stays true until initSensors runs the first lookup.
     */
    private val statusState = MutableStateFlow(
        SeismographStatus(
            isMonitoring = false,
            hasSensor = true,
            sensorName = "",
            thresholdGal = initialThresholdGal.coerceIn(5.0, 100.0),
            soundAlertEnabled = initialSoundEnabled,
        ),
    )
    val status: StateFlow<SeismographStatus> = statusState.asStateFlow()

    private val recentSamplesState = MutableStateFlow<List<SeismographSample>>(emptyList())
    val recentSamplesFlow: StateFlow<List<SeismographSample>> = recentSamplesState.asStateFlow()

    private val alertsState = MutableStateFlow<List<PeakAlertRecord>>(emptyList())
    val alertsFlow: StateFlow<List<PeakAlertRecord>> = alertsState.asStateFlow()

    /** 最近采样，最多 75 条 */
    private val recentSamples = ArrayDeque<SeismographSample>(79)

    /**
     * Filled once by initSensors and reused by startMonitoring and stopMonitoring.
     */
    private var sensorManager: SensorManager? = null
    private var sensor: Sensor? = null
    private var sensorsReady = false
    /**
     * True only when the raw accelerometer is used. In that case onSensorChanged must subtract its
     * own gravity estimate.
     */
    private var usingFallbackSensor = false
    private val gravity = floatArrayOf(0f, 0f, 0f)
    /**
     * Cleared on every start, so the first event after a start seeds gravity and produces no
     * sample.
     */
    private var gravityPrimed = false
    /**
     * Timestamps in wall-clock milliseconds, used for the 90 ms sample throttle and the 2200 ms
     * alert spacing.
     */
    private var lastSampleMillis = 0L
    private var lastAlertMillis = 0L

    /**
     * Runs its lookup at most once. After the first call, sensor stays fixed for the engine's
     * lifetime, even if it came back null.
     */
    private fun initSensors() {
        if (sensorsReady) return
        sensorsReady = true
        val sm = appContext.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        sensorManager = sm
        val linear = sm?.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)
        // The accelerometer is looked up only when no linear-acceleration sensor exists.
        val accel = if (linear == null && sm != null) sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) else null
        sensor = linear ?: accel
        usingFallbackSensor = linear == null && accel != null
        statusState.value = statusState.value.copy(
            hasSensor = sensor != null,
            sensorName = sensor?.name ?: "",
        )
    }

    /**
     * Returns a copy taken under the lock, so callers never iterate the live deque.
     */
    fun getSampleHistory(): List<SeismographSample> = synchronized(lock) { sampleHistory.toList() }

    /**
     * Resets the buffers, the alerts and the counters, including sampleCount and peakPgaGal.
     * isMonitoring and the sensor registration are left as they are.
     */
    fun clearHistory() {
        synchronized(lock) { sampleHistory.clear() }
        recentSamples.clear()
        recentSamplesState.value = emptyList()
        alertsState.value = emptyList()
        statusState.value = statusState.value.copy(
            currentAx = 0f,
            currentAy = 0f,
            currentAz = 0f,
            currentPgaGal = 0.0,
            peakPgaGal = 0.0,
            triggerCount = 0,
            sampleCount = 0,
            isTriggeredNow = false,
        )
    }

    /**
     * Returns true without registering again if already monitoring. Returns false when no sensor
     * is available or registration fails, and in that case isMonitoring stays false.
     */
    fun startMonitoring(): Boolean {
        if (statusState.value.isMonitoring) return true
        initSensors()
        val s = sensor ?: return false
        val sm = sensorManager ?: return false
        gravityPrimed = false
        val ok = sm.registerListener(this, s, SensorManager.SENSOR_DELAY_UI)
        if (ok) {
            statusState.value = statusState.value.copy(isMonitoring = true, isTriggeredNow = false)
        }
        return ok
    }

    /**
     * Any exception from unregistering is swallowed, so the status always ends up not monitoring
     * and not alerting.
     */
    fun stopMonitoring() {
        if (!statusState.value.isMonitoring) return
        try {
            sensorManager?.unregisterListener(this)
        } catch (_: Throwable) {
        }
        statusState.value = statusState.value.copy(isMonitoring = false, isTriggeredNow = false)
    }

    fun setSoundAlertEnabled(enabled: Boolean) {
        statusState.value = statusState.value.copy(soundAlertEnabled = enabled)
    }

    /**
     * Values outside the range are clamped: 3.0 is stored as 5.0 and 250.0 as 100.0.
     */
    fun setThresholdGal(gal: Double) {
        statusState.value = statusState.value.copy(
            thresholdGal = gal.coerceIn(5.0, 100.0),
        )
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null || event.values.size < 3) return
        val now = System.currentTimeMillis()
        // Drops events that arrive less than 90 ms after the last kept one. This allows at most
        // about 11 samples per second, so 2000 history entries cover at least 180 s.
        if (now - lastSampleMillis < 90L) return
        lastSampleMillis = now

        var ax = event.values[0]
        var ay = event.values[1]
        var az = event.values[2]

        if (usingFallbackSensor) {
            // The first accelerometer event after a start only seeds the gravity estimate and
            // returns, so no gravity-laden value is reported.
            if (!gravityPrimed) {
                gravity[0] = ax
                gravity[1] = ay
                gravity[2] = az
                gravityPrimed = true
                return
            }
            // Low-pass filter: each step keeps 85% of the old gravity and takes 15% of the new
            // reading. With gravity at 9.8 and a reading of 10.8, the new gravity is 9.95 and the
            // residual is 0.85.
            val a = 0.85f
            gravity[0] = a * gravity[0] + (1f - a) * ax
            gravity[1] = a * gravity[1] + (1f - a) * ay
            gravity[2] = a * gravity[2] + (1f - a) * az
            ax -= gravity[0]
            ay -= gravity[1]
            az -= gravity[2]
        }

        val mag = sqrt((ax * ax + ay * ay + az * az).toDouble())
        // Converts m/s² to gal (×100) and rounds to one decimal place. For example, 0.1234 m/s²
        // gives 12.34, then 123.4 rounds to 123, which is 12.3 gal.
        val gal = (mag * 100.0 * 10.0).roundToInt() / 10.0
        val sample = SeismographSample(
            timestampMs = now,
            clockText = SeismicPhysics.formatClock(now),
            ax = ax,
            ay = ay,
            az = az,
            pgaGal = gal,
        )

        // Keeps at most 75 entries by dropping the oldest one before appending.
        if (recentSamples.size >= 75) {
            recentSamples.removeFirst()
        }
        recentSamples.addLast(sample)
        recentSamplesState.value = recentSamples.toList()

        // sizeAfter becomes the reported sampleCount and stops growing at 2000 once the history is
        // full.
        val sizeAfter = synchronized(lock) {
            if (sampleHistory.size >= 2000) sampleHistory.removeFirst()
            sampleHistory.addLast(sample)
            sampleHistory.size
        }
        val snap = statusState.value
        val peak = max(snap.peakPgaGal, gal)
        val triggered = gal >= snap.thresholdGal
        var triggerCount = snap.triggerCount
        // A reading at or above the threshold counts as a trigger only if 2200 ms have passed
        // since the last counted one. Closer readings still set isTriggeredNow but add no record and
        // make no sound.
        if (triggered && now - lastAlertMillis >= 2200L) {
            lastAlertMillis = now
            triggerCount += 1
            val rec = PeakAlertRecord(
                id = "pk_$now",
                clockText = sample.clockText,
                pgaGal = gal,
                thresholdGal = snap.thresholdGal,
            )
            // The newest alert goes first and the list is cut to 20. The id includes the
            // millisecond timestamp.
            alertsState.value = (listOf(rec) + alertsState.value).take(20)
            if (snap.soundAlertEnabled) {
                // A reading is severe at 1.6 times the threshold or more. With a 20 gal threshold,
                // 32 gal is severe and 31.9 is not.
                SafetyAudioTools.playBeepInBackground(severe = gal >= snap.thresholdGal * 1.6)
                SafetyAudioTools.vibrate(appContext, 160L)
            }
        }
        // Built from the snapshot read earlier, so a threshold or sound change made during this
        // call can be overwritten by this copy.
        statusState.value = snap.copy(
            currentAx = ax,
            currentAy = ay,
            currentAz = az,
            currentPgaGal = gal,
            peakPgaGal = peak,
            triggerCount = triggerCount,
            sampleCount = sizeAfter,
            isTriggeredNow = triggered,
        )
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    companion object
}
