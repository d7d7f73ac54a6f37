/*
 * Launches the login screen from any FragmentActivity while keeping overlapping requests from
 * opening it twice, then reports the outcome to the request's own callback and to weakly held
 * global listeners. A caller gets a LoginRequest from with(), may attach a callback, and calls
 * execute(). execute() checks the current login, the activity's state and the shared isLoggingIn
 * flag under loginLock, then starts the login activity without asking for a result. The outcome is
 * read from the caller's lifecycle instead: a pause followed by a resume triggers a delayed check
 * of AGV2UserUtils.isLogin. The flag is cleared on success, failure, destroy or a five-minute
 * timeout.
 */
package com.norbelia.total.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.norbelia.total.R
import com.norbelia.total.activity.AGLoginActivity
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.LoginCallback
import com.norbelia.total.bean.LoginFailedStatus
import com.hjq.toast.Toaster
import java.lang.ref.WeakReference

/**
 * 统一登录管理器
 * 提供健壮的登录处理机制，支持多页面同时调用
 */
object AGLoginManager {
    private const val TAG = "AGLoginManager"

    /** A login callback in the onLoginSuccess/onLoginFailed form; failure may be left out. */
    interface LoginCallback : com.norbelia.total.bean.LoginCallback {
        fun onLoginSuccess(user: AGV2UserInfo?)
        fun onLoginFailed(status: LoginFailedStatus) {}
        override fun onSuccess(userInfo: AGV2UserInfo) = onLoginSuccess(userInfo)
        override fun onFailure(status: LoginFailedStatus) = onLoginFailed(status)
    }

    // 全局登录状态标记
    private var isLoggingIn = false
    /**
     * Set to the time in milliseconds whenever a launch is accepted, so that a stale in-progress
     * flag can be overridden once more than 2000 ms have passed.
     */
    private var lastLoginLaunchTime = 0L
    /**
     * Guards isLoggingIn and lastLoginLaunchTime; the global listener list is guarded separately
     * by synchronizing on the list itself.
     */
    private val loginLock = Any()

    // 全局登录状态监听
    private val globalCallbacks = mutableListOf<WeakReference<com.norbelia.total.bean.LoginCallback>>()

    /**
     * 创建登录请求构建器
     */
    fun with(activity: FragmentActivity): LoginRequest {
        // Each call builds a new request, and requests share only the object's state, so two
        // screens can hold independent callbacks.
        return LoginRequest(activity)
    }

    /**
     * 登录请求构建器
     */
    class LoginRequest(private val activity: FragmentActivity) {

        private var callback: com.norbelia.total.bean.LoginCallback? = null
        private val activityId = System.identityHashCode(activity)


