/*
 * Sets up an Android app from its Application and main Activity through one singleton. init
 * records the debug flag and context, prepares local storage and UI libraries, chooses server
 * hosts, then calls initSdk. initSdk holds back third-party SDK setup until the privacy agreement
 * is stored, queuing each callback and replaying them in order once it proceeds. Feature switches
 * are volatile fields set by chainable setters; the real-name getters first apply a remote mode
 * that can override the local values. Menu helpers build and handle the main options menu,
 * startMain sends launch to the main screen or the agreement page, and the remaining helpers pick
 * server environments and schedule daily weather work.
 */
package com.norbelia.total

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Build
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.fragment.app.FragmentActivity
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.norbelia.total.activity.PolicyAgreementActivity
import com.norbelia.total.channel.XUpdateServiceImpl
import com.norbelia.total.dialog.AGPopupUtils
import com.norbelia.total.hander.CrashHandler
import com.norbelia.total.hander.ReleaseTree
import com.norbelia.total.net.AGOkHttpUtils
import com.norbelia.total.net.JustOneNet
import com.norbelia.total.net.retrofit.constant.ServerUrlConfig
import com.norbelia.total.receiver.LanguageChangeReceiver
import com.norbelia.total.tracker.AppTracker
import com.norbelia.total.utils.AGLangUtils
import com.norbelia.total.utils.AGScanUtils
import com.norbelia.total.utils.AGSettingPageUtils
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.utils.AnGuoParams
import com.norbelia.total.utils.AppIconUtils
import com.norbelia.total.utils.DeviceUtils
import com.norbelia.total.utils.LL
import com.norbelia.total.utils.PackageMappingUtils
import com.norbelia.total.utils.QQLoginUtils
import com.norbelia.total.utils.ScreenUtil
import com.norbelia.total.utils.UmUtils
import com.norbelia.total.utils.WebInitUtils
import com.norbelia.total.worker.WeatherWorker
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import com.hjq.permissions.XXPermissions
import com.hjq.toast.Toaster
import com.kongzue.dialogx.DialogX
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.interfaces.BaseDialog
import com.kongzue.dialogxmaterialyou.style.MaterialYouStyle
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mmkv.MMKV
import java.util.Calendar
import java.util.concurrent.TimeUnit
import net.gotev.uploadservice.UploadServiceConfig
import timber.log.Timber

object AnGuo {

    private const val TAG = "Anguo"

    /** SDK 初始化标记，防止多次/提前执行 */
    @Volatile
    private var isSdkInitialized = false

    /** 隐私同意前暂存的初始化回调队列 */
    private val pendingInitCallbacks: MutableList<() -> Unit> = mutableListOf()

    /**
     * Channel id shared by createNotificationChannel and UploadServiceConfig.initialize, so the
     * upload service is configured with the channel this code creates.
     */
    const val notificationChannelID = "TestChannel"

    /**
     * Checked only when the VIP menu item is tapped; false turns that tap into a no-op.
     */
    @Volatile
    private var isShowVip = true

    /**
     * Serves as the default for the showAi parameter of onCreateOptionsMenu, so a menu built
     * without that argument follows this switch.
     */
    @Volatile
    private var isShowAi = false

    /** 是否显示真实姓名采集入口，默认关闭 */
    @Volatile
    private var isShowRealName = false

    /** 是否要求实名认证，默认关闭 */
    @Volatile
    private var isRequireRealName = false

    /**
     * 进入主界面时是否强制实名认证，默认关闭；仅在 isRequireRealName 为 true 时才能开启。
     */
    @Volatile
    private var isEnforceRealNameOnLaunch = false

    /**
     * 远程服务端下发的实名认证模式；为 null 时从 AnGuoParams.netWorkParams.real_name_mode 读取。
     * 模式语义：
     * - -1 关闭实名相关能力
     * - 0  按本地配置
     * - 1  显示实名采集入口，其余按本地配置
     * - 2  强制实名认证（进入主界面前必须完成）
     */
    @Volatile
    private var remoteRealNameMode: Int? = null

    /** TTS 入口开关，默认关闭 */
    @Volatile
    private var isShowTts = false

    /**
     * Defaults to true, unlike the AI, TTS and real-name switches, which start off.
     */
    @Volatile
    private var isShowMoreApps = true

