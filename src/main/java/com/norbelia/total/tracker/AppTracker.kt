/*
 * Analytics of the framework: counts resumed activities to know whether the app is in the
 * foreground, and turns each event (launch, auth, VIP, update, free-form) into a record that goes
 * to the backend's log endpoint. A record is sent only with tracking on, privacy agreed and the app
 * in the foreground; otherwise it is kept in MMKV (at most MAX_PENDING, oldest dropped) until
 * flushOfflinePendingEvents sends it.
 */
package com.norbelia.total.tracker

import android.app.Application
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norbelia.total.AGBase
import com.norbelia.total.AnGuo
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.net.api.BaseApi
import com.norbelia.total.utils.AppUtils
import com.norbelia.total.utils.CoroutineTask
import com.norbelia.total.utils.LL
import com.tencent.mmkv.MMKV

/**
 * All state is process-wide. The switch and the foreground counter live in memory; pending records
 * live in the default MMKV instance under KEY_PENDING.
 */
object AppTracker {
    private const val TAG = "AppTracker"
    private const val KEY_PENDING = "ag_tracker_pending_events"
    private const val MAX_PENDING = 200

    private val gson = Gson()

    /**
     * Starts true. While false, new events are neither sent nor stored, and flushing does nothing.
     */
    @Volatile
    private var trackingEnabled = true

    /**
     * Activities between resume and pause; any count above zero means foreground.
     */
    @Volatile
    private var resumedActivities = 0

    fun init(context: Application) {
        // Only stores the application context; record reads the package name and version from it.
        AGBase.mContext = context
    }

    fun setTrackingEnabled(enabled: Boolean) {
        trackingEnabled = enabled
    }

    fun isForeground(): Boolean = resumedActivities > 0

    fun onActivityResumed(activity: AGBaseActivity) {
        resumedActivities++
    }

    fun onActivityPaused(activity: AGBaseActivity) {
        // Never goes below zero, so a pause without a matching resume cannot make the count
        // negative.
        if (resumedActivities > 0) resumedActivities--
    }

    fun reportLaunch() = trackEvent("app_launch")

    fun trackEvent(eventName: String, params: Map<String, Any?>? = null) =
        record("event", eventName, params ?: emptyMap(), false)

    fun trackAuthEvent(
        action: String,
        channel: String = "",
        extra: Map<String, Any?>? = null,
        success: Boolean? = null
    ) = record("auth", action, buildMap {
        // channel is always put, even when empty, and success only when given. extra is put last,
        // so an extra key with the same name replaces either.
        put("channel", channel)
        if (success != null) put("success", success)
        extra?.let { putAll(it) }
    }, false)

    /**
     * immediate is only written into the record; it does not change when or how the record is
     * sent.
     */
    fun trackVipEvent(
        eventName: String,
        vipLevel: String? = null,
        money: Double = 0.0,
        payChannel: String? = null,
        extraParams: Map<String, Any?>? = null,
        immediate: Boolean = false
    ) = record("vip", eventName, buildMap {
        vipLevel?.let { put("level", it) }
        // amount is always present, 0.0 by default.
        put("amount", money)
        payChannel?.let { put("channel", it) }
        extraParams?.let { putAll(it) }
    }, immediate)

    fun trackUpdateEvent(
        action: String,
        autoClick: Boolean = false,
        extra: Map<String, Any?>? = null
    ) = record("update", action, buildMap {
        put("auto_click", autoClick)
        extra?.let { putAll(it) }
    }, false)

    /** Sends the records kept while sending was not allowed, oldest first. */
    fun flushOfflinePendingEvents(context: Application) {
        // When sending is not allowed, the stored records stay in MMKV untouched.
        if (!canSend()) return
        // The store is emptied before sending; records whose send fails are stored again by send.
        val pending = takePending()
        if (pending.isNotEmpty()) send(pending)
    }

    private fun record(category: String, name: String, params: Map<String, Any?>, immediate: Boolean) {
        if (!trackingEnabled) return
        // If AGBase.mContext can't be read, package and version go out as empty strings instead of
        // the event failing.
        val context = runCatching { AGBase.mContext }.getOrNull()
        // Null values are dropped from params, e.g. {"level": null, "amount": 0.0} goes out as
        // {"amount": 0.0}.
        val event = hashMapOf<String, Any>(
            "type" to "track",
            "category" to category,
            "event" to name,
            "params" to params.filterValues { it != null },
            "time" to System.currentTimeMillis(),
            "package" to (context?.packageName ?: ""),
            "version" to (context?.let { AppUtils.getVersionName(it) } ?: ""),
            "immediate" to immediate
        )
        LL.d(TAG, "$category/$name $params")
        // Decided per event at record time. An event recorded in the background is stored even if
        // the app returns to the foreground a moment later.
        if (canSend()) send(listOf(event)) else keep(event)
    }

    /**
     * A privacy check that throws counts as not agreed.
     */
    private fun canSend(): Boolean =
        trackingEnabled && isForeground() && runCatching { AnGuo.isAgreePrivacyPolicy() }.getOrDefault(false)

    private fun send(events: List<HashMap<String, Any>>) {
        // The network calls run as an IO task, so record returns before anything is sent.
        CoroutineTask.runIOTask {
            events.forEachIndexed { index, event ->
                try {
                    BaseApi.logApi.log(event)
                } catch (t: Throwable) {
                    LL.e(TAG, "send failed, kept for later: ${t.message}")
                    // Stops at the first failure and stores that event and all after it. With five
                    // events where the third fails, the first two are sent and events three to
                    // five are stored again.
                    events.drop(index).forEach { keep(it) }
                    return@runIOTask
                }
            }
        }
    }

    /**
     * Read, append and write happen under the object's lock, which takePending shares. Two threads
     * keeping at once don't lose each other's record, and none lands between takePending's read
     * and removal.
     */
    @Synchronized
    private fun keep(event: HashMap<String, Any>) {
        val list = readPending().toMutableList()
        list.add(event)
        // With 200 stored, adding one removes the oldest at index 0, leaving 200.
        while (list.size > MAX_PENDING) list.removeAt(0)
        // If the write fails, the error is swallowed and the event is not stored.
        runCatching { MMKV.defaultMMKV().encode(KEY_PENDING, gson.toJson(list)) }
    }

    @Synchronized
    private fun takePending(): List<HashMap<String, Any>> {
        val list = readPending()
        // Removed even when the read gave an empty list, so an unparsable entry is cleared here
        // too.
        runCatching { MMKV.defaultMMKV().removeValueForKey(KEY_PENDING) }
        return list
    }

    private fun readPending(): List<HashMap<String, Any>> = runCatching {
        // A missing key and unparsable JSON both give an empty list. Gson reads numbers in these
        // maps back as Double, so time returns as a floating-point value.
        val json = MMKV.defaultMMKV().decodeString(KEY_PENDING) ?: return emptyList()
        gson.fromJson<List<HashMap<String, Any>>>(json, object : TypeToken<List<HashMap<String, Any>>>() {}.type)
    }.getOrNull() ?: emptyList()
}