        /**
         * This observer only detaches itself on destroy; result tracking is added separately by
         * setupLoginResultListener once a launch is accepted.
         */
        init {
            // 添加Activity生命周期监听，销毁时自动移除
            activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    // Activity销毁时移除自身监听
                    owner.lifecycle.removeObserver(this)
                }
            })
        }

        /**
         * 设置登录成功回调
         */
        fun callback(callback: com.norbelia.total.bean.LoginCallback): LoginRequest {
            // Replaces any earlier callback, so a request reports to at most one callback.
            this.callback = callback
            return this
        }

        /**
         * 执行登录
         */
        fun execute() {
            // 如果已经登录，直接回调成功
            if (AGV2UserUtils.isLogin) {
                // If isLogin is true but loginParams is null, execution falls through and the
                // login screen is launched anyway.
                val userInfo = AGV2UserUtils.loginParams
                if (userInfo != null) {
                    callback?.onSuccess(userInfo)
                    // 通知所有全局监听器
                    notifyLoginSuccess(userInfo)
                    return
                }
            }

            // 检查Activity是否可用
            if (activity.isFinishing || activity.isDestroyed) {
                // This check runs before the lock, so a dying activity never sets isLoggingIn.
                Log.e(TAG, "Activity已销毁或正在销毁，无法执行登录")
                callback?.onFailure(LoginFailedStatus.ACTIVITY_INVALID)
                notifyFailureListeners(LoginFailedStatus.ACTIVITY_INVALID)
                return
            }

            // 检查是否正在登录中
            synchronized(loginLock) {
                // Example: a launch at t=0 sets the flag; a second request at t=1500 is ignored;
                // one at t=2500 from a resumed activity overrides and launches again. An ignored
                // request gets no callback at all.
                val now = System.currentTimeMillis()
                val shouldOverride =
                    isLoggingIn && (now - lastLoginLaunchTime > 2000L) && activity.lifecycle.currentState.isAtLeast(
                        Lifecycle.State.RESUMED
                    )
                if (isLoggingIn && !shouldOverride) {
                    Log.w(TAG, "登录已在进行中，忽略此请求")
                    return
                }
                // Setting the flag and timestamp together inside the lock lets only one caller
                // pass to the launch.
                isLoggingIn = true
                lastLoginLaunchTime = now
            }

            try {
                // 启动登录页面
                val intent = Intent(activity, AGLoginActivity::class.java)
                activity.startActivity(intent)


                // 使用 LifecycleObserver 检测登录结果
                setupLoginResultListener()

            } catch (e: Exception) {
                // The flag is reset before callbacks fire, so a retry made from inside a callback
                // is not blocked.
                Log.e(TAG, "启动登录页面失败", e)
                resetLoginState()
                callback?.onFailure(LoginFailedStatus.EXCEPTION)
                notifyLoginFailure(LoginFailedStatus.EXCEPTION)
            }
        }

        /**
         * 设置登录结果监听 - 使用 LifecycleObserver 和超时机制
         */
        private fun setupLoginResultListener() {
            val loginStartTime = System.currentTimeMillis()
            // These locals are captured by both the observer and the timeout runnable, which all
            // run on the main thread.
            var hasLeftActivity = false
            val timeoutHandler = Handler(Looper.getMainLooper())

            // Declared lateinit so the timeout lambda can refer to the observer that is created
            // next.
            lateinit var lifecycleObserver: DefaultLifecycleObserver
            var isObserverActive = true

            lifecycleObserver = object : DefaultLifecycleObserver {
                // A pause marks that the login screen covered this activity. It is needed because
                // addObserver on an already-resumed lifecycle delivers onResume at once, and that
                // catch-up event must not count as a return.
                override fun onPause(owner: LifecycleOwner) {
                    // 当前页面被暂停，说明可能跳转到登录页面或其他页面
                    hasLeftActivity = true
                    Log.d(TAG, "Activity onPause - 已离开当前页面")
                }

                override fun onResume(owner: LifecycleOwner) {
                    Log.d(TAG, "Activity onResume - 返回当前页面，hasLeftActivity: $hasLeftActivity")

                    // 页面恢复时检查登录状态
                    if (hasLeftActivity && isObserverActive) {
                        // Clearing isObserverActive makes only the first return count and stops
                        // the timeout from acting later.
                        isObserverActive = false
                        owner.lifecycle.removeObserver(this)
                        timeoutHandler.removeCallbacksAndMessages(null)

                        // 延迟一点时间再处理登录结果，确保页面完全恢复
                        Handler(Looper.getMainLooper()).postDelayed({
                            handleLoginResult(loginStartTime)
                        }, 500)
                    }
                }

                override fun onDestroy(owner: LifecycleOwner) {
                    // Destroy clears the flag so other screens can launch login, but no callback
                    // or listener is notified.
                    Log.d(TAG, "Activity onDestroy - 清理登录状态")
                    isObserverActive = false
                    owner.lifecycle.removeObserver(this)
                    timeoutHandler.removeCallbacksAndMessages(null)
                    resetLoginState()
                }
            }

            // 添加生命周期监听
            activity.lifecycle.addObserver(lifecycleObserver)

            // 设置超时机制，防止监听器无限期存在
            timeoutHandler.postDelayed({
                // The timeout fires after 300000 ms and only while the observer is still waiting
                // on a live activity; it clears the flag without notifying anyone.
                if (isObserverActive && !activity.isFinishing && !activity.isDestroyed) {
                    Log.w(TAG, "登录超时，移除监听器")
                    isObserverActive = false
                    activity.lifecycle.removeObserver(lifecycleObserver)
                    resetLoginState()
                }
            }, 300000) // 5分钟超时
        }

        /**
         * 处理登录结果
         */
        private fun handleLoginResult(loginStartTime: Long) {
            try {
                val loginDuration = System.currentTimeMillis() - loginStartTime
                Log.d(TAG, "处理登录结果，登录持续时间: ${loginDuration}ms")
                // 防抖：若登录持续时间不足600ms且仍未就绪，延迟一小段再判定一次
                if (!AGV2UserUtils.isLogin && loginDuration < 600) {
                    Log.d(TAG, "登录时间过短且尚未就绪，短暂延迟复查")
                    Handler(Looper.getMainLooper()).postDelayed({
                        handleLoginResult(loginStartTime)
                    }, 350)
                    return
                }

                // 检查登录状态
                if (AGV2UserUtils.isLogin) {
                    val userInfo = AGV2UserUtils.loginParams
                    if (userInfo != null) {
                        Log.d(TAG, "登录成功: ${userInfo.isVip()}")
                        // 通知回调
                        callback?.onSuccess(userInfo)
                        // 通知所有全局监听器
                        notifyLoginSuccess(userInfo)
                        // 仅在登录成功时提示设置密码
                        if (callback == null && !activity.isFinishing && !activity.isDestroyed) {
                            if (!userInfo.hasPassword()) {
                                AGLoginUtils.promptSetPasswordIfNeeded(activity)
                            }
                        }
                    } else {
                        // A logged-in state with no user info is reported as CANCEL.
                        Log.d(TAG, "登录状态异常，用户信息为空")
                        callback?.onFailure(LoginFailedStatus.CANCEL)
                        notifyLoginFailure(LoginFailedStatus.CANCEL)
                    }
                } else {
                    Log.d(TAG, "登录取消或失败")
                    callback?.onFailure(LoginFailedStatus.CANCEL)
                    notifyLoginFailure(LoginFailedStatus.CANCEL)
                }
            } finally {
                // 重置登录状态
                resetLoginState()
            }
        }

        /**
         * 重置登录状态
         */
        private fun resetLoginState() {
            // Only the flag is cleared; lastLoginLaunchTime keeps its value.
            synchronized(loginLock) {
                isLoggingIn = false
            }

        }
    }

    /**
     * 创建登录启动器（兼容性方法）
     */
    fun createLegacyLauncher(
        activity: FragmentActivity,
        callback: com.norbelia.total.bean.LoginCallback
    ): ActivityResultLauncher<Intent> {
        // Must be called before the activity reaches STARTED, as registerForActivityResult
        // requires. This path never touches isLoggingIn or the global listeners.
        return activity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            // 处理登录Activity结果（用于兼容性）
            if (result.resultCode == Activity.RESULT_OK) {
                // Success requires RESULT_OK, non-null data, isLogin and a "user_info" extra of
                // the right type; anything else is reported as CANCEL.
                if (result.data != null && AGV2UserUtils.isLogin) {
                    // API 33 and above use the typed getSerializableExtra; older releases cast
                    // with as?, which yields null on a type mismatch.
                    val loginInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        result.data?.getSerializableExtra("user_info", AGV2UserInfo::class.java)
                    } else {
                        result.data?.getSerializableExtra("user_info") as? AGV2UserInfo
                    }
                    if (loginInfo != null) {
                        callback.onSuccess(loginInfo)
                    } else {
                        callback.onFailure(LoginFailedStatus.CANCEL)
                    }
                } else {
                    callback.onFailure(LoginFailedStatus.CANCEL)
                }
            } else {
                // 用户取消登录
                if (!AGV2UserUtils.isLogin) {
                    callback.onFailure(LoginFailedStatus.CANCEL)
                }
            }
        }
    }

    /**
     * 强制登录
     */
    fun forceLogin(
        activity: FragmentActivity,
    ): Boolean {
        // Returns true only when already logged in. Otherwise the activity is finished right after
        // launching login, so its destroy event clears the flag and no result is reported.
        if (!AGV2UserUtils.isLogin) {
            Toaster.i(R.string.please_login)
            login(activity)
            activity.finish()
            return false
        }
        return true
    }

    /**
     * 触发登录
     */
    fun login(
        context: Context,
    ) {
        // Non-FragmentActivity contexts skip the manager's guard and callbacks; NEW_TASK is
        // required to start an activity from a non-Activity context.
        if (context is FragmentActivity) {
            with(context).execute()
        } else {
            val intent = Intent(context, AGLoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    // ==================== 全局登录状态监听 ====================

    /**
     * 添加全局登录监听器
     * 这样可以在多个地方监听登录状态，不会泄漏Activity
     */
    fun addLoginCallback(callback: com.norbelia.total.bean.LoginCallback) {
        // References are weak, so a listener the caller does not hold strongly elsewhere, such as
        // an inline lambda, may be collected and stop receiving events. Duplicates are not
        // checked, so adding the same listener twice delivers each event twice.
        synchronized(globalCallbacks) {
            // 清理已经被GC的弱引用
            globalCallbacks.removeAll { it.get() == null }
            // 添加新的弱引用
            globalCallbacks.add(WeakReference(callback))
        }
    }

    /**
     * 移除全局登录监听器
     */
    fun removeLoginCallback(callback: com.norbelia.total.bean.LoginCallback) {
        synchronized(globalCallbacks) {
            // Matching uses equals, and dead references are purged in the same pass.
            globalCallbacks.removeAll { it.get() == callback || it.get() == null }
        }
    }

    /**
     * 通知登录成功 - 所有监听器
     */
    internal fun notifyLoginSuccess(userInfo: AGV2UserInfo) {
        // 在主线程中执行
        Handler(Looper.getMainLooper()).post {
            // This runs on the main thread whatever thread called notify. The flag is cleared only
            // after listeners run, inside the same posted block.
            synchronized(globalCallbacks) {
                globalCallbacks.removeAll { it.get() == null }
                globalCallbacks.toList().forEach { it.get()?.onSuccess(userInfo) }
            }
            synchronized(loginLock) {
                isLoggingIn = false
            }
        }
    }

    /**
     * 通知登录失败 - 所有监听器
     */
    internal fun notifyLoginFailure(status: LoginFailedStatus) {
        // 在主线程中执行
        Handler(Looper.getMainLooper()).post {
            synchronized(globalCallbacks) {
                globalCallbacks.removeAll { it.get() == null }
                // Listeners run while the list lock is held, in the order they were added.
                globalCallbacks.toList().forEach { it.get()?.onFailure(status) }
            }
            synchronized(loginLock) {
                isLoggingIn = false
            }
        }
    }

    /** Notifies global listeners of a failure without touching the in-progress flag. */
    private fun notifyFailureListeners(status: LoginFailedStatus) {
        Handler(Looper.getMainLooper()).post {
            synchronized(globalCallbacks) {
                globalCallbacks.removeAll { it.get() == null }
                globalCallbacks.toList().forEach { it.get()?.onFailure(status) }
            }
        }
    }

    /**
     * 清理所有全局监听器
     */
    fun clearAllCallbacks() {
        synchronized(globalCallbacks) {
            // Removes live listeners too, not only collected ones.
            globalCallbacks.clear()
        }
    }
}
