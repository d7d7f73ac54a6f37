/*
 * A shared base activity that picks a theme and system-bar style from actionBarAndStatusBar and
 * applies it before super.onCreate. It applies the style again after super.onCreate, on every
 * resume and on every configuration change. Subclasses can pin a status bar colour and icon mode
 * that win over that style, and they can supply a view that receives inset padding. The class also
 * keeps track of a WaitDialog loading indicator, sends barcode scan results to AGScanUtils, and
 * reports resume and pause to AppTracker and UmUtilsServiceImpl. It registers with EventBus from
 * onCreate to onDestroy so that it can recreate itself when the language changes.
 */
package com.norbelia.total.activity.base

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.norbelia.total.R
import com.norbelia.total.bean.ActionBarAndStatusBar
import com.norbelia.total.bean.EventbusParam
import com.norbelia.total.channel.UmUtilsServiceImpl
import com.norbelia.total.tracker.AppTracker
import com.norbelia.total.utils.AGScanUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.integration.android.IntentIntegrator
import com.kongzue.dialogx.dialogs.WaitDialog

import kotlin.math.max

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 活动基类
 */
open class AGBaseActivity : AppCompatActivity() {
    private val TAG = AGBaseActivity::class.java.simpleName

    /**
     * Set only by showLoading and cleared only by dismissLoading, so isShowing reflects calls made
     * through this class, not the dialog's own state. It is Compose state, so a page that reads
     * isShowing() while drawing is redrawn when it changes.
     */
    private var isLoadingShowing by mutableStateOf(false)

    companion object {
        /**
         * This is the navigation-click target used by initCommonActionBar(toolbar); the clicked
         * view is ignored and the activity just finishes.
         */
        fun onToolbarBackClick(activity: AGBaseActivity, it: View?) {
            activity.finish()
        }

        /**
         * The left, top and right padding come from one inset type, and the bottom takes the
         * larger bottom of the two types. For example, bottoms of 0 and 48 give 48. Returning
         * CONSUMED stops these insets from reaching child views.
         */
        fun applyWindowInsetsPadding(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val statusBars = insets.getInsets(WindowInsetsCompat.Type.ime())
            val extraInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(
                extraInsets.left,
                extraInsets.top,
                extraInsets.right,
                max(statusBars.bottom, extraInsets.bottom)
            )
            return WindowInsetsCompat.CONSUMED
        }
    }

    /** 自定义标题 */
    protected var customPageTitle: String? = null

    /**
     * Subclasses return a view here to have inset padding applied on each onResume; null means no
     * padding, and FullScreen screens never get it.
     */
    protected open val edgeToEdgeFlexView: View? = null
    /**
     * Both stay null until saveStatusBarState is called; updateStatusBar applies them after the
     * style pass, so they override its defaults.
     */
    protected var savedStatusBarColor: Int? = null
    protected var savedLightStatusBars: Boolean? = null

    /**
     * Only records the values; they take effect at the next updateStatusBar, which onResume calls.
     */
    fun saveStatusBarState(color: Int, lightIcons: Boolean) {
        savedStatusBarColor = color
        savedLightStatusBars = lightIcons
    }


    open fun dismissLoading() {
        isLoadingShowing = false
        WaitDialog.dismiss()
    }

    open fun isShowing(): Boolean {
        return isLoadingShowing
    }

    open fun showLoading() {
        showLoading(null)
    }

    /**
     * msg is a string resource id, resolved here before delegating.
     */
    open fun showLoading(msg: Int) {
        showLoading(getString(msg))
    }

    /**
     * A null or empty message falls back to the library's default loading text.
     */
    open fun showLoading(msg: String?) {
        isLoadingShowing = true
        val showMsg = if (msg.isNullOrEmpty()) {
            getString(R.string.loading_dialog_loading_text)
        } else {
            msg
        }
        WaitDialog.show(this, showMsg)
    }


