/*
 * Sound, vibration and torch for the seismograph triggers and the quake drill: a short beep played
 * off the main thread (longer and louder when severe), a one-shot vibration, a looping alarm tone
 * that sounds until stopAlarm, and the camera torch switched through CameraManager. Device errors
 * (no vibrator, no flash unit, audio busy) are swallowed, so a missing part never breaks a screen.
 */
package com.norbelia.earthquake.predict.util

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import kotlin.concurrent.thread

object SafetyAudioTools {

    /** The looping drill alarm; null while silent. */
    private var alarmTone: ToneGenerator? = null

    fun playBeepInBackground(severe: Boolean) {
        val durationMs = if (severe) 600 else 200
        thread(name = "seismo-beep") {
            runCatching {
                val tone = ToneGenerator(AudioManager.STREAM_ALARM, if (severe) 100 else 80)
                tone.startTone(if (severe) ToneGenerator.TONE_CDMA_HIGH_L else ToneGenerator.TONE_PROP_BEEP, durationMs)
                // The tone plays asynchronously; release only after it has run out.
                Thread.sleep(durationMs + 50L)
                tone.release()
            }
        }
    }

    fun vibrate(context: Context, durationMs: Long) {
        runCatching {
            val vibrator = context.getSystemService(Vibrator::class.java) ?: return
            if (!vibrator.hasVibrator()) return
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(durationMs)
            }
        }
    }

    /** Starts the drill siren; it repeats until stopAlarm. A running alarm is left as it is. */
    @Synchronized
    fun startAlarm() {
        if (alarmTone != null) return
        alarmTone = runCatching {
            ToneGenerator(AudioManager.STREAM_ALARM, 100).apply { startTone(ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK) }
        }.getOrNull()
    }

    @Synchronized
    fun stopAlarm() {
        val tone = alarmTone ?: return
        alarmTone = null
        runCatching {
            tone.stopTone()
            tone.release()
        }
    }

    /** Switches the first camera with a flash unit; false when there is none or the call fails. */
    fun setTorchEnabled(context: Context, enabled: Boolean): Boolean = runCatching {
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager ?: return false
        val cameraId = manager.cameraIdList.firstOrNull {
            manager.getCameraCharacteristics(it).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
        } ?: return false
        manager.setTorchMode(cameraId, enabled)
        true
    }.getOrDefault(false)
}