    /**
     * Runs on each creation of the main Activity, in order: update check, JustOneNet setup, then
     * BaseDialog.cleanAll.
     */
    private fun onCreateDefault(activity: FragmentActivity) {
        XUpdateServiceImpl.update(activity)
        JustOneNet.initAll()
        BaseDialog.cleanAll()
    }

    /**
     * The splash screen is installed before the shared setup runs, so callers should invoke this
     * early in the Activity's onCreate.
     */
    fun onCreate(activity: AppCompatActivity) {
        activity.installSplashScreen()
        onCreateDefault(activity)
    }

    fun onBackPressed(activity: FragmentActivity) {
        // 退出应用弹窗
        AGPopupUtils.exitPop(activity)
    }

    /**
     * Handles taps on the items added by onCreateOptionsMenu; other ids fall through untouched,
     * and the caller still decides what its own onOptionsItemSelected returns.
     */
    fun onOptionsItemSelected(item: MenuItem, activity: Activity) {
        when (item.itemId) {
            R.id.ag_menu_main_vip -> {
                if (isShowVip) {
                    AGSettingPageUtils.openVip(activity)
                }
            }

            R.id.ag_menu_main_about -> {
                AGSettingPageUtils.openAbout(activity)
            }

            R.id.ag_menu_main_integral -> {
                AGSettingPageUtils.openIntegral(activity)
            }

            R.id.ag_menu_main_ai -> {
                AGSettingPageUtils.openAI(activity)
            }

            // 扫一扫入口：已登录时启动扫描
            R.id.ag_menu_main_scan -> {
                // The scan is skipped without feedback when the user is logged out or the Activity
                // is not a FragmentActivity, because startScan needs a FragmentActivity.
                if (activity is FragmentActivity && AGV2UserUtils.isLogin()) {
                    AGScanUtils.startScan(activity)
                }
            }
        }
    }

    /**
     * 在 onPrepareOptionsMenu 中调用，动态控制扫一扫图标的可见性：
     * - 仅当用户已登录且宿主 App 已声明相机权限时才显示；
     * - 未登录或无权限时隐藏。
     */
    fun onPrepareOptionsMenu(menu: Menu) {
        // Returns early when the scan item was never added, which happens when onCreateOptionsMenu
        // ran with showScan false or while logged out.
        val scanItem = menu.findItem(R.id.ag_menu_main_scan) ?: return
        // Reads AGBase.mContext, so init must have run before the menu is prepared.
        val show = AGV2UserUtils.isLogin()
            && AGScanUtils.isCameraPermissionDeclared(AGBase.mContext)
        scanItem.isVisible = show
    }