    /**
     * Every result passes through here, so scan handling also runs for subclasses that override
     * this and call super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 统一处理二维码扫描结果
        val result = IntentIntegrator.parseActivityResult(
            requestCode,
            resultCode,
            data
        )
        // A scan with no contents, or a result the integrator does not recognise, is ignored.
        if (result != null && !result.contents.isNullOrEmpty()) {
            // 使用 AGScanUtils 处理
            // 如果已经处理过 AG_AUTH（有 ag_auth_completed 标记），则不再处理
            val isAgAuthCompleted = data?.getBooleanExtra("ag_auth_completed", false) ?: false
            // The caller sets the ag_auth_completed extra when the result was already handled; in
            // that case the result is skipped here.
            if (!isAgAuthCompleted) {
                // An unknown format name makes valueOf throw; the exception is caught to null, so
                // the contents are still handled without a format.
                val barcodeFormat = try {
                    val formatName = result.formatName
                    if (!formatName.isNullOrEmpty()) {
                        BarcodeFormat.valueOf(formatName)
                    } else null
                } catch (e: Exception) {
                    null
                }
                AGScanUtils.handleScanResult(this, result.contents, barcodeFormat)
            }
        }
    }

    open fun getPageTitle(): String? {
        return customPageTitle
    }


    /**
     * 初始化 ActionBar（设置 Toolbar、返回按钮、标题）
     * @param titleText 非空时作为页面标题
     */
    protected fun initCommonActionBar(toolbar: Toolbar, titleText: String? = "") {
        setSupportActionBar(toolbar)

        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowTitleEnabled(!titleText.isNullOrEmpty())
        }


        if (!titleText.isNullOrEmpty()) {
            customPageTitle = titleText
            supportActionBar?.title = titleText
        }

