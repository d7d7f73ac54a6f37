/*
 * Renders an account and settings page as one Compose lazy list, driven by login state and admin
 * parameters. The main screen function finds an Activity and view models from the composition
 * context. It keeps the login flag, the user snapshot and the admin parameters in remembered
 * state, and refreshes them on every resume, after a login succeeds and after sign-out. On each
 * composition it rebuilds three ordered lists of AGAboutBean rows, filtered by feature flags,
 * channel checks, login state and debug mode. It then lays them out between optional header,
 * footer and content slots. Private helpers resolve a FragmentActivity or Activity for actions
 * that need one, and fall silent when none is found.
 */
package com.norbelia.total.activity.ui.screen

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.text.TextUtils
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.norbelia.total.AGBase
import com.norbelia.total.AnGuo
import com.norbelia.total.R
import com.norbelia.total.activity.AGAboutActivity
import com.norbelia.total.activity.AGAccountAndSafeActivity
import com.norbelia.total.activity.AGLanguageComposeActivity
import com.norbelia.total.activity.AGThemeComposeActivity
import com.norbelia.total.activity.YouthModActivity
import com.norbelia.total.activity.ui.item.AGSettingsItem
import com.norbelia.total.bean.AGAboutBean
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.AdminParams
import com.norbelia.total.bean.LoginFailedStatus
import com.norbelia.total.common.AGConstant
import com.norbelia.total.compose.weight.NetworkImage
import com.norbelia.total.dialog.AGDialogPack
import com.norbelia.total.utils.AGLoginManager
import com.norbelia.total.utils.AGPageUtils
import com.norbelia.total.utils.AGRealNameManager
import com.norbelia.total.utils.AGScanUtils
import com.norbelia.total.utils.AGSettingPageUtils
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.utils.AGWebPageUtils
import com.norbelia.total.utils.AnGuoParams
import com.norbelia.total.utils.AppIconUtils
import com.norbelia.total.utils.AppUtils
import com.norbelia.total.utils.PrivacyUserAgreementUtils
import com.norbelia.total.utils.UmUtils
import com.norbelia.total.viewmodel.AGUserViewModel
import com.norbelia.total.viewmodel.AGViewModel

private const val TAG = "AGMyAccountScreen"


/**
 * Every parameter is optional. A null params triggers a cached or network lookup, and null view
 * models are resolved from the context's ViewModelStoreOwner. When footer is given it replaces the
 * secondItems group, and content is appended after all built-in groups but before the app-name
 * footer.
 */