    /**
     * JvmOverloads lets Java callers pass only a leading subset of the arguments. Items are placed
     * by their order values (VIP 10, AI 11, integral 12, about 30, scan 35, search 40), so search
     * sorts last even though it is added first.
     */
    @JvmOverloads
    fun onCreateOptionsMenu(
        context: Context,
        menu: Menu,
        showAbout: Boolean = true,
        showSearView: Boolean = false,
        showIntegral: Boolean = true,
        showAi: Boolean = isShowAi(),
        searViewHint: String? = null,
        searViewListener: SearchView.OnQueryTextListener? = null,
        searViewCloseListener: SearchView.OnCloseListener? = null,
        showScan: Boolean = true
    ) {
        if (showSearView) {
            val searchItem = menu.add(0, R.id.ag_menu_main_search, 40, R.string.search)
            searchItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
            // Hint and both listeners may be null; with null listeners the SearchView reports
            // nothing back to the caller.
            val searchView = SearchView(context, null, R.style.MySearchViewStyle).apply {
                queryHint = searViewHint
                setOnQueryTextListener(searViewListener)
                setOnCloseListener(searViewCloseListener)
            }
            // 设置搜索图标
            searchView.findViewById<ImageView>(androidx.appcompat.R.id.search_button).setImageDrawable(
                AppIconUtils.getAppIcon(
                    context
                )
            )
            // Combined with COLLAPSE_ACTION_VIEW, this shows the item as an icon that expands into
            // the SearchView when tapped.
            searchItem?.actionView = searchView
        }
        // The VIP item is added on every call; isShowVip affects only what a tap on it does.
        val vipItem = menu.add(0, R.id.ag_menu_main_vip, 10, R.string.open_vip)
        vipItem.setIcon(R.mipmap.vip)
        vipItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

        // showAi's default is read at call time, so showAi(true) has to run before the menu is
        // created for the AI item to appear without an explicit argument.
        if (showAi) {
            menu.add(0, R.id.ag_menu_main_ai, 11, R.string.ai_assistant)
                .apply {
                    setIcon(R.mipmap.ai)
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                }
        }

        menu.add(0, R.id.ag_menu_main_integral, 12, R.string.recommended_for_you).apply {
            setIcon(R.mipmap.gift)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        if (showAbout) {
            menu.add(0, R.id.ag_menu_main_about, 30, R.string.my_account).apply {
                setIcon(R.mipmap.my_account_white)
                setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            }
        }
        // 扫一扫入口仅在已登录且已声明相机权限时添加（SHOW_AS_ACTION_NEVER）；
        // 之后的可见性由 onPrepareOptionsMenu 控制。
        if (showScan && AGV2UserUtils.isLogin()
            && AGScanUtils.isCameraPermissionDeclared(AGBase.mContext)
        ) {
            menu.add(0, R.id.ag_menu_main_scan, 35, R.string.ag_scan_title).apply {
                setIcon(R.drawable.ic_scan_white)
                setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            }
        }
    }

    /**
     * Call once from Application.onCreate. The debug flag and context are set first because later
     * steps read them, and MMKV is initialized before any decode. Library steps run inside
     * runInitSafely, so a failing step is logged and the rest continue; MMKV.initialize sits
     * outside it, so an error there propagates to the caller.
     */
    fun init(
        context: Application,
        debug: Boolean? = null,
        doSomeThing: () -> Unit = {}
    ) {
        // 未显式指定时按 Application 的 debuggable 标记判断
        AGBase.mDebug = debug ?: kotlin.runCatching {
            // The bit test yields true only when FLAG_DEBUGGABLE is set in flags; any exception
            // falls back to false, which treats the build as release.
            context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        }.getOrDefault(false)
        AGBase.mContext = context
        MMKV.initialize(context)
        runInitSafely("PackageMappingUtils.initLocalConfig") { PackageMappingUtils.initLocalConfig(context) }
        runInitSafely("Toaster.init") { Toaster.b(context) }
        runInitSafely("AppTracker.init") { AppTracker.init(context) }
        runInitSafely("AGLangUtils.init") { AGLangUtils.init(context) }
        runInitSafely("LanguageChangeReceiver.register") {
            // Keeps the registered receiver in languageReceiver.
            languageReceiver = LanguageChangeReceiver.register(context)
        }
        runInitSafely("DialogX.init") {
            DialogX.init(context);
            setDialogX(context)
        }

        // Only debuggable builds read the stored custom base URL that showEnvSwitchDialog writes;
        // release builds always get null here and end in setToRelease.
        val customUrl = kotlin.runCatching {
            // 调试构建：优先使用自定义的域名
            if (AGBase.mDebug) {
                MMKV.defaultMMKV()?.decodeString("ag_custom_base_url", null)
            } else {
                null
            }
        }.getOrNull()
        // A non-empty stored URL wins over the debug and release defaults and is written to both
        // overrides; an empty string counts as absent.
        if (!customUrl.isNullOrEmpty()) {
            ServerUrlConfig.overrideGoBaseUrl = customUrl
            ServerUrlConfig.overrideBaseUrl = customUrl
            ServerUrlConfig.overridePhpBaseUrl = if (customUrl == "https://go.service.example") {
                "https://api.service.example"
            } else {
                "https://t-api.service.example"
            }
            AGOkHttpUtils.syncDomains()
        } else if (AGBase.mDebug) {
            setToDebug()
        } else {
            setToRelease()
        }

        // initSdk runs last so it sees the final debug flag and server hosts; before consent it
        // only queues doSomeThing.
        initSdk(context, doSomeThing)
    }

    /** 隐私同意状态 */
    fun isAgreePrivacyPolicy(): Boolean {
        // When UmUtils.isGoogle() is true, consent counts as given, so initSdk proceeds at once
        // and startMain never shows the agreement page.
        if (UmUtils.isGoogle()) {
            return true
        }
        // A missing agree_privacy key reads as false, meaning not agreed; MMKV must already be
        // initialized by init.
        return MMKV.defaultMMKV().decodeBool("agree_privacy", false)
    }

    /**
     * 启动 App 主界面：按「用户是否同意隐私政策」进入 [mainActivity] 或协议页。
     */
    fun startSplash(activity: Activity, mainActivity: Class<*>) {
        // Identical to startMain; kept as a separate entry point for splash screens.
        startMain(activity, mainActivity)
    }

    /**
     * 记录主界面类名后启动 [mainActivity]，使用方式同 [startSplash]。
     */
    fun startMain(activity: Activity, mainActivity: Class<*>) {
        // The class name is stored so getMainActivity can resolve it later with Class.forName.
        MMKV.defaultMMKV().encode("main_activity_name", mainActivity.name)
        startMain(activity, mainActivity, Intent(activity, mainActivity))
    }

    /**
     * 带自定义目标 [destination] 的启动封装，目标类替换为 [mainActivity]：
     * - 已同意：直接 `startActivity` + `finish()`；
     * - 未同意：跳转到 [PolicyAgreementActivity]，并把目标 Intent 作为扩展数据透传。
     */
    fun startMain(activity: Activity, mainActivity: Class<*>, destination: Intent) {
        // Copies destination and replaces its component, keeping its extras, data and flags while
        // always targeting mainActivity.
        val intent = Intent(destination).setClass(activity, mainActivity)
        // Only the four URI-grant flags, data/type and clipData are copied onto the agreement
        // intent, so URI access granted for the destination also reaches the agreement screen; all
        // other flags stay on the nested intent stored in the extra.
        if (!isAgreePrivacyPolicy()) {
            // 未同意：改跳 PolicyAgreementActivity 展示协议；
            // 同时继承目标 Intent 的 data/type/URI 授权 flag/clipData。
            val policy = Intent(activity, PolicyAgreementActivity::class.java)
                .putExtra(
                    "com.norbelia.total.extra.CONSENT_DESTINATION",
                    intent
                )
                .setDataAndType(intent.data, intent.type)
                .addFlags(
                    intent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION
                        or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        or Intent.FLAG_GRANT_PREFIX_URI_PERMISSION)
                )
            // clipData is copied too because URI grants can travel in ClipData entries as well as
            // in the data URI.
            policy.clipData = intent.clipData
            activity.startActivity(policy)
            // Both branches finish the calling Activity, so the launching screen does not stay on
            // the back stack.
            activity.finish()
        } else {
            activity.startActivity(intent)
            activity.finish()
        }
    }