        // Back navigation goes through the companion helper rather than onBackPressed, so this
        // icon always finishes directly.
        toolbar.setNavigationOnClickListener {
            onToolbarBackClick(
                this@AGBaseActivity,
                it
            )
        }

    }

    /**
     * 初始化已有的 ActionBar：标题非空时才显示标题
     */
    protected fun initCommonActionBar() {
        // Reads the title already on the action bar; the early return ensures only one of the two
        // u calls runs. This runs from myEnableEdgeToEdge for CommonBackBar, so it repeats on
        // every resume and configuration change.
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            val title = supportActionBar?.title
            if (!title.isNullOrEmpty()) {
                it.setDisplayShowTitleEnabled(true)
                return
            }
            it.setDisplayShowTitleEnabled(false)
        }
    }

    protected fun applyInsetsToRoot(rootView: View) {
        // Setting a listener replaces any earlier one, so calling this on each onResume does not
        // stack listeners.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insets ->
            applyWindowInsetsPadding(view, insets)
        }
    }

    open val actionBarAndStatusBar: ActionBarAndStatusBar =
        ActionBarAndStatusBar.NoActionBar

    /**
     * Exceptions are printed and swallowed so that a styling failure cannot crash onCreate.
     */
    private fun enterFullScreenMode() {
        try {
            WindowCompat.setDecorFitsSystemWindows(
                window,
                false
            )

            val controller = WindowCompat.getInsetsController(window, window.decorView)
            controller.hide(WindowInsetsCompat.Type.systemBars())
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun isDarkTheme(): Boolean {
        // Only the night-mode bits of uiMode are compared, so other uiMode flags do not affect the
        // result.
        return resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }

    private fun myEnableEdgeToEdge() {
        // FullScreen returns early because setUIState already configured it; every other value,
        // including None, gets noneStyle.
        when (actionBarAndStatusBar) {

            ActionBarAndStatusBar.FullScreen -> return
            ActionBarAndStatusBar.NoActionBar -> noneStyle()

            ActionBarAndStatusBar.WhiteActionBar -> noneStyle()
            ActionBarAndStatusBar.ActionMainBar -> noneStyle()
            ActionBarAndStatusBar.AppWhiteNoActionBar -> noneStyle()
            ActionBarAndStatusBar.AGAppBar -> noneStyle()

            ActionBarAndStatusBar.CommonBackBar -> {
                noneStyle()
                initCommonActionBar()
            }

            ActionBarAndStatusBar.None -> noneStyle()
        }
    }

    /**
     * The two controller calls get true under a light theme and false under a dark one. The theme
     * is checked on each call, so a configuration change flips the values.
     */
    private fun noneStyle() {
        try {
            WindowCompat.setDecorFitsSystemWindows(
                window,
                false
            )
            val controller = WindowCompat.getInsetsController(window, window.decorView)
            controller.show(WindowInsetsCompat.Type.statusBars())
            controller.isAppearanceLightStatusBars = !isDarkTheme()
            controller.isAppearanceLightNavigationBars = !isDarkTheme()

        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Themes must be set before super.onCreate builds any views, so setUIState runs first.
        // Action-bar access in myEnableEdgeToEdge needs the delegate that super.onCreate creates,
        // so it runs after.
        setUIState(actionBarAndStatusBar)
        super.onCreate(savedInstanceState)
        myEnableEdgeToEdge()

        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this)
    }

    private fun setUIState(actionBarAndStatusBar: ActionBarAndStatusBar) {
        // Every branch except FullScreen and None enables edge-to-edge and then sets a theme; None
        // leaves the manifest theme untouched.
        when (actionBarAndStatusBar) {

            ActionBarAndStatusBar.FullScreen -> {
                setTheme(R.style.AGNoBarTheme)
                enterFullScreenMode()
            }

            ActionBarAndStatusBar.NoActionBar -> {
                enableEdgeToEdge()
                setTheme(R.style.LibTheme)
            }

            ActionBarAndStatusBar.WhiteActionBar -> {
                enableEdgeToEdge()
                setTheme(R.style.WhiteTextActionBar)
            }

            ActionBarAndStatusBar.ActionMainBar -> {
                enableEdgeToEdge()
                setTheme(R.style.AGAppMainTheme)
            }

            ActionBarAndStatusBar.AppWhiteNoActionBar -> {
                enableEdgeToEdge()
                setTheme(R.style.AppWhiteNoActionBar)
            }

            ActionBarAndStatusBar.AGAppBar -> {
                enableEdgeToEdge()
                setTheme(R.style.AGAppTheme)
            }

            ActionBarAndStatusBar.CommonBackBar -> {
                enableEdgeToEdge()
                setTheme(R.style.AGAppMainTheme)
            }

            ActionBarAndStatusBar.None -> {
                /**
                 * 什么也不做
                 */
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The style is applied first and the saved overrides second, so the overrides are the
        // values that stay on screen.
        updateStatusBar()
        val flexView = edgeToEdgeFlexView
        if (flexView != null && actionBarAndStatusBar != ActionBarAndStatusBar.FullScreen) {
            applyInsetsToRoot(flexView)
        }
        AppTracker.onActivityResumed(this)
        UmUtilsServiceImpl.onResume(this)
    }

    open fun updateStatusBar() {
        myEnableEdgeToEdge()
        savedStatusBarColor?.let { window.statusBarColor = it }
        savedLightStatusBars?.let { lightIcons ->
            try {
                // Failures here are ignored silently, leaving the style pass's icon setting in
                // place.
                WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = lightIcons
            } catch (e: Throwable) { }
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A configuration change such as switching to dark mode recomputes the bar icon settings.
        myEnableEdgeToEdge()
    }


    override fun onPause() {
        super.onPause()
        AppTracker.onActivityPaused(this)
        UmUtilsServiceImpl.onPause(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the dialog so that it does not outlive the activity.
        dismissLoading()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onLanguageChanged(msg: EventbusParam.LanguageChanged) {
        // recreate runs onDestroy and then onCreate, which unregisters and re-registers with
        // EventBus and reapplies the theme.
        recreate()
    }



    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item finishes the activity; other items go to the default handling.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }


}