@Composable
fun AGMyAccountScreen(
    modifier: Modifier = Modifier,
    params: AdminParams? = null,
    model: AGUserViewModel? = null,
    model1: AGViewModel? = null,
    secondTitle: String? = null,
    secondItems: List<AGAboutBean> = emptyList(),
    header: (@Composable () -> Unit)? = null,
    content: (LazyListScope.() -> Unit)? = null,
    showAppHeader: Boolean = false,
    footer: (@Composable () -> Unit)? = null
) {
    // Every row lambda built below captures this context, so clicks start activities and open
    // dialogs from whatever context the composition runs in.
    val context = LocalContext.current

    // 从上下文中获取 Activity（穿透一层 ContextWrapper）
    val currentActivity = context as? Activity
        ?: (context as? ContextWrapper)?.baseContext as? Activity

    // 获取 ViewModelStoreOwner：优先使用 context，其次使用 Activity
    val viewModelStoreOwner = context as? ViewModelStoreOwner
        ?: currentActivity as? ViewModelStoreOwner

    // 用户 ViewModel：优先使用传入的，否则按 owner 创建
    val userViewModel: AGUserViewModel? = (model ?: viewModelStoreOwner?.let { owner ->
        runCatching { ViewModelProvider(owner).get(AGUserViewModel::class.java) }.getOrNull()
    })

    // AG 通用 ViewModel：优先使用传入的，否则按 owner 创建
    val agViewModel: AGViewModel? = (model1 ?: viewModelStoreOwner?.let { owner ->
        runCatching { ViewModelProvider(owner).get(AGViewModel::class.java) }.getOrNull()
    })

    // Null when no user view model could be obtained. Otherwise it recomposes the screen each time
    // userLiveData emits, including the emission that follows refreshUserInfo.
    val userInfoState = userViewModel?.userLiveData?.observeAsState()
    // These two are snapshots of the AGV2UserUtils singleton taken at first composition. Because
    // they are remembered, they only change when this file writes them: on resume, after a login
    // callback, or in signOut.
    val loginParams = remember { mutableStateOf(AGV2UserUtils.loginParams) }
    val isLogin = remember { mutableStateOf(AGV2UserUtils.isLogin) }
    // Initial admin parameters are resolved in this order: the explicit argument, then the cached
    // network parameters, then a default-constructed AdminParams, so the state is never null.
    val adminParams = remember {
        mutableStateOf(
            params ?: AnGuoParams.getNetWorkParams()
            ?: AdminParams()
        )
    }

    // 页面恢复时刷新登录状态和用户信息
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so if the owner changes, the old observer is removed before a
    // new one is attached.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // Resuming covers returning from a login or account activity started by this
                // screen. Re-reading the singleton picks up logins or logouts that happened
                // elsewhere.
                Lifecycle.Event.ON_RESUME -> {
                    isLogin.value = AGV2UserUtils.isLogin
                    loginParams.value = AGV2UserUtils.loginParams
                    // The refresh result arrives through userLiveData, so displayUser updates on a
                    // later recomposition rather than immediately.
                    userViewModel?.refreshUserInfo()
                }

                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer when the screen leaves composition stops later resume events from
        // writing into state holders that are no longer shown.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // 参数未传入时加载网络参数（优先使用缓存）
    LaunchedEffect(Unit) {
        // Runs once when the screen enters composition, because the key is Unit. When params is
        // supplied nothing is fetched, and effectiveParams ignores adminParams anyway.
        if (params == null) {
            // A cache hit assigns and skips the network. The let block ends in an assignment, so
            // it yields Unit and the elvis branch is never taken on a hit. On a miss, a null
            // agViewModel means no fetch at all and the defaults stay.
            AnGuoParams.getNetWorkParams()?.let { cached ->
                adminParams.value = cached
            } ?: agViewModel?.getNetWorkParams({ latest ->
                AnGuoParams.setParams(latest)
                // Storing the fetched parameters in AnGuoParams first means later screens take the
                // cache branch. Writing the state recomposes the screen, so rows gated on
                // effectiveParams, such as Help, can appear after the fetch. The failure callback
                // is empty, so defaults remain on error.
                adminParams.value = latest
            }, { })
        }
    }

    // Recomputed on every composition. An explicit params always wins; otherwise the current state
    // value is used, which changes once the fetch completes.
    val effectiveParams = params ?: adminParams.value
    // Live view-model data takes priority, and the login snapshot is the fallback. For example, if
    // userLiveData is still null just after login, loginParams supplies the card until
    // refreshUserInfo emits.
    val displayUser = userInfoState?.value ?: loginParams.value
    // Both conditions must hold. If isLogin is true but no user object exists from either source,
    // the screen shows the login prompt and omits all account-only rows.
    val hasLoginInfo = isLogin.value && displayUser != null

    // 统一登录入口处理
    val loginLambda: () -> Unit = {
        val fa = context as? FragmentActivity
            ?: (currentActivity as? FragmentActivity)
        if (fa != null) {
            // With a FragmentActivity, the callback re-reads the singleton and refreshes the view
            // model, so the card switches without waiting for a resume. A failed login leaves the
            // state unchanged.
            AGLoginManager.with(fa)
                .callback(object : AGLoginManager.LoginCallback {
                    override fun onLoginSuccess(user: AGV2UserInfo?) {
                        isLogin.value = AGV2UserUtils.isLogin
                        loginParams.value = AGV2UserUtils.loginParams
                        userViewModel?.refreshUserInfo()
                    }

                    override fun onLoginFailed(status: LoginFailedStatus) {}
                }).execute()
        } else {
            // This fallback has no callback, so the screen only notices a successful login at the
            // next ON_RESUME.
            AGLoginManager.login(context)
        }
    }

    // 构建主要设置列表项
    val primaryItems = ArrayList<AGAboutBean>().apply {
        // The two VIP rows open the same page, distinguished only by the scope string passed:
        // "app" or "omni".
        if (AnGuo.isShowVip()) {
            add(
                AGAboutBean(
                    context.getString(R.string.open_vip),
                    R.mipmap.vip,
                    { AGSettingPageUtils.openVip(context, "app") }
                )
            )
            add(
                AGAboutBean(
                    context.getString(R.string.ag_vip_scope_omni),
                    R.mipmap.vip_yellow,
                    { AGSettingPageUtils.openVip(context, "omni") }
                )
            )
        }
        if (AnGuo.isShowAi()) {
            add(
                AGAboutBean(
                    context.getString(R.string.ai),
                    R.mipmap.ai,
                    { AGSettingPageUtils.openAI(context) }
                )
            )
        }
        // Always present. Only its label varies with UmUtils.isYYB(); the click target is the same
        // either way.
        add(
            AGAboutBean(
                context.getString(if (UmUtils.isYYB()) R.string.my_points else R.string.exchange_gifts),
                R.mipmap.gift,
                { AGSettingPageUtils.openIntegral(context) }
            )
        )
    }

    // 构建次要设置列表项
    val actionItems = ArrayList<AGAboutBean>().apply {
        add(
            AGAboutBean(
                context.getString(R.string.contact_customer_service),
                R.mipmap.contact,
                { AGSettingPageUtils.openContact(context) }
            )
        )
        // Feedback requires a logged-in user and a FragmentActivity; see the feedback helper below
        // for the login-then-open flow.
        add(
            AGAboutBean(
                context.getString(R.string.feed_back),
                R.mipmap.feedback,
                { feedback(context, currentActivity) }
            )
        )
        // Only the exact value 1 adds the Help row. Because effectiveParams can change after the
        // network fetch, this row may appear on a later recomposition.
        if (effectiveParams.openHelp == 1) {
            add(
                AGAboutBean(
                    context.getString(R.string.help),
                    R.mipmap.help,
                    { AGWebPageUtils.openFullH5Activity(context, AGConstant.getHelpUrl(context)) }
                )
            )
        }
        // 华为/荣耀渠道的首个版本（versionCode <= 1）隐藏“给我们好评”按钮
        val shouldHideMarketEntry = (
            (UmUtils.isHuaWei() || UmUtils.isHonor()) &&
                AppUtils.getVersionCode(AGBase.mContext) <= 1
            )
        // The row is hidden only when both channel checks and the version rule agree. On those
        // channels, versionCode 1 hides it and versionCode 2 shows it; on every other channel it
        // is always shown.
        if (!shouldHideMarketEntry) {
            add(
                AGAboutBean(
                    context.getString(R.string.praise_us),
                    R.mipmap.good,
                    { AGSettingPageUtils.goMarket(context) }
                )
            )
        }
        // Sharing needs an Activity. If none was found from the context, the row still renders but
        // clicking it does nothing.
        add(
            AGAboutBean(
                context.getString(R.string.share_app),
                R.mipmap.share_dark,
                { currentActivity?.let { AGSettingPageUtils.shareMyApp(it) } }
            )
        )
    }

    // 构建其他设置列表项（语言、主题、账户安全等）
    val otherItems = ArrayList<AGAboutBean>().apply {
        // The language and theme rows are unconditional and launch their activities directly from
        // the captured context.
        add(
            AGAboutBean(
                context.getString(R.string.language_settings),
                R.mipmap.language,
                {
                    context.startActivity(
                        Intent(
                            context,
                            AGLanguageComposeActivity::class.java
                        )
                    )
                }
            )
        )
        add(
            AGAboutBean(
                context.getString(R.string.theme_settings),
                R.mipmap.theme,
                {
                    context.startActivity(
                        Intent(
                            context,
                            AGThemeComposeActivity::class.java
                        )
                    )
                }
            )
        )
        // Youth mode (its icon is one AGSettingsItem tints): the page turns it on or off with a PIN.
        add(
            AGAboutBean(
                context.getString(R.string.youth_mode),
                R.drawable.youth_mode,
                { context.startActivity(Intent(context, YouthModActivity::class.java)) }
            )
        )

        // Everything in this block depends on hasLoginInfo, so signing out or a failed user lookup
        // removes these rows on the next composition.
        if (hasLoginInfo) {
            // The subtitle mirrors the badge logic in LoginPage but uses different string
            // resources. Verified with a mask gives the named string; verified without one gives
            // the plain status; unverified always gives the tip, whatever mask exists.
            if (AnGuo.isShowRealName()) {
                val manager = AGRealNameManager
                val cachedInfo = manager.getCachedInfo()
                val verified = manager.isVerifiedFor(displayUser)
                val maskedFromUser = displayUser?.real_name_masked.orEmpty()
                val maskedFromCache = cachedInfo?.maskedName.orEmpty()
                // The user's own mask wins, and the cached mask is used only when the user's is
                // blank. If both are blank, the verified case falls through to the generic
                // verified text.
                val realNameMask = maskedFromUser.ifBlank { maskedFromCache }
                val statusSubtitle = if (verified) {
                    if (realNameMask.isNotBlank()) {
                        context.getString(R.string.ag_real_name_verified_with_name, realNameMask)
                    } else {
                        context.getString(R.string.ag_real_name_status_verified)
                    }
                } else {
                    context.getString(R.string.ag_real_name_status_unverified_tip)
                }
                add(
                    AGAboutBean(
                        context.getString(R.string.ag_real_name_info_title),
                        R.drawable.ic_real_name_verified,
                        { AGRealNameManager.openRealName(context) },
                        subText = statusSubtitle
                    )
                )
            }
            // The account and safety row is shown to any logged-in user, independent of the
            // real-name flag.
            add(
                AGAboutBean(
                    context.getString(R.string.account_and_safe),
                    R.mipmap.account_and_safe,
                    {
                        context.startActivity(
                            Intent(
                                context,
                                AGAccountAndSafeActivity::class.java
                            )
                        )
                    }
                )
            )
            // Both scan rows appear only when the app declares camera permission. Their clicks go
            // through findFragmentActivity and silently do nothing if the context cannot be
            // unwrapped to one.
            if (AGScanUtils.isCameraPermissionDeclared(context)) {
                add(
                    AGAboutBean(
                        context.getString(R.string.ag_scan_entry_title),
                        R.drawable.ic_scan_white,
                        { scanFromContext(context) }
                    )
                )
                add(
                    AGAboutBean(
                        context.getString(R.string.ag_scan_my_qrcode),
                        R.drawable.ic_my_qrcode,
                        { showQrFromContext(context) }
                    )
                )
            }
        }

        // The three privacy-related rows are omitted whenever UmUtils.isGoogle() returns true, and
        // shown otherwise.
        if (!UmUtils.isGoogle()) {
            add(
                AGAboutBean(
                    context.getString(R.string.personalized_settings),
                    R.mipmap.setting_1,
                    { AGSettingPageUtils.openPersonalizedSetting(context) }
                )
            )
            add(
                AGAboutBean(
                    context.getString(R.string.personal_information_collection_list),
                    R.mipmap.poilcy,
                    { PrivacyUserAgreementUtils.openPrivacyPolicy(context, "person") }
                )
            )
            add(
                AGAboutBean(
                    context.getString(R.string.third_party_information_sharing_list),
                    R.mipmap.poilcy,
                    { PrivacyUserAgreementUtils.openPrivacyPolicy(context, "sdk") }
                )
            )
        }

        // About is unconditional and sits after the privacy rows but before the debug and sign-out
        // rows.
        add(
            AGAboutBean(
                context.getString(R.string.about_us),
                R.mipmap.about,
                {
                    context.startActivity(
                        Intent(context, AGAboutActivity::class.java)
                    )
                }
            )
        )

        // 仅调试模式下显示
        if (AGBase.mDebug) {
            // The debug-only rows, network monitor and server-environment switch, exist only while
            // AGBase.mDebug is true, so release builds never list them.
            add(
                AGAboutBean(
                    context.getString(R.string.network_debug),
                    R.mipmap.network,
                    { AGPageUtils.openNetworkMonitor(context) }
                )
            )

            add(
                AGAboutBean(
                    context.getString(R.string.switch_server_env),
                    R.mipmap.network,
                    { switchEnv(context) }
                )
            )
        }

        // Sign-out is always the last row of this group and requires the same login condition as
        // the account rows.
        if (hasLoginInfo) {
            add(
                AGAboutBean(
                    context.getString(R.string.sign_out),
                    R.mipmap.logout,
                    {
                        // The remembered state holders are passed in so that confirming the dialog
                        // flips this screen to the logged-out layout immediately.
                        signOut(
                            context,
                            userViewModel,
                            loginParams,
                            isLogin
                        )
                    },
                    alpha = 0.75f
                )
            )
        }
    }

    // 构建 UI
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        // The header slot takes precedence over showAppHeader. If neither is set, no header item
        // is emitted.
        when {
            header != null -> item { header() }
            showAppHeader -> item { AppBrandHeaderCard(context) }
        }

        item {
            // The repeated null check lets Kotlin smart-cast displayUser to non-null for
            // LoginPage; hasLoginInfo alone does not give the compiler that guarantee.
            if (hasLoginInfo && displayUser != null) LoginPage(displayUser)
            else ComposePleaseLoginPage(
                onLogin = loginLambda
            )
        }

        // 主要设置分组
        item {
            // Section "titles" are only an 18dp spacer, so groups are separated by a gap rather
            // than by labelled headings.
            settingsSectionTitle()
        }
        // Items are indexed into the lists built in this same composition, so row order equals
        // insertion order above.
        items(primaryItems.size) { idx ->
            AGSettingsItem(primaryItems[idx])
        }

        // 自定义插槽（可带分组标题），未提供时显示外部传入的设置项
        if (footer != null) {
            // When a footer is given, secondItems is ignored entirely. The optional title and the
            // footer share a single lazy item.
            item {
                if (secondTitle != null) {
                    AccountSectionHeader(secondTitle)
                }
                footer()
            }
        } else {
            // Without a footer, an empty secondItems emits nothing, including no heading. A null
            // secondTitle falls back to the localized app-settings heading.
            if (secondItems.isNotEmpty()) {
                item {
                    AccountSectionHeader(secondTitle ?: stringResource(R.string.account_section_app_settings))
                }
                items(secondItems.size) { idx ->
                    AGSettingsItem(secondItems[idx])
                }
            }
        }

        // 互动分组
        item {
            // The interaction group (contact, feedback, help, rating, share) follows the custom
            // slot.
            settingsSectionTitle()
        }
        items(actionItems.size) { idx ->
            AGSettingsItem(actionItems[idx])
        }

        // 账户与系统分组
        item { settingsSectionTitle() }
        // The account and system group comes after the interaction group and before any
        // caller-supplied content.
        items(otherItems.size) { idx -> AGSettingsItem(otherItems[idx]) }

        // 外部追加的列表内容
        content?.invoke(this)

        // The app-name footer is always the final item, after anything appended through content.
        item { AppNameFooter(context) }
    }

}

