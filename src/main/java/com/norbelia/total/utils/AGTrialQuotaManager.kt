/*
 * Caches the server's trial-quota snapshot and spends one trial use for a subject on behalf of an
 * activity. prefetch loads the snapshot on a background IO scope, but only once the privacy policy
 * is accepted. tryConsumeSilently first checks the cached snapshot to skip requests that would be
 * exhausted anyway. Otherwise it calls the consume endpoint from the activity's lifecycle scope,
 * refreshes the cache from the reply and routes to onAllowed or onExhausted. The shared
 * isConsuming flag allows one consume request at a time across all callers and is reset when that
 * job ends.
 */
package com.norbelia.total.utils

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.norbelia.total.AnGuo
import com.norbelia.total.R
import com.norbelia.total.bean.TrialQuotaSnapshot
import com.norbelia.total.net.api.BaseApi
import com.hjq.toast.Toaster
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import java.util.concurrent.atomic.AtomicBoolean

object AGTrialQuotaManager {
    private const val TAG = "AGTrialQuotaManager"

    private const val CONSUME_TIMEOUT_MS = 4000L
    private const val CODE_TOO_MANY_REQUESTS = 42900

    /**
     * Volatile because prefetch writes it from IO threads while tryConsumeSilently reads it on the
     * caller's thread; null means the quota is unknown, not exhausted.
     */
    @Volatile
    var cachedSnapshot: TrialQuotaSnapshot? = null
        private set

    /**
     * The SupervisorJob keeps one failed prefetch from cancelling the scope, so later prefetches
     * can still launch.
     */
    private val bgScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val isConsuming = AtomicBoolean(false)

    private fun clearConsumingFlag(error: Throwable?) {
        isConsuming.set(false)
    }

    fun prefetch() {
        if (!AnGuo.isAgreePrivacyPolicy()) {
            return
        }
        bgScope.launch {
            try {
                val response = withTimeout(CONSUME_TIMEOUT_MS) {
                    BaseApi.vipApi.getTrialQuota()
                }
                val snapshot = response?.data
                // Only a successful reply with data replaces the cache; failures and timeouts
                // leave the previous snapshot in place.
                if (response != null && response.isSuccess && snapshot != null) {
                    cachedSnapshot = snapshot
                    LL.d(
                        TAG,
                        "prefetch trial quota: enabled=${snapshot.enabled}, remaining=${snapshot.remainingCount}/${snapshot.totalCount}"
                    )
                }
            } catch (e: Throwable) {
                LL.w(TAG, "prefetch trial quota failed: ${e.message}")
            }
        }
    }

    fun resetAndPrefetch() {
        // Clearing first means that, until the new fetch lands, consume checks go to the server
        // instead of trusting the previous account's quota.
        cachedSnapshot = null
        prefetch()
    }

    fun tryConsumeSilently(
        activity: FragmentActivity,
        subject: String,
        onAllowed: () -> Unit,
        onExhausted: () -> Unit
    ) {
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }

        val cached = cachedSnapshot
        // A null cache falls through to the server; for example, enabled with remainingCount 0
        // calls onExhausted without any request.
        if (cached != null && (!cached.enabled || cached.remainingCount <= 0)) {
            onExhausted()
            return
        }

        // Only the caller that flips the flag proceeds; a second tap while a request is pending
        // returns without calling either callback.
        if (!isConsuming.compareAndSet(false, true)) {
            LL.d(TAG, "ignore rapid duplicate trial consume click")
            return
        }

        val job = activity.lifecycleScope.launch {
            val response = withContext(Dispatchers.IO) {
                withTimeout(CONSUME_TIMEOUT_MS) {
                    // runCatching turns request errors into a null response, which later leads to
                    // onExhausted.
                    runCatching { BaseApi.vipApi.consumeTrialQuota(subject) }
                        .onFailure { error ->
                            LL.w(TAG, "consumeTrialQuota request error: ${error.message}")
                        }
                        .getOrNull()
                }
            }

            // Checked again after the suspension, because the activity may have finished while the
            // request was pending.
            if (activity.isFinishing || activity.isDestroyed) {
                return@launch
            }

            val result = response?.data
            if (response != null && response.isSuccess && result != null) {
                // The cache is rebuilt from the consume result, so the next call's pre-check sees
                // the count after this use.
                cachedSnapshot = TrialQuotaSnapshot(
                    enabled = result.enabled,
                    totalCount = result.totalCount,
                    usedCount = result.usedCount,
                    remainingCount = result.remainingCount,
                    isReviewVersion = result.isReviewVersion,
                    appKey = result.appKey
                )
                if (result.allowed) {
                    // remainingCount already excludes this use, so a value of 0 picks the last-use
                    // string.
                    if (result.remainingCount > 0) {
                        Toaster.k(activity.getString(R.string.free_trial_applied_remaining, result.remainingCount))
                    } else {
                        Toaster.k(activity.getString(R.string.free_trial_applied_last))
                    }
                    onAllowed()
                    return@launch
                }
            } else if (response != null && response.code == CODE_TOO_MANY_REQUESTS) {
                val message = response.message
                if (!message.isNullOrBlank()) {
                    Toaster.k(message)
                }
                return@launch
            }

            // Reached on failure, timeout, missing data, a non-success reply other than the
            // rate-limit code, or a reply with allowed false.
            onExhausted()
        }
        // The handler runs whether the job completes, fails or is cancelled with the lifecycle, so
        // the flag cannot stay set.
        job.invokeOnCompletion(::clearConsumingFlag)
        if (job.isCompleted || job.isCancelled) {
            isConsuming.set(false)
        }
    }
}
