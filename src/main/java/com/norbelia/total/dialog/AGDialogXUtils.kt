/*
 * Builds and shows two DialogX CustomDialogs hosted as dialog fragments: a bottom exit menu and a
 * VIP or points unlock prompt. exitPop binds anguo_dialog_action through initExitDialogView, which
 * themes the card, pads it from the window insets and wires each row to open a page and then
 * dismiss. showOpenVipTipsDialog sizes the prompt for the screen and binds it through
 * VipTipsBindView into initVipTipsDialogView. One AtomicBoolean is shared by the unlock lambda and
 * the dismiss callback, so the listener gets at most one of onDoSomething or onCancel. ViewModels
 * come from the activity's store, with hand-built instances used when the default factory throws.
 */
package com.norbelia.total.dialog

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.norbelia.total.AGBase
import com.norbelia.total.R
import com.norbelia.total.activity.integral.IntegralActivity
import com.norbelia.total.bean.UnLockFunctionMode
import com.norbelia.total.interfacee.OpenVipTipsDialogListener
import com.norbelia.total.net.JustOneNet
import com.norbelia.total.repository.AGBottomRepository
import com.norbelia.total.repository.AGIntegralRepository
import com.norbelia.total.repository.AGVipRepository
import com.norbelia.total.ui.getAGViewThemePalette
import com.norbelia.total.ui.AGViewThemePalette
import com.norbelia.total.ui.compose.VipPopupContent
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.utils.AGAds
import com.norbelia.total.utils.AGLoginManager
import com.norbelia.total.utils.AGPageUtils
import com.norbelia.total.utils.AGSettingPageUtils
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.utils.AGVipUtils
import com.norbelia.total.utils.LL
import com.norbelia.total.utils.ScreenUtil
import com.norbelia.total.utils.UmUtils
import com.norbelia.total.viewmodel.AGIntegralViewModel
import com.norbelia.total.viewmodel.AGLoginViewModel
import com.norbelia.total.viewmodel.AGVipTipsPopupWindowViewModel
import com.hjq.toast.Toaster
import com.kongzue.dialogx.DialogX
import com.kongzue.dialogx.dialogs.CustomDialog
import com.kongzue.dialogx.interfaces.DialogLifecycleCallback
import com.kongzue.dialogx.interfaces.OnBindView

import java.util.Objects
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.min

object AGDialogXUtils {

    private const val TAG = "AGDialogXUtils"

    /**
     * Tints the three menu icons with the accent colour, then recolours every TextView under root
     * with the primary text colour. Safe calls skip any id that root lacks.
     */
    private fun applyExitDialogChildTheme(root: ViewGroup, palette: AGViewThemePalette) {
        val tint = ColorStateList.valueOf(palette.accentArgb)
        root.findViewById<ImageView>(R.id.iv_my_account)?.imageTintList = tint
        root.findViewById<ImageView>(R.id.iv_da_share)?.imageTintList = tint
        root.findViewById<ImageView>(R.id.iv_adc_exit)?.imageTintList = tint
        tintAllTextViews(root, palette.textPrimaryArgb)
    }

    /**
     * 底部面板样式的退出弹窗，内容由 [initExitDialogView] 绑定。
     */
    fun exitPop(activity: FragmentActivity): DialogXWrapper {
        // setCancelable(false) keeps the menu from closing on its own. The back-press listener
        // dismisses it explicitly and returns true, so the press is treated as handled.
        val dialog = CustomDialog.build()
            .setDialogImplMode(DialogX.IMPL_MODE.DIALOG_FRAGMENT)
            .setCancelable(false)
            .setAutoUnsafePlacePadding(false)
            .setMaskColor(ContextCompat.getColor(activity, R.color.dialog_mask_default))
            .setEnterAnimResId(R.anim.dialog_bottom_slide_in)
            .setExitAnimResId(R.anim.dialog_bottom_slide_out)
            .setOnBackPressedListener { dialog ->
                dialog.dismiss()
                return@setOnBackPressedListener true
            }
            .setCustomView(object : OnBindView<CustomDialog>(R.layout.anguo_dialog_action) {
                override fun onBind(dialog: CustomDialog, v: View) {
                    initExitDialogView(dialog, v, activity)
                }
            })
        // Showing is skipped for a finishing or destroyed activity. The wrapper is still returned,
        // so in that case it holds a dialog that was never shown.
        if (!activity.isFinishing && !activity.isDestroyed) {
            dialog.show(activity)
        }
        return DialogXWrapper(Objects.requireNonNull(dialog))
    }

