/*
 * Forwards analytics events to AppTracker and ignores the Context argument. A single string value
 * is wrapped under the key param, while a map is passed through as it is. The pre-init and
 * lifecycle hooks do nothing.
 */
package com.norbelia.total.channel

import android.content.Context

import com.norbelia.total.tracker.AppTracker

import java.util.HashMap

object UmUtilsServiceImpl {


    fun preInit(context: Context) {


    }

    fun onEvent(context: Context, eventName: String, event: String) {

        AppTracker.trackEvent(eventName, mapOf("param" to event))

    }

    fun onEventObject(context: Context, eventName: String, event: HashMap<String, Any?>) {

        AppTracker.trackEvent(eventName, event)

    }

    fun onEvent(context: Context, eventName: String) {

        AppTracker.trackEvent(eventName)

    }

    fun onResume(context: Context) {

    }

    fun onPause(context: Context) {

    }
}