/**
 * A logged-in user goes straight to the feedback list. Otherwise login runs first, and the list
 * opens only if login succeeds. Without a FragmentActivity, from the context or the Activity,
 * nothing happens at all.
 */
private fun feedback(context: Context, currentActivity: Activity?) {
    val feedbackCallback = object : AGLoginManager.LoginCallback {
        override fun onLoginSuccess(user: AGV2UserInfo?) {
            // The FragmentActivity is resolved again inside the callback, in the same order as the
            // outer lookup, so the callback does not depend on the outer variable.
            val fa = context as? FragmentActivity ?: (currentActivity as? FragmentActivity)
            fa?.let { AGPageUtils.feedBackList(it) }
        }

        override fun onLoginFailed(status: LoginFailedStatus) {}
    }
    val fa = context as? FragmentActivity ?: (currentActivity as? FragmentActivity)
    fa?.let {
        if (AGV2UserUtils.isLogin) {
            AGPageUtils.feedBackList(it)
        } else {
            AGLoginManager.with(it)
                .callback(feedbackCallback)
                .execute()
        }
    }
}

/**
 * No-op when the context cannot be resolved to a FragmentActivity.
 */
private fun scanFromContext(context: Context) {
    val fa = findFragmentActivity(context)
    if (fa != null) {
        AGScanUtils.startScan(fa)
    }
}