    fun getMainActivity(): Class<*> {
        // Before startMain has ever run, the stored name is empty and Class.forName throws
        // ClassNotFoundException.
        val className = MMKV.defaultMMKV().decodeString("main_activity_name", "")
        return Class.forName(className ?: "")
    }

    /**
     * 要求用户完成实名认证；[enforceOnMainLaunch] 为 true 时进入主界面前强制认证
     */
    @JvmOverloads
    @JvmStatic
    fun requireRealName(
        require: Boolean = true,
        enforceOnMainLaunch: Boolean = false
    ): AnGuo {
        isRequireRealName = require
        // Enforcement can only be on when require is on; for example, requireRealName(false, true)
        // leaves it off.
        isEnforceRealNameOnLaunch = require && enforceOnMainLaunch
        // require true also turns on the real-name entry, but require false leaves isShowRealName
        // as it was.
        if (require) {
            isShowRealName = true
        }
        return this
    }

    /**
     * 是否要求主界面进入前必须完成实名认证
     */
    @JvmStatic
    fun isEnforceRealNameOnLaunch(): Boolean {
        // Remote mode takes priority: -1 forces false, 2 forces true, and 0 or 1 fall back to both
        // local flags. Example: with local require and enforce both true, remote -1 still returns
        // false.
        val mode = resolveRemoteRealNameMode()
        if (mode == -1) {
            return false
        }
        if (mode == 2) {
            return true
        }
        return isRequireRealName && isEnforceRealNameOnLaunch
    }

    /**
     * 是否要求实名认证
     */
    @JvmStatic
    fun isRequireRealName(): Boolean {
        // Same precedence as isEnforceRealNameOnLaunch; mode 1 only concerns entry visibility, so
        // here it behaves like 0.
        val mode = resolveRemoteRealNameMode()
        if (mode == -1) {
            return false
        }
        if (mode == 2) {
            return true
        }
        return isRequireRealName
    }

    /**
     * 设置是否显示 TTS 入口
     */
    @JvmOverloads
    @JvmStatic
    fun showTts(show: Boolean = true): AnGuo {
        isShowTts = show
        return this
    }

    @JvmOverloads
    @JvmStatic
    fun showAi(show: Boolean = true): AnGuo {
        isShowAi = show
        return this
    }

