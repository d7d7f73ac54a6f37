/*
 * Gates an action behind login plus real-name verification. It answers at once when a per-user
 * MMKV entry and the login params both show verification; otherwise it asks the status endpoint
 * once and then launches AGRealNameActivity. While the page is open, its two callbacks are parked
 * in a map under a random request id carried in the Intent, and the page resolves them through
 * notifyVerified or notifyCancelled. An ON_DESTROY observer on the launching activity drops any
 * entry left over. saveCachedInfo and syncFromUserInfo keep the cache entry, keyed by prefix plus
 * trimmed user id, in step with the stored login params.
 */
package com.norbelia.total.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import com.norbelia.total.AnGuo
import com.norbelia.total.activity.AGRealNameActivity
import com.norbelia.total.bean.AGRealNameInfo
import com.norbelia.total.bean.AGRealNameVerifiedEvent
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.LoginCallback
import com.norbelia.total.bean.LoginFailedStatus
import com.norbelia.total.net.api.BaseApi
import com.tencent.mmkv.MMKV
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * 实名认证入口。上层业务唯一应当调用的就是这里：
 *
 * 1. `AGRealNameManager.ensureVerified(activity) { verified -> ... }`
 *    - 已登录且本地缓存显示已实名：直接回调。
 *    - 已登录但本地缓存未实名：走 1 次后端 `status` 校验，服务端为准再回调或拉起实名页。
 *    - 未登录：触发 [AGLoginManager]，登录成功后再同样比对一次缓存或后端。
 *    - 登录已取消 / 实名页已取消：调用 onCancel。
 * 2. `AGRealNameManager.openRealName(context)` / [createIntent]：仅纯 UI 入口，绕开 [AGLoginManager]。
 *
 * 实名状态写入 [MMKVUtils] 键 `ag_realname_masked_v1_<user_id>`，仅离线缓存。
 *
 * 实名页结果统一通过 EventBus [AGRealNameVerifiedEvent] 广播。
 */
object AGRealNameManager {

    private const val TAG = "AGRealNameManager"
    /**
     * clearCache deletes every key with this prefix; keyForUser appends the trimmed uid, so uid "
     * 42 " maps to "ag_realname_masked_v1_42".
     */
    private const val KEY_PREFIX = "ag_realname_masked_v1_"

    /**
     * Both callbacks live in one entry, so removing the entry lets at most one of them fire per
     * request.
     */
    private data class CallbackEntry(
            val onVerified: (AGRealNameInfo) -> Unit,
            val onCancel: () -> Unit,
    )

    /** requestId -> 双回调，进 Activity 期间常驻，断开时释放。 */
    private val pendingCallbacks = ConcurrentHashMap<String, CallbackEntry>()

    /** 防同一时刻多个入口并发触发 status 校验。 */
    private val checkingServer = AtomicBoolean(false)