private fun showQrFromContext(context: Context) {
    val fa = findFragmentActivity(context)
    if (fa != null) {
        AGScanUtils.showAccountQRCode(fa)
    }
}

/**
 * Unwraps at most one ContextWrapper layer. A FragmentActivity nested two wrappers deep yields
 * null, which makes the scan actions do nothing.
 */
private fun findFragmentActivity(context: Context): FragmentActivity? {
    return when (context) {
        is FragmentActivity -> context
        is ContextWrapper -> context.baseContext as? FragmentActivity
        else -> null
    }
}

/**
 * The environment-switch dialog needs an Activity, so nothing is shown when findActivity returns
 * null.
 */
private fun switchEnv(context: Context) {
    val act = findActivity(context)
    if (act != null) {
        AnGuo.showEnvSwitchDialog(act)
    }
}

/**
 * Same single-layer unwrapping as findFragmentActivity, but accepts any Activity.
 */
private fun findActivity(context: Context): Activity? {
    return when (context) {
        is Activity -> context
        is ContextWrapper -> context.baseContext as? Activity
        else -> null
    }
}

/**
 * The logout runs only after the user confirms in the yes/no dialog; cancelling changes nothing.
 */
private fun signOut(
    context: Context,
    userViewModel: AGUserViewModel?,
    loginParams: MutableState<AGV2UserInfo?>,
    isLogin: MutableState<Boolean>
) {
    AGDialogPack.showYesOrNoDialog(
        context,
        R.mipmap.logout,
        context.getString(R.string.logout),
        context.getString(R.string.confirm_to_logout)
    ) {
        // With a null view model the remote logout is skipped, but the local state below is still
        // cleared. Clearing it sets hasLoginInfo to false, which swaps in the login card and drops
        // the account rows.
        userViewModel?.logout(context)
        isLogin.value = false
        loginParams.value = null
    }
}

