/*
 * Wraps a Camera2 StreamConfigurationMap so it can be exposed through the
 * CameraStreamConfigurationMap interface and recovered later by type.
 */
package unnamed

import android.hardware.camera2.params.StreamConfigurationMap

import androidx.camera.camera2.pipe.CameraStreamConfigurationMap

import kotlin.reflect.KClass

internal class Camera2StreamConfigurationMap(private val streamConfigurationMap: StreamConfigurationMap) : CameraStreamConfigurationMap {
    /**
     * Returns the wrapped map or this wrapper for those two exact classes, and null for any other
     * type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> unwrapAs(type: KClass<T>): T? =
        when (type) {
            StreamConfigurationMap::class -> streamConfigurationMap as T

            Camera2StreamConfigurationMap::class -> this as T

            else -> null
        }

    override fun toString(): String {
        return streamConfigurationMap.toString()
    }
}
