/*
 * Sends each analytics event to two sinks, UmUtilsServiceImpl with AGBase.mContext and then
 * AppTracker, and then writes a debug log line. Every overload follows this same order.
 */
package com.norbelia.total.utils

import com.norbelia.total.AGBase
import com.norbelia.total.channel.UmUtilsServiceImpl
import com.norbelia.total.tracker.AppTracker
import java.util.HashMap

object AGEvents {

    private const val TAG = "AGEvents"

    /**
     * @param eventName 事件名称
     * @param event 事件值
     */
    fun track(eventName: String, event: String) {
        UmUtilsServiceImpl.onEvent(AGBase.mContext, eventName, event)
        // AppTracker receives a map here, so the single string value is wrapped under the key
        // "event".
        AppTracker.trackEvent(eventName, mapOf("event" to event))
        LL.d(TAG, "track: $eventName $event")
    }

    fun trackMap(eventName: String, event: HashMap<String, Any>) {
        UmUtilsServiceImpl.onEventObject(AGBase.mContext, eventName, HashMap<String, Any?>(event))
        AppTracker.trackEvent(eventName, event)
        LL.d(TAG, "track: $eventName $event")
    }

    fun trackStrMap(eventName: String, event: HashMap<String, String>) {
        // A HashMap<String, String> is not a HashMap<String, Any> because the type is invariant,
        // so the entries are copied into a new map that both sinks accept. The log line still
        // prints the original map.
        val map = HashMap<String, Any>()
        event.forEach { (key, value) ->
            map[key] = value
        }
        UmUtilsServiceImpl.onEventObject(AGBase.mContext, eventName, HashMap<String, Any?>(map))
        AppTracker.trackEvent(eventName, map)
        LL.d(TAG, "track: $eventName $event")
    }

    /**
     * @param eventName 事件名称
     */
    fun track(eventName: String) {
        UmUtilsServiceImpl.onEvent(AGBase.mContext, eventName)
        AppTracker.trackEvent(eventName)
        LL.d(TAG, "track: $eventName")
    }
}