@Composable
private fun settingsSectionTitle() {
    Spacer(Modifier.height(18.dp))
}

/**
 * Name and version are remembered without keys, so they are read once per composition entry. For
 * example, "Foo" and "1.2" display as "Foo v1.2", and an empty version shows just "Foo".
 */
@Composable
private fun AppNameFooter(context: Context) {
    val appName = remember { AppUtils.getAppName(context) }
    val versionName = remember { AppUtils.getVersionName(context) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp, bottom = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val titleText = if (versionName.isNotEmpty()) "$appName v$versionName" else appName
        Text(
            text = titleText,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f),
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * Internal so that other screens in the module can reuse the same section heading style. Here it
 * is used only for the secondary group.
 */
@Composable
internal fun AccountSectionHeader(title: String) {
    Text(
        text = title,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.85f),
        style = MaterialTheme.typography.titleSmall,
        modifier = Modifier
            .padding(start = 20.dp, top = 20.dp, bottom = 6.dp)
    )
}

/**
 * Unlike AppNameFooter, this reads the app name and version on every recomposition. The version
 * line is omitted when the version string is empty.
 */
@Composable
private fun AppBrandHeaderCard(context: Context) {
    val appName = AppUtils.getAppName(context)
    val versionName = AppUtils.getVersionName(context)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Surface(
            modifier = Modifier.size(38.dp),
            shape = RoundedCornerShape(12.dp),
            color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.4f)
        ) {
            AppIconUtils.AppIconImage(
                Modifier
                    .fillMaxSize()
                    .padding(5.dp),
                appName
            )
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                text = appName,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.titleMedium
            )
            if (versionName.isNotEmpty()) {
                Text(
                    text = "v$versionName",
                    color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.65f),
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}

/**
 * 已登录用户信息卡片
 *
 * 显示用户头像、昵称、会员标识、手机号、全能会员与实名认证状态。
 *
 * @param agV2UserInfo 用户信息
 */
@Composable
fun LoginPage(agV2UserInfo: AGV2UserInfo) {
    // Tapping anywhere on the card opens the personal information page. The VIP icon and badges
    // below have their own click handlers, which take the tap before the card does.
    val context = LocalContext.current

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp)
            .clip(RoundedCornerShape(20.dp))
            .clickable {
                AGSettingPageUtils.openPersonInformation(context)
            },
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(18.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Surface(
                modifier = Modifier.size(62.dp),
                shape = CircleShape,
                shadowElevation = 3.dp,
                border = BorderStroke(
                    width = 2.dp,
                    color = MaterialTheme.colorScheme.primary.copy(alpha = 0.25f)
                )
            ) {
                NetworkImage(
                    agV2UserInfo.avatar,
                    stringResource(R.string.person_avatar),
                    Modifier
                        .fillMaxSize()
                        .clip(CircleShape)
                )
            }
            Spacer(Modifier.width(16.dp))
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // TextUtils.isEmpty also treats null as empty, so a missing or empty nickname
                    // shows the default nickname string.
                    Text(
                        text = agV2UserInfo.nickname.let { name ->
                            when {
                                TextUtils.isEmpty(name) -> stringResource(R.string.nick_name_default)
                                else -> name
                            }
                        },
                        color = if (agV2UserInfo.isVip()) {
                            // Only VIP users get the custom nickname color from
                            // getNickNameColor(); everyone else uses the theme's onSurface color.
                            Color(agV2UserInfo.getNickNameColor())
                        } else {
                            MaterialTheme.colorScheme.onSurface
                        },
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Spacer(Modifier.width(6.dp))
                    val vipModifier = Modifier
                        .size(24.dp)
                        .clickable { AGPageUtils.openVip(context) }
                    // Badge precedence is permanent VIP first, then VIP, then the open-VIP icon.
                    // All three share vipModifier, so each opens the VIP page when tapped.
                    if (agV2UserInfo.isPermanentVIP()) {
                        Image(
                            painter = painterResource(id = R.mipmap.vip),
                            contentDescription = stringResource(R.string.permanent_vip),
                            modifier = vipModifier
                        )
                    } else if (agV2UserInfo.isVip()) {
                        Image(
                            painter = painterResource(id = R.mipmap.vip_yellow),
                            contentDescription = stringResource(R.string.vip),
                            modifier = vipModifier
                        )
                    } else {
                        Image(
                            painter = painterResource(id = R.mipmap.vip_black),
                            contentDescription = stringResource(R.string.open_vip),
                            modifier = vipModifier
                        )
                    }
                }
                Spacer(Modifier.height(4.dp))
                Text(
                    text = agV2UserInfo.formatPhone.ifEmpty {
                        stringResource(R.string.persion_infomation)
                    },
                    color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.8f),
                    style = MaterialTheme.typography.bodyMedium
                )
                // 全能会员状态与云端额度
                if (agV2UserInfo.isOmniVip()) {
                    Spacer(Modifier.height(6.dp))
                    // A non-blank server-provided status description wins; otherwise
                    // omniStatusMessage is used.
                    val omniStatus = if (agV2UserInfo.omni_vip_status_desc.isNotBlank()) {
                        agV2UserInfo.omni_vip_status_desc
                    } else {
                        agV2UserInfo.omniStatusMessage
                    }
                    Surface(
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .clickable { AGPageUtils.openVip(context, "omni") },
                        shape = RoundedCornerShape(8.dp),
                        color = MaterialTheme.colorScheme.tertiaryContainer.copy(alpha = 0.7f)
                    ) {
                        // The displayed limit is clamped to at least 2000. A limit of 0 shows as
                        // 2000, while 5000 stays 5000; the remaining quota is shown unchanged.
                        Text(
                            text = "\uD83D\uDC51 " +
                                stringResource(R.string.ag_vip_omni_expiry_label, omniStatus) +
                                " \u00B7 " +
                                stringResource(
                                    R.string.ag_vip_omni_quota_status,
                                    agV2UserInfo.omni_cloud_quota_remaining,
                                    agV2UserInfo.omni_cloud_quota_limit.coerceAtLeast(2000)
                                ),
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                            color = MaterialTheme.colorScheme.onTertiaryContainer,
                            fontWeight = FontWeight.Medium,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
                // 实名认证状态标签
                if (AnGuo.isShowRealName()) {
                    Spacer(Modifier.height(6.dp))
                    val manager = AGRealNameManager
                    val cachedInfo = manager.getCachedInfo()
                    val verified = manager.isVerifiedFor(agV2UserInfo)
                    // The dark theme is detected from background luminance below 0.5, which
                    // selects between two fixed color pairs for the verified badge. The unverified
                    // badge uses theme colors in both modes.
                    val isDark = MaterialTheme.colorScheme.background.luminance() < 0.5f
                    val badgeColor = if (verified) {
                        if (isDark) Color(0xFF14532D).copy(alpha = 0.5f) else Color(0xFFDCFCE7)
                    } else {
                        MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f)
                    }
                    val badgeTextColor = if (verified) {
                        Color(if (isDark) 0xFF4ADE80 else 0xFF15803D)
                    } else {
                        MaterialTheme.colorScheme.outline
                    }
                    // Same fallback as the settings-row subtitle: the user's mask first, then the
                    // cached mask when the user's is blank.
                    val realNameMask = agV2UserInfo.real_name_masked.orEmpty()
                        .ifBlank { cachedInfo?.maskedName.orEmpty() }
                    val badgeText = if (verified) {
                        if (realNameMask.isNotBlank()) {
                            stringResource(R.string.ag_real_name_badge_verified_name, realNameMask)
                        } else {
                            stringResource(R.string.ag_real_name_status_verified)
                        }
                    } else {
                        stringResource(R.string.ag_real_name_badge_unverified)
                    }
                    Surface(
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .clickable { AGRealNameManager.openRealName(context) },
                        shape = RoundedCornerShape(8.dp),
                        color = badgeColor
                    ) {
                        Text(
                            text = badgeText,
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                            color = badgeTextColor,
                            fontWeight = FontWeight.Medium,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
            }
            // This reads the AGV2UserUtils singleton at composition time instead of the screen's
            // remembered isLogin, and it additionally requires declared camera permission.
            if (AGV2UserUtils.isLogin && AGScanUtils.isCameraPermissionDeclared(context)) {
                IconButton(
                    onClick = { scanFromContext(context) },
                    modifier = Modifier.size(36.dp)
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_scan_white),
                        contentDescription = stringResource(R.string.ag_scan_entry_title),
                        tint = MaterialTheme.colorScheme.onSurface
                    )
                }
            }
            Spacer(Modifier.width(4.dp))
            Icon(
                imageVector = Icons.Filled.ChevronRight,
                contentDescription = stringResource(R.string.persion_infomation),
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f)
            )
        }
    }
}