    /** 静默查询一次后端 status，已登录用。verified 与 login_params 同步。 */
    private fun checkServerOrLaunch(
            activity: FragmentActivity,
            mandatory: Boolean,
            onVerified: (AGRealNameInfo) -> Unit,
            onCancel: () -> Unit
    ) {
        /**
         * Returns without calling either callback, so the caller sees no outcome at all.
         */
        if (activity.isFinishing || activity.isDestroyed) return

        /**
         * The fast path needs both checks: isVerifiedCached trusts login params first, so params
         * saying unverified force a server check even if the MMKV entry says verified.
         */
        val cached = getCachedInfo()
        // 本地缓存已实名且登录态也包含实名字段（跨 Activity 不至于走登录页）
        if (cached != null && cached.isVerified && isVerifiedCached()) {
            onVerified(cached)
            return
        }

        /**
         * If a check is already running, this call is dropped without queueing and neither
         * callback fires.
         */
        if (!checkingServer.compareAndSet(false, true)) return
        /**
         * The uid is captured before suspending, so a login switch during the request can be
         * detected below.
         */
        val requestUid = currentUserId()
        activity.lifecycleScope.launch {
            try {
                val info = withContext(Dispatchers.IO) {
                    try {
                        val response = BaseApi.realNameApi.getStatus()
                        // Only code 20000 counts; any other code, or a thrown error, yields null,
                        // which leads to launching the page.
                        if (response.code == 20000) {
                            response.data
                        } else {
                            null
                        }
                    } catch (e: Throwable) {
                        LL.w(TAG, "silent status check failed: ${e.message}")
                        null
                    }
                }
                // The activity may have finished while IO ran; in that case nothing fires and the
                // finally block still clears the flag.
                if (activity.isFinishing || activity.isDestroyed) return@launch

                // 后端不可达或登录会话在飞行中发生变化：保守走实名页，避免旧缓存误放行。
                if (info != null && requestUid.isNotEmpty() && requestUid == currentUserId()) {
                    // The captured uid is passed so saveCachedInfo re-checks it; unverified
                    // results are cached too.
                    saveCachedInfo(info, requestUid)
                    if (info.isVerified) {
                        onVerified(info)
                        return@launch
                    }
                }
                // Reached when the status is unknown, the user changed, or the server reports
                // unverified.
                val requestId = UUID.randomUUID().toString()
                pendingCallbacks[requestId] = CallbackEntry(onVerified, onCancel)
                // Once the launching activity is destroyed, its entry is gone, and a later result
                // from the page finds nothing to invoke.
                val observer = LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        pendingCallbacks.remove(requestId)
                    }
                }
                activity.lifecycle.addObserver(observer)
                activity.startActivity(createIntent(activity, mandatory, requestId))
            } finally {
                // Runs on every exit, including return@launch, exceptions and scope cancellation,
                // so a later call can check again.
                checkingServer.set(false)
            }
        }
    }

    /** 实名页 → 外部唯一入口。带 requestId 进入即能在断开时通过 lifecycle 自动移除回调。 */
    @JvmStatic
    @JvmOverloads
    fun createIntent(context: Context, mandatory: Boolean = false,
                     requestId: String? = null): Intent {
        val intent = Intent(context, AGRealNameActivity::class.java)
        intent.putExtra("extra_real_name_mandatory", mandatory)
        // A blank id is left out, so pages opened through openRealName have no callbacks to
        // resolve.
        if (!requestId.isNullOrBlank()) {
            intent.putExtra("extra_real_name_request_id", requestId)
        }
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return intent
    }

    /** 纯 UI 入口。 */
    @JvmStatic
    @JvmOverloads
    fun openRealName(context: Context, mandatory: Boolean = false) {
        // No callbacks are registered; results are only visible through EventBus or the cache.
        context.startActivity(createIntent(context, mandatory))
    }

    /**
     * 主业务入口：保证用户已登录且已实名。
     * - 未登录：触发登录。
     * - 服务端返回已实名：写本地缓存 + 回调。
     * - 服务端返回未实名：拉起实名页。
     */
    @JvmStatic
    @JvmOverloads
    fun ensureVerified(
            activity: FragmentActivity,
            mandatory: Boolean = AnGuo.isRequireRealName(),
            onVerified: (AGRealNameInfo) -> Unit,
            onCancel: () -> Unit = {},
    ) {
        if (activity.isFinishing || activity.isDestroyed) return
        // Login failure maps to onCancel; on success checkServerOrLaunch re-checks the activity
        // state itself.
        if (!AGV2UserUtils.isLogin()) {
            AGLoginManager.with(activity)
                    .callback(object : LoginCallback {
                        override fun onSuccess(user: AGV2UserInfo) {
                            checkServerOrLaunch(activity, mandatory, onVerified, onCancel)
                        }

                        override fun onFailure(status: LoginFailedStatus) {
                            onCancel()
                        }
                    })
                    .execute()
            return
        }
        checkServerOrLaunch(activity, mandatory, onVerified, onCancel)
    }

    /** 读缓存；未登录或无键返回 null。 */
    fun getCachedInfo(): AGRealNameInfo? {
        if (!AGV2UserUtils.isLogin()) return null
        val key = keyForUser(currentUserId())
        // A blank uid gives an empty key, so MMKV is skipped and only the login params are
        // consulted.
        if (key.isNotEmpty()) {
            MMKVUtils.get(key, AGRealNameInfo::class.java)?.let { return it }
        }
        // 回源到登录响应里的实名字段
        val params = AGV2UserUtils.getLoginParams() ?: return null
        // Builds an entry from the login response with a fixed second field of 1; null masked
        // fields become empty strings.
        return if (params.isRealNameVerified) {
            AGRealNameInfo(
                    true,
                    1,
                    params.real_name_masked ?: "",
                    params.id_card_masked ?: "",
                    params.real_name_verified_at ?: "",
            )
        } else {
            null
        }
    }

    /** 当前是否已实名（仅看本地已缓存数据）。 */
    fun isVerifiedCached(): Boolean {
        if (!AGV2UserUtils.isLogin()) return false
        // Login params win when present; when they are absent, currentUserId is empty, so
        // getCachedInfo also returns null and the result is false.
        AGV2UserUtils.getLoginParams()?.let { return it.isRealNameVerified }
        return getCachedInfo()?.isVerified == true
    }

    /** 在指定 user 对象上判定是否已实名。 */
    fun isVerifiedFor(user: AGV2UserInfo?): Boolean {
        if (!AGV2UserUtils.isLogin()) return false
        // The given user's own flag decides; only a null user falls back to the cache.
        if (user != null) return user.isRealNameVerified
        return getCachedInfo()?.isVerified == true
    }

    /** 清除全部实名缓存。 */
    fun clearCache() {
        try {
            val mmkv = MMKV.defaultMMKV()
            // Only the default MMKV instance is scanned; allKeys may return null, and errors are
            // logged rather than thrown.
            mmkv.allKeys()?.forEach { key ->
                if (key.startsWith(KEY_PREFIX)) mmkv.removeValueForKey(key)
            }
        } catch (e: Throwable) {
            LL.e(TAG, "clearCache error: ${e.message}")
        }
    }

    /** 实名页成功后内部调用。移除 requestId 对应的回调并回调已实名。 */
    internal fun notifyVerified(requestId: String?, info: AGRealNameInfo) {
        if (!requestId.isNullOrBlank()) {
            // Removing before invoking means a repeated notify for the same id does nothing.
            pendingCallbacks.remove(requestId)?.onVerified?.invoke(info)
        }
    }

    internal fun notifyCancelled(requestId: String?) {
        if (!requestId.isNullOrBlank()) {
            pendingCallbacks.remove(requestId)?.onCancel?.invoke()
        }
    }

    /**
     * Reaches all EventBus subscribers, independent of any per-request callbacks.
     */
    internal fun broadcastVerified(info: AGRealNameInfo) {
        EventBus.getDefault().post(AGRealNameVerifiedEvent(info))
    }

    /** 写本地缓存并把 AGV2UserInfo 上对应字段同步。校验 user_id 防串号。 */
    fun saveCachedInfo(info: AGRealNameInfo, expectedUserId: String? = null) {
        if (!AGV2UserUtils.isLogin()) return
        val currentUid = currentUserId()
        if (currentUid.isEmpty()) return
        // A null or blank expected id skips this check; otherwise, for example, expected "42" with
        // current "43" discards the write.
        if (!expectedUserId.isNullOrBlank() && expectedUserId.trim() != currentUid) {
            LL.w(TAG, "discard stale realname cache write: expected=$expectedUserId current=$currentUid")
            return
        }
        val key = keyForUser(currentUid)
        if (key.isNotEmpty()) {
            MMKVUtils.put(key, info)
        }
        val params = AGV2UserUtils.getLoginParams() ?: return
        // The params object must belong to the current user before its fields are overwritten.
        if (params.user_id.trim() != currentUid) return
        val nextName = info.maskedName ?: ""
        val nextIdCard = info.maskedIdCard ?: ""
        val nextVerifiedAt = info.verifiedAt ?: ""
        // null and "" compare equal here, so a write that changes nothing causes no persist and no
        // event.
        val unchanged = params.is_real_name_verified == info.isVerified
                && (params.real_name_masked ?: "") == nextName
                && (params.id_card_masked ?: "") == nextIdCard
                && (params.real_name_verified_at ?: "") == nextVerifiedAt
        if (unchanged) return
        params.is_real_name_verified = info.isVerified
        params.real_name_masked = nextName
        params.id_card_masked = nextIdCard
        params.real_name_verified_at = nextVerifiedAt
        // The params are persisted before being posted, so subscribers reading storage see the new
        // values.
        MMKVUtils.put("AG_V2_LOGIN_PARAMS", params)
        // 广播本地登录参数变化（仅内部 UI 刷新）。
        EventBus.getDefault().post(params)
    }

    /** 服务端权威：用 userInfo 同步到本地缓存。 */
    fun syncFromUserInfo(user: AGV2UserInfo) {
        // Writes under the given user's id without checking the current login, so it can update
        // another account's entry.
        val uid = user.user_id.trim()
        if (uid.isEmpty()) return
        val key = keyForUser(uid)
        if (key.isEmpty()) return
        val existing = MMKVUtils.get(key, AGRealNameInfo::class.java)
        if (user.isRealNameVerified) {
            // Blank server fields keep the existing cached values, e.g. an empty masked name from
            // the server leaves the stored one in place.
            MMKVUtils.put(key, (existing ?: AGRealNameInfo()).copy(
                    true,
                    1,
                    (user.real_name_masked ?: "").ifBlank { existing?.maskedName ?: "" },
                    (user.id_card_masked ?: "").ifBlank { existing?.maskedIdCard ?: "" },
                    (user.real_name_verified_at ?: "").ifBlank { existing?.verifiedAt ?: "" },
            ))
        } else if (existing?.isVerified == true) {
            // 服务端明确未实名 -> 清掉旧缓存
            MMKV.defaultMMKV().removeValueForKey(key)
        }
    }

    // ===== 内部辅助 =====

    internal fun currentUserId(): String {
        // Empty when there are no login params; keyForUser then yields no key.
        return AGV2UserUtils.getLoginParams()?.user_id.orEmpty().trim()
    }

    private fun keyForUser(uid: String): String {
        val tag = uid.trim()
        // An empty result means "no key", and every caller skips MMKV for it.
        return if (tag.isNotEmpty()) "$KEY_PREFIX$tag" else ""
    }

}