    /**
     * 获取是否显示 TTS 入口
     */
    @JvmStatic
    fun isShowTts(): Boolean {
        return isShowTts
    }

    /**
     * 获取是否显示AI助手
     */
    @JvmStatic
    fun isShowAi(): Boolean {
        return isShowAi
    }

    /** 仅供分发层：写入远程下发的实名模式；非法值按 0 处理 */
    internal fun applyRemoteRealNameMode(mode: Int) {
        // Values outside -1..2 are stored as 0, for example 5 becomes 0. Once written, this value
        // hides netWorkParams from every later read, because resolveRemoteRealNameMode checks it
        // first.
        remoteRealNameMode = if (mode == -1 || mode == 0 || mode == 1 || mode == 2) mode else 0
    }

    /**
     * 解析远程下发的实名认证模式：
     * - 已显式写入 [remoteRealNameMode] 时直接使用；
     * - 否则从 [AnGuoParams.netWorkParams]?.real_name_mode 动态读取；
     * - 两者都不存在/非法/读取异常时回退 0。
     */
    private fun resolveRemoteRealNameMode(): Int {
        // Read into a local once, so a concurrent write between the null check and the return
        // cannot change the result.
        val cached = remoteRealNameMode
        if (cached != null) return cached
        // Null remote params and any exception while reading both yield 0. Nothing is cached on
        // this path, so params that arrive later are picked up on the next call.
        return runCatching {
            val mode = AnGuoParams.netWorkParams?.real_name_mode ?: 0
            if (mode == -1 || mode == 0 || mode == 1 || mode == 2) mode else 0
        }.getOrDefault(0)
    }

    /**
     * 显示实名采集入口；与 [requireRealName] 配合使用。
     */
    @JvmOverloads
    @JvmStatic
    fun showRealName(show: Boolean = true): AnGuo {
        isShowRealName = show
        return this
    }

    /**
     * 是否显示真实姓名采集相关能力。
     */
    @JvmStatic
    fun isShowRealName(): Boolean {
        // Example: remote mode 1 with showRealName(false) still returns true, while remote 0
        // returns the local false.
        val mode = resolveRemoteRealNameMode()
        if (mode == -1) {
            return false
        }
        // 1/2 始终展示入口，0 按本地配置
        if (mode == 1 || mode == 2) {
            return true
        }
        return isShowRealName
    }

    @JvmOverloads
    @JvmStatic
    fun showMoreApps(show: Boolean = true): AnGuo {
        isShowMoreApps = show
        return this
    }

    @JvmOverloads
    @JvmStatic
    fun showVip(show: Boolean = true): AnGuo {
        isShowVip = show
        return this
    }

    /**
     * 关闭会员入口（[showVip] 的语义化 alias），供不提供会员能力的应用调用。
     */
    @JvmStatic
    fun hideVip(): AnGuo {
        isShowVip = false
        return this
    }

    /**
     * 获取是否显示VIP
     */
    @JvmStatic
    fun isShowVip(): Boolean {
        return isShowVip
    }

    @JvmStatic
    fun isShowMoreApps(): Boolean {
        return isShowMoreApps
    }

    /**
     * 单个 SDK 初始化步骤失败时仅记录并吞掉，避免一个 SDK 崩溃拖垮整个 init 流程。
     */
    private inline fun runInitSafely(name: String, block: () -> Unit) {
        // Catches Throwable, so Errors are swallowed as well as Exceptions; being inline, the
        // block is expanded at each call site rather than passed as a lambda object.
        try {
            block()
        } catch (t: Throwable) {
            LL.e(TAG, "AnGuo init step [$name] failed: ${t.message}", t)
        }
    }

    /**
     * Applies global DialogX settings: Material You style, bottom enter and exit animations of 300
     * ms for MessageDialog, and a theme that follows the system.
     */
    private fun setDialogX(context: Application) {
        DialogX.init(context)
        DialogX.DEBUGMODE = AGBase.mDebug
        DialogX.globalStyle = MaterialYouStyle.style()
        MessageDialog.overrideEnterAnimRes = R.anim.anim_dialogx_bottom_enter
        MessageDialog.overrideExitAnimRes = R.anim.anim_dialogx_bottom_exit
        MessageDialog.overrideEnterDuration = 300
        MessageDialog.overrideExitDuration = 300
        DialogX.globalTheme = DialogX.THEME.AUTO

        // On large screens, dialog width is capped at 520 dp, converted to pixels for the current
        // density.
        if (ScreenUtil.isLargeScreen(context)) {
            DialogX.dialogMaxWidth = ScreenUtil.dp2px(context, 520)
        }
    }