    /**
     * Runs on every bind of the exit layout. Every lookup is nullable, so a layout without one of
     * these ids just loses that row or styling.
     */
    internal fun initExitDialogView(dialog: CustomDialog, v: View, activity: FragmentActivity) {
        JustOneNet.initAll()
        val palette = getAGViewThemePalette(activity)
        val isLargeScreen = ScreenUtil.isLargeScreen(activity)

        // Card background for exit dialog
        val cardRadius = ScreenUtil.dp2px(activity, 20).toFloat()

        val cardLayout = v.findViewById<LinearLayout>(R.id.ll_dialog_menu_content)
        if (cardLayout != null) {
            // GradientDrawable reads the eight values as x/y pairs for top-left, top-right,
            // bottom-right and bottom-left. Only the two top corners get the 20dp radius, which
            // suits a card resting on the bottom edge.
            val radii = floatArrayOf(cardRadius, cardRadius, cardRadius, cardRadius, 0f, 0f, 0f, 0f)
            val cardBg = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadii = radii
                setColor(palette.cardBgArgb)
                setStroke(ScreenUtil.dp2px(activity, 1), palette.borderArgb)
            }
            cardLayout.background = cardBg
            // The top padding is fixed at 10dp here. The insets listener below later rewrites both
            // the top and bottom padding of this same view.
            cardLayout.setPadding(
                cardLayout.paddingLeft,
                ScreenUtil.dp2px(activity, 10),
                cardLayout.paddingRight,
                cardLayout.paddingBottom
            )
            applyExitDialogChildTheme(cardLayout, palette)
        }

        // Insets are routed to applyWindowInsets, which returns CONSUMED, so child views receive
        // no further insets.
        ViewCompat.setOnApplyWindowInsetsListener(v) { view, insets ->
            applyWindowInsets(v, activity, view, insets)
        }

        // Large screen: center the dialog card
        if (isLargeScreen) {
            val contentCard = v.findViewById<View>(R.id.ll_dialog_menu_content)
            if (contentCard != null) {
                // Width is min(480dp, screen width − 48dp). At density 2 on a 1600px screen that
                // gives min(960, 1504) = 960px. On a 1000px screen it gives min(960, 904) = 904px,
                // which keeps at least 24dp free on each side once centred.
                val maxWidth = min(ScreenUtil.dp2px(activity, 480), activity.resources.displayMetrics.widthPixels - ScreenUtil.dp2px(activity, 48))
                // Only LinearLayout params carry a gravity field. With any other params type the
                // card keeps its layout width.
                val params = contentCard.layoutParams as? LinearLayout.LayoutParams
                if (params != null) {
                    params.width = maxWidth
                    params.gravity = Gravity.CENTER_HORIZONTAL
                    contentCard.layoutParams = params
                }
            }
        }

        // Tapping viewTop only dismisses the menu.
        v.findViewById<View>(R.id.viewTop)?.setOnClickListener { dismissDialog(dialog, it) }
        v.findViewById<RelativeLayout>(R.id.rl_da_about)?.setOnClickListener { onAboutClicked(activity, dialog, it) }
        v.findViewById<RelativeLayout>(R.id.rl_da_share)?.setOnClickListener { onShareClicked(activity, dialog, it) }

