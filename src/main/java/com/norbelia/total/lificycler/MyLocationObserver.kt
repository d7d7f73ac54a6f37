/*
 * Ties GPS location updates to a lifecycle: it starts listening when the owner is created and
 * stops when the owner is destroyed, sending fixes to the supplied LocationListener.
 */
package com.norbelia.total.lificycler

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationListener
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class MyLocationObserver(
    val context: Context,
    val listener: LocationListener
) :
    LifecycleObserver {
    /**
     * This is lateinit because it is assigned only once ON_CREATE fires.
     */
    lateinit var locationManager: LocationManager

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private fun startGetLocation() {


        // The manager is assigned before the permission check, so it is initialized even when the
        // method returns early.
        locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // 需要检查是否拥有权限
        if (ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                context,
                ACCESS_COARSE_LOCATION
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            // This returns when either the fine or the coarse permission is denied; GPS updates are
            // requested only when both are granted.
            return
        }
        // 通过GPS请求位置更新
        locationManager.requestLocationUpdates(
            LocationManager.GPS_PROVIDER, 1000L,
            100f, listener
        )
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun stopGetLocation() {
        // This guards against a destroy event that arrives without an earlier create, which would
        // otherwise throw on the uninitialized property.
        if (!this::locationManager.isInitialized) {
            return
        }
        locationManager.removeUpdates(listener)
    }


}