/**
 * 未登录提示卡片
 *
 * 显示应用图标和登录提示，点击后执行统一登录逻辑。
 *
 * @param modifier 修饰符
 * @param onLogin 点击登录时的回调，若为 null 则使用默认登录逻辑
 */
@Composable
fun ComposePleaseLoginPage(
    modifier: Modifier = Modifier,
    onLogin: (() -> Unit)? = null
) {
    // Read on each recomposition; only used to choose the app icon image.
    val context = LocalContext.current
    val appName = AppUtils.getAppName(context)
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp)
            .clip(RoundedCornerShape(20.dp))
            .clickable {
                // A null onLogin falls back to AGLoginManager.login with no callback, so the
                // caller learns of success only through its own refresh path.
                if (onLogin != null) {
                    onLogin()
                } else {
                    // 默认登录逻辑
                    AGLoginManager.login(context)
                }
            },
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(18.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Surface(
                modifier = Modifier.size(60.dp),
                shape = RoundedCornerShape(16.dp),
                color = MaterialTheme.colorScheme.surface,
                shadowElevation = 3.dp
            ) {
                AppIconUtils.AppIconImage(
                    Modifier
                        .fillMaxSize()
                        .padding(6.dp),
                    appName
                )
            }
            Spacer(Modifier.width(16.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.please_login),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = stringResource(R.string.login_enjoy_benefits),
                    color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.75f),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            Surface(
                modifier = Modifier.padding(start = 8.dp),
                shape = RoundedCornerShape(20.dp),
                color = MaterialTheme.colorScheme.primary
            ) {
                Icon(
                    imageVector = Icons.Filled.ChevronRight,
                    contentDescription = null,
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                    tint = MaterialTheme.colorScheme.onPrimary
                )
            }
        }
    }
}

/**
 * Convenience overload that requires params and a view model and forwards them. Every other option
 * stays at its default, so no header, footer, custom content or secondary items are shown.
 */
@Composable
fun AGMyAccountScreen(
    params: AdminParams,
    userViewModel: AGUserViewModel
) {
    AGMyAccountScreen(
        params = params,
        model = userViewModel,
        secondItems = emptyList()
    )
}

/**
 * @deprecated 此重载已废弃，请使用不带 Triple 参数的 `ComposePleaseLoginPage`。
 */
@Deprecated(
    message = "此方法已废弃，请使用不带Triple参数的ComposePleaseLoginPage"
)
/**
 * Every argument is ignored; calling this overload always throws UnsupportedOperationException.
 */
fun ComposePleaseLoginPage(
    launcherAndLoginSuccess: Triple<ActivityResultLauncher<Intent>, (AGV2UserInfo) -> Unit, (loginFailedStatus: LoginFailedStatus) -> Unit>? = null,
    modifier: Modifier = Modifier,
    onLogin: (() -> Unit)? = null
) {
    throw UnsupportedOperationException("此方法已废弃，请使用不带Triple参数的ComposePleaseLoginPage")
}