    /**
     * 实际执行 SDK 初始化的逻辑。用户未同意隐私政策前不初始化第三方 SDK。
     *
     * @param context  Application 上下文
     * @param doSomeThing 业务侧的额外初始化回调；若尚未同意隐私政策，会按调用顺序暂存到队列，
     *                     待 SDK 初始化完成后由本方法内部回放执行一次。
     */
    @Synchronized
    fun initSdk(
        context: Application,
        doSomeThing: () -> Unit = {}
    ) {
        // 拦截：必须用户同意隐私政策后方可初始化第三方 SDK
        if (!isAgreePrivacyPolicy()) {
            // Before consent, nothing but queuing happens. Every call adds its callback, so
            // calling init several times before consent replays each callback once, in submission
            // order.
            LL.e(TAG, "initSdk 拦截：用户尚未同意隐私政策，暂存初始化任务，禁止提前初始化第三方SDK")
            synchronized(pendingInitCallbacks) {
                pendingInitCallbacks.add(doSomeThing)
            }
            return
        }

        // 防重复：SDK 已初始化过，直接执行本次回调（不再重复初始化核心组件）
        if (isSdkInitialized) {
            // After a successful run, later calls only execute their own callback immediately,
            // with failures logged.
            LL.w(TAG, "initSdk 提示：SDK 已经初始化过，不再重复初始化核心组件")
            runCatching { doSomeThing() }.onFailure {
                LL.e(TAG, "执行 initSdk 附加回调异常: ${it.message}")
            }
            return
        }

        // Set before any step runs, so steps that fail are not retried by later calls; the method
        // is @Synchronized on AnGuo, so two threads cannot both pass the check above.
        isSdkInitialized = true
        AGBase.init(context)
        runInitSafely("Timber.plant") {
            if (AGBase.mDebug) {
                Timber.plant(Timber.DebugTree())
            } else {
                Timber.plant(ReleaseTree())
            }
        }
        runInitSafely("CrashHandler") {
            // Replaces the process-wide default handler, so uncaught exceptions on any thread
            // reach CrashHandler.
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler(context))
        }
        runInitSafely("SmartRefreshLayout") {
            // The lambda's context parameter shadows the Application, so headers and footers are
            // built with each layout's own context; these creators serve as defaults for layouts
            // created afterwards.
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
                createRefreshHeader(context, layout)
            }

            SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
                ClassicsFooter(context).setDrawableSize(20f)
            }
        }
        runInitSafely("XUpdateServiceImpl.init") { XUpdateServiceImpl.init(context) }
        runInitSafely("DeviceIdentifier.register") { DeviceIdentifier.f(context) }
        runInitSafely("DeviceUtils.getUniqueDeviceId") { DeviceUtils.getUniqueDeviceId(context) }

        // The webviewSetPath step is limited to API 28 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            runInitSafely("WebInitUtils.webviewSetPath") { WebInitUtils.webviewSetPath(context) }
        }

        // Reports this launch first, then flushes events that were stored while offline.
        runInitSafely("AppTracker.reportLaunch") {
            AppTracker.reportLaunch()
            AppTracker.flushOfflinePendingEvents(context)
        }
        runInitSafely("JustOneNet.flushOfflineCrashLogs") { JustOneNet.flushOfflineCrashLogs(context) }
        runInitSafely("XXPermissions.setCheckMode") { XXPermissions.l(AGBase.mDebug) }
        runInitSafely("QQLoginUtils.initQQ") { QQLoginUtils.initQQ(context) }

        // Created before UploadServiceConfig.initialize, which is given the same channel id.
        runInitSafely("createNotificationChannel") { createNotificationChannel(context) }

        runInitSafely("UploadServiceConfig.initialize") {
            UploadServiceConfig.initialize(
                context = context,
                defaultNotificationChannel = notificationChannelID,
                debug = AGBase.mDebug,
            )
        }

        // 回放已暂存的初始化回调（按提交顺序）
        val pending = synchronized(pendingInitCallbacks) {
            // The queue is copied and cleared under its lock so callbacks run without holding it;
            // each is isolated by runCatching, so one failure is logged and the next still runs.
            // Queued callbacks run before this call's doSomeThing.
            ArrayList(pendingInitCallbacks).also { pendingInitCallbacks.clear() }
        }
        pending.forEach { callback ->
            runCatching { callback() }.onFailure {
                LL.e(TAG, "执行暂存初始化回调异常: ${it.message}")
            }
        }

        // 最后执行本次传入的回调
        runCatching { doSomeThing() }.onFailure {
            LL.e(TAG, "执行本次传入初始化回调异常: ${it.message}")
        }
    }

    /** SDK 是否已完成初始化（供业务侧判断） */
    fun isSdkInitialized(): Boolean {
        // Becomes true when initSdk starts its work, not when every step has finished.
        return isSdkInitialized
    }


    /**
     * Points the Go and PHP base URLs at the test hosts, then syncDomains passes the change to the
     * HTTP layer.
     */
    fun setToDebug() {
        ServerUrlConfig.overrideGoBaseUrl = "https://t-go.service.example"
        ServerUrlConfig.overridePhpBaseUrl = "https://t-api.service.example"
        AGOkHttpUtils.syncDomains()
    }

    /**
     * Changes only the Go base URL; the PHP one keeps its previous value.
     */
    fun setToDebugGo() {
        ServerUrlConfig.overrideGoBaseUrl = "https://t-go.service.example"
        AGOkHttpUtils.syncDomains()
    }

    fun setToDebugAPi() {
        ServerUrlConfig.overrideGoBaseUrl = "https://t-go.service.example"
        ServerUrlConfig.overridePhpBaseUrl = "https://t-api.service.example"
        AGOkHttpUtils.syncDomains()
    }

    /**
     * Release counterpart of setToDebug; init calls it for non-debug builds that have no custom
     * URL.
     */
    fun setToRelease() {
        ServerUrlConfig.overrideGoBaseUrl = "https://go.service.example"
        ServerUrlConfig.overridePhpBaseUrl = "https://api.service.example"
        AGOkHttpUtils.syncDomains()
    }

    /**
     * Changes only the Go base URL to production; the PHP one is left as it was.
     */
    fun setToReleaseGo() {
        ServerUrlConfig.overrideGoBaseUrl = "https://go.service.example"
        AGOkHttpUtils.syncDomains()
    }

    fun setToReleaseAPi() {
        ServerUrlConfig.overrideGoBaseUrl = "https://go.service.example"
        ServerUrlConfig.overridePhpBaseUrl = "https://api.service.example"
        AGOkHttpUtils.syncDomains()
    }

    private fun createRefreshHeader(
        context: android.content.Context,
        layout: com.scwang.smart.refresh.layout.api.RefreshLayout
    ): com.scwang.smart.refresh.layout.api.RefreshHeader {
        layout.setPrimaryColorsId(R.color.color_main, android.R.color.white)// 全局设置主题颜色
        return MaterialHeader(context)
    }

    /**
     * IMPORTANCE_LOW means notifications on this channel make no sound. Channels exist only from
     * API 26 on, so older devices skip this, and creating an existing id again does not add a
     * second channel.
     */
    private fun createNotificationChannel(context: Application) {
        // 创建通知渠道（Android 8.0+）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                notificationChannelID,
                "TestApp Channel",
                NotificationManager.IMPORTANCE_LOW
            )
            val notificationManager =
                ContextCompat.getSystemService(context, NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)
        }
    }

    /** 语言/区域变更广播，初始化时注册 */
    private var languageReceiver: LanguageChangeReceiver? = null

    /**
     * The WEATHER_OPEN_NOTIFICATION switch defaults to on. When on, a 24-hour periodic job is
     * scheduled to first run at the next 00:30, and a one-off WeatherWorker request is built; when
     * off, WorkManager is called with the worker tag and notification id 1001 is cancelled.
     */
    fun setupPeriodicWeatherWork(context: Context) {
        val isRead = MMKV.defaultMMKV()
            .decodeBool("WEATHER_OPEN_NOTIFICATION", true)
        if (isRead) {
            // 首次执行时间：下一个 00:30
            val now = Calendar.getInstance()
            val targetTime = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 30)
                set(Calendar.SECOND, 0)
            }
            // Example: at 22:10 today's 00:30 has passed, so the target moves to tomorrow and the
            // delay is about 2 h 20 min, or 8,400,000 ms; at 00:10 it stays today and gives about
            // 20 min.
            if (now.after(targetTime)) {
                targetTime.add(Calendar.DAY_OF_MONTH, 1)
            }
            val initialDelay = targetTime.timeInMillis - now.timeInMillis

            val workRequest = PeriodicWorkRequest.Builder(
                WeatherWorker::class.java,
                24, TimeUnit.HOURS // 每 24 小时运行一次
            )
                .setInitialDelay(
                    initialDelay,
                    TimeUnit.MILLISECONDS
                )
                .addTag("WEATHER_WORKER_TAG")
                .build()

            val workManager = WorkManager.getInstance(context)
            // Unique work under this name with UPDATE keeps a single job; calling again updates
            // that job instead of adding another.
            workManager.enqueueUniquePeriodicWork(
                "weather_notification_work",
                ExistingPeriodicWorkPolicy.UPDATE,
                workRequest
            )

            // Built separately from the periodic request so WeatherWorker can also run once
            // outside the daily schedule.
            val oneTimeWork = OneTimeWorkRequest.Builder(WeatherWorker::class.java).build()
            workManager.enqueue(oneTimeWork)
        } else {
            val workManager =
                WorkManager.getInstance(context)
            workManager.cancelAllWorkByTag("WEATHER_WORKER_TAG")


            val notificationManager = ContextCompat.getSystemService(
                context,
                NotificationManager::class.java
            )!!
            // The !! throws if the system returns no NotificationManager.
            notificationManager.cancel(1001)
        }
    }

    /**
     * Returns whole minutes, not milliseconds, until the next 01:00; integer division drops
     * partial minutes. Example: at 23:15 the target moves to tomorrow and the result is 105; at
     * 00:30 it is 30.
     */
    fun calculateInitialDelay(): Long {
        val now = Calendar.getInstance()
        val currentTimeInMillis = now.timeInMillis

        val targetTime = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 1)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }

        if (targetTime.timeInMillis < currentTimeInMillis) {
            targetTime.add(Calendar.DAY_OF_MONTH, 1)
        }
        return (targetTime.timeInMillis - currentTimeInMillis) / 60000
    }

    /**
     * 一行接入：环境切换入口。
     *
     * app 侧只需在某个按钮点击处调用本方法，其余交互（弹窗、域名写入、SDK 域名同步）均由本方法内部完成。
     *
     * @param activity      触发切换的 Activity，决定弹窗/字符串上下文
     * @param onSwitched    切换成功后回调，入参为目标环境的域名与是否为正式环境
     */
    fun showEnvSwitchDialog(
        activity: Activity,
        onSwitched: ((baseUrl: String, isProd: Boolean) -> Unit)? = null
    ) {
        val currentBaseUrl = ServerUrlConfig.overrideGoBaseUrl
        // The current environment is inferred from the Go base URL alone: it counts as production
        // only when it contains the production host name and not the test prefix.
        val isCurrentlyProd = currentBaseUrl.contains("go.service.example") && !currentBaseUrl.contains("t-go")
        val currentEnvName = activity.getString(if (isCurrentlyProd) R.string.env_prod else R.string.env_test)
        val targetUrl = if (isCurrentlyProd) "https://t-go.service.example" else "https://go.service.example"
        val targetEnvName = activity.getString(if (isCurrentlyProd) R.string.env_test else R.string.env_prod)
        val targetBtnText = activity.getString(if (isCurrentlyProd) R.string.switch_to_test else R.string.switch_to_prod)

        // The message shows the current environment's name and both hosts; the OK button names the
        // other environment.
        MessageDialog.show(
            activity.getString(R.string.switch_server_env),
            activity.getString(
                R.string.switch_server_env_desc,
                currentEnvName,
                "https://go.service.example",
                "https://t-go.service.example"
            ),
            targetBtnText,
            activity.getString(R.string.cancel)
        ).setOkButton { dialog, _ ->
            val newIsProd = !isCurrentlyProd
            // Applies the target environment at once, then stores targetUrl under
            // ag_custom_base_url so the choice survives a restart; init reads that key back only
            // in debuggable builds.
            if (newIsProd) {
                setToRelease()
            } else {
                setToDebug()
            }
            MMKV.defaultMMKV().encode("ag_custom_base_url", targetUrl)
            Toaster.k(
                activity.getString(R.string.switch_env_success, targetEnvName)
            )
            onSwitched?.invoke(targetUrl, newIsProd)
            // Returning false from the OK callback lets DialogX close the dialog as usual.
            false
        }
    }
}