        val giftLayout = v.findViewById<RelativeLayout>(R.id.rlDaGift)
        if (giftLayout != null) {
            // When UmUtils.isYYB() is true, every direct TextView child of the gift row is
            // relabelled to my_points. TextViews nested deeper are not reached.
            if (UmUtils.isYYB()) {
                val count = giftLayout.childCount
                for (i in 0 until count) {
                    val child = giftLayout.getChildAt(i)
                    if (child is TextView) {
                        child.setText(R.string.my_points)
                    }
                }
            }
            giftLayout.setOnClickListener { openIntegralAndDismiss(activity, dialog, it) }
        }

        v.findViewById<RelativeLayout>(R.id.rlDaVip)?.setOnClickListener {
            onVipClicked(activity, dialog, it)
        }

        // The confirm row finishes the activity first and then dismisses the dialog.
        v.findViewById<RelativeLayout>(R.id.rl_action_ok)?.setOnClickListener { finishActivityAndDismiss(activity, dialog, it) }
    }

    /**
     * Builds the VIP prompt inside the bound view. The unlock paths are: an already-VIP user in
     * All mode (at start or on resume), either login callback, a successful points deduction, a
     * rewarded ad, and VipPopupContent itself. All of them funnel into attemptUnlock.
     */
    internal fun initVipTipsDialogView(
        dialog: CustomDialog,
        v: View,
        activity: FragmentActivity,
        listener: OpenVipTipsDialogListener,
        costIntegralSubject: String,
        isLargeScreen: Boolean = false,
        dispatchUnlockOnce: AtomicBoolean = AtomicBoolean(false)
    ) {
        val composeView = v.findViewById<ComposeView>(R.id.composeView)

        // These ViewModels are scoped to the activity. Reopening the prompt in the same activity
        // therefore reuses the same instances and whatever state they still hold.
        val mViewModel = obtainHiltSafeViewModel(activity, AGVipTipsPopupWindowViewModel::class.java) {
            createVipTipsViewModel()
        }

        val mLoginViewModel = obtainHiltSafeViewModel(activity, AGLoginViewModel::class.java) {
            createLoginViewModel()
        }

        val mIntegralViewModel = obtainHiltSafeViewModel(activity, AGIntegralViewModel::class.java) {
            createIntegralViewModel()
        }

        // 登录/积分回调与 lifecycle onResume 共享同一个 AtomicBoolean，
        // 保证 `listener.onDoSomething()` 在弹窗生命周期内只执行一次。
        val attemptUnlock: () -> Unit = {
            if (dispatchUnlockOnce.compareAndSet(false, true)) {
                // compareAndSet sets the flag before onDoSomething runs, so any later path, such
                // as the resume observer after a login callback, sees true and does nothing.
                // Because the flag is already set when dismiss runs, the dismiss callback skips
                // onCancel.
                listener.onDoSomething()
                dialog.dismiss()
            }
        }

        // Seeded before composition so the first frame reflects the current login state.
        mLoginViewModel.mIsLogin.value = AGV2UserUtils.isLogin()
        // This callback unlocks only for a VIP outside OnlyIntegral mode; otherwise it just
        // refreshes points. It is handed to the last login action of VipPopupContent, while
        // loginCb below can grant a trial VIP.
        val loginCallback = InitVipTipsLoginStateCallback(
            mLoginViewModel,
            listener,
            attemptUnlock,
            mViewModel,
        )
        // Logged in: fetch points and refresh user info, unlocking as soon as the refreshed user
        // is a VIP in All mode. Logged out: the shown points are set to 0.
        if (AGV2UserUtils.isLogin()) {
            mViewModel.getIntegral()
            JustOneNet.initUserInfo {
                if (listener.costIntegralMode() == UnLockFunctionMode.All) {
                    // 仅 All 模式下 VIP 用户可直接解锁
                    if (AGVipUtils.isVip()) {
                        attemptUnlock()
                    }
                }
            }
        } else {
            mViewModel.mIntegralTotal.value = 0
        }

        // Tab titles are computed once per bind from the cost and mode the listener reports.
        mViewModel.initTabTitles(activity, listener.costIntegral(), listener.costIntegralMode())

        composeView.setContent {
            // remember keeps the selected tab across recompositions. It restarts at 0 when the
            // content enters composition anew.
            var selectedTabIndex by remember { mutableIntStateOf(0) }

            // 回到页面时刷新登录状态与积分
            DisposableEffect(activity.lifecycle) {
                // Repeats the start-up check on each ON_RESUME, which covers returning from the
                // login page or IntegralActivity. A lifecycle also brings a newly added observer
                // up to its current state, so an already resumed activity triggers this check once
                // right after the dialog appears.
                val observer = LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_RESUME) {
                        val isLogin = AGV2UserUtils.isLogin()
                        mLoginViewModel.mIsLogin.value = isLogin
                        if (isLogin) {
                            mViewModel.getIntegral()
                            // The try-out button shows while the one-day trial VIP is still to claim.
                            mViewModel.isGetOneDayVip { mViewModel.mShowTriVip.value = !it.received }
                            JustOneNet.initUserInfo {
                                if (listener.costIntegralMode() == UnLockFunctionMode.All && AGVipUtils.isVip()) {
                                    attemptUnlock()
                                }
                            }
                            // Returning early skips the reset below, so only a logged-out resume
                            // zeroes the shown points.
                            return@LifecycleEventObserver
                        }
                        mViewModel.mIntegralTotal.value = 0
                    }
                }
                activity.lifecycle.addObserver(observer)
                // Removing the observer on dispose stops the activity lifecycle from holding these
                // closures once the content leaves composition.
                onDispose {
                    activity.lifecycle.removeObserver(observer)
                }
            }

            AGThemeCompose {

                val tabTitles = mViewModel.tabTitles
                val showTriVip = mViewModel.mShowTriVip
                val integralTotal = mViewModel.mIntegralTotal
                val isLogin = mLoginViewModel.mIsLogin

                // Recreated on each recomposition of this block. It marks the user logged in, then
                // either unlocks a VIP outside OnlyIntegral mode or requests a one-day trial VIP
                // and unlocks afterwards.
                val loginCb = VipTipsLoginCallback(
                    mLoginViewModel,
                    listener,
                    attemptUnlock,
                    mViewModel
                )

                VipPopupContent(
                    tabTitles,
                    showTriVip,
                    selectedTabIndex,
                    { selectedTabIndex = it },
                    listener,
                    DialogXWrapper(dialog),
                    integralTotal,
                    isLogin,
                    { costIntegral ->
                        if (costIntegral.toLong() > mViewModel.mIntegralTotal.value) {
                            // This branch runs when the cost is above the balance, for example
                            // cost 30 with 20 points. It shows the not-enough toast and opens
                            // IntegralActivity without deducting anything. A cost equal to the
                            // balance goes through to the deduction.
                            Toaster.i(R.string.integral_not_enough)
                            activity.startActivity(
                                Intent(
                                    activity,
                                    IntegralActivity::class.java
                                )
                            )
                        } else {
                            // Asks mIntegralViewModel to deduct the cost under
                            // costIntegralSubject. On success the shown total drops locally right
                            // away (50 − 30 = 20, and never below 0), is then refetched, and
                            // attemptUnlock runs. On failure only the message is toasted.
                            mIntegralViewModel.integralReduce(
                                costIntegral.toLong(),
                                costIntegralSubject,
                                {
                                    mViewModel.mIntegralTotal.value =
                                        (mViewModel.mIntegralTotal.value - costIntegral).coerceAtLeast(0L)
                                    mViewModel.getIntegral()
                                    attemptUnlock()
                                },
                                { Toaster.k(it) }
                            )
                        }
                    },
                    {
                        // This login action uses loginCb, which can grant a trial VIP. The later
                        // action uses loginCallback, which only refreshes points.
                        AGLoginManager.with(activity)
                            .callback(loginCb)
                            .execute()
                    },
                    {
                        // Unlock runs from the rewarded-ad callback. The shared flag keeps it to
                        // one dispatch no matter how many paths fire.
                        AGAds.showRewardAD(activity) {
                            attemptUnlock()
                        }
                    },
                    {
                        AGLoginManager.with(activity)
                            .callback(loginCallback)
                            .execute()
                    },
                    isLargeScreen,
                    attemptUnlock
                )
            }
        }

        // Resets the trial VIP flag on every bind. The Compose content reads this flag through
        // showTriVip.
        mViewModel.mShowTriVip.value = false
    }

    /**
     * Fallback constructors for obtainHiltSafeViewModel. Each call builds fresh repositories.
     */
    fun createVipTipsViewModel() = AGVipTipsPopupWindowViewModel(
        AGIntegralRepository(),
        AGVipRepository()
    )

    fun createLoginViewModel() = AGLoginViewModel(
        AGBottomRepository()
    )

    fun createIntegralViewModel() = AGIntegralViewModel(
        AGIntegralRepository()
    )

    /**
     * costIntegralSubject defaults to the cost_integral_tips string read from AGBase.mContext and
     * is passed through to the points deduction.
     */
    fun showOpenVipTipsDialog(
        activity: FragmentActivity,
        listener: OpenVipTipsDialogListener,
        costIntegralSubject: String = AGBase.mContext.getString(R.string.cost_integral_tips)
    ): DialogXWrapper {
        val isLargeScreen = com.norbelia.total.utils.ScreenUtil.isLargeScreen(activity)
        // hasUnlocked becomes dispatchUnlockOnce inside initVipTipsDialogView, so it turns true
        // once an unlock is dispatched. triUnlock guards only onCancel.
        val hasUnlocked = AtomicBoolean(false)
        val triUnlock = AtomicBoolean(false)
        val customDialog = CustomDialog.build()
            .setDialogImplMode(DialogX.IMPL_MODE.DIALOG_FRAGMENT)
            .setCancelable(true)
            .setAutoUnsafePlacePadding(false)
            .setMaskColor(ContextCompat.getColor(activity, R.color.dialog_mask_vip))
            .setDialogLifecycleCallback(object : DialogLifecycleCallback<CustomDialog>() {
                override fun onDismiss(dialog: CustomDialog) {
                    super.onDismiss(dialog)
                    // onCancel fires only when the dialog closes without an unlock. compareAndSet
                    // limits it to a single call even if onDismiss is delivered again.
                    if (!hasUnlocked.get() && triUnlock.compareAndSet(false, true)) {
                        listener.onCancel()
                    }
                }
            })
        if (isLargeScreen) {
            // Uses the same width rule as the exit menu but caps it at 500dp. For example, density
            // 3 on a 1080px screen gives min(1500, 936) = 936px.
            val maxWidth = min(
                ScreenUtil.dp2px(activity, 500),
                activity.resources.displayMetrics.widthPixels - ScreenUtil.dp2px(activity, 48)
            )
            customDialog
                .setAlign(CustomDialog.ALIGN.CENTER)
                .setWidth(maxWidth)
                .setEnterAnimResId(R.anim.vip_dialog_center_enter)
                .setExitAnimResId(R.anim.vip_dialog_center_exit)
        } else {
            // Smaller screens get a bottom-aligned dialog that spans the full screen width in
            // pixels.
            customDialog
                .setAlign(CustomDialog.ALIGN.BOTTOM)
                .setWidth(activity.resources.displayMetrics.widthPixels)
                .setEnterAnimResId(R.anim.vip_dialog_enter)
                .setExitAnimResId(R.anim.vip_dialog_exit)
        }

        // The bind view captures hasUnlocked, which links the unlock lambda to the dismiss
        // callback above.
        customDialog.setCustomView(VipTipsBindView(activity, listener, costIntegralSubject, isLargeScreen, hasUnlocked, R.layout.compose_all))
        if (!activity.isFinishing && !activity.isDestroyed) {
            customDialog.show(activity)
        }
        return DialogXWrapper(customDialog)
    }

    // ── Private helpers ──

    @Suppress("UNCHECKED_CAST")
    private fun <T : ViewModel> obtainHiltSafeViewModel(
        activity: FragmentActivity,
        modelClass: Class<T>,
        fallbackCreator: () -> T
    ): T {
        // The first lookup uses the activity's default factory. If it throws a RuntimeException, a
        // warning is logged and the same store is asked again with FallbackViewModelFactory. Once
        // an instance is stored, later lookups for that class return it without reaching the
        // fallback.
        return try {
            ViewModelProvider(activity)[modelClass]
        } catch (e: RuntimeException) {
            LL.w(TAG, "Activity ${activity::class.java.simpleName} lacks @AndroidEntryPoint for ${modelClass.simpleName}; using AGNetModule fallback factory: ${e.message}")
            val factory = FallbackViewModelFactory(modelClass, fallbackCreator)
            ViewModelProvider(activity, factory)[modelClass]
        }
    }

    private fun applyWindowInsets(v: View, activity: FragmentActivity, view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // The top inset becomes viewTop's top padding and its bottom padding is cleared. The
        // content card keeps its 10dp top padding and gets the bottom inset added to its 8dp base.
        val inset = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.findViewById<View>(R.id.viewTop)?.let { top ->
            top.setPadding(
                top.paddingLeft,
                inset.top,
                top.paddingRight,
                0
            )
        }
        // 底部 padding = 基础 8dp + 底部 inset
        v.findViewById<View>(R.id.ll_dialog_menu_content)?.let { content ->
            content.setPadding(
                content.paddingLeft,
                ScreenUtil.dp2px(activity, 10),
                content.paddingRight,
                ScreenUtil.dp2px(activity, 8) + inset.bottom
            )
        }
        // Returning CONSUMED stops these insets from travelling further down the hierarchy, so
        // padding is applied only here.
        return WindowInsetsCompat.CONSUMED
    }

    /**
     * Walks the tree depth-first: TextViews are recoloured, ViewGroups recurse into every child,
     * and other views are left alone. Buttons extend TextView, so they are recoloured too.
     */
    private fun tintAllTextViews(v: View, textColor: Int) {
        when (v) {
            is TextView -> v.setTextColor(textColor)
            is ViewGroup -> {
                for (i in 0 until v.childCount) {
                    tintAllTextViews(v.getChildAt(i), textColor)
                }
            }
        }
    }

    /**
     * Each row handler below runs its action first and then dismisses the dialog.
     */
    private fun dismissDialog(dialog: CustomDialog, v: View) {
        dialog.dismiss()
    }

    private fun onAboutClicked(activity: FragmentActivity, dialog: CustomDialog, v: View) {
        AGSettingPageUtils.openAbout(activity)
        dialog.dismiss()
    }

    private fun onShareClicked(activity: FragmentActivity, dialog: CustomDialog, v: View) {
        AGSettingPageUtils.shareMyApp(activity)
        dialog.dismiss()
    }

    private fun openIntegralAndDismiss(activity: FragmentActivity, dialog: CustomDialog, v: View) {
        AGSettingPageUtils.openIntegral(activity)
        dialog.dismiss()
    }

    private fun onVipClicked(activity: FragmentActivity, dialog: CustomDialog, v: View) {
        AGPageUtils.openVip(activity)
        dialog.dismiss()
    }

    private fun finishActivityAndDismiss(activity: FragmentActivity, dialog: CustomDialog, v: View) {
        activity.finish()
        dialog.dismiss()
    }

}
