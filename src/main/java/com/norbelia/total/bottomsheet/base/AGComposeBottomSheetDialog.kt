/*
 * Hosts Compose content inside a Material bottom sheet dialog fragment. onCreate picks the sheet
 * theme. onCreateDialog configures the window and installs a ComposeView that renders the
 * overridable content inside AGThemeCompose. onStart runs once the dialog exists: it forces the
 * sheet expanded, and on large screens it narrows and centers it. showSafely adds the fragment
 * only when the manager can still commit and no fragment holds the tag.
 */
package com.norbelia.total.bottomsheet.base

import android.app.Dialog
import android.graphics.PixelFormat
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.WindowCompat
import androidx.fragment.app.FragmentManager
import com.norbelia.total.R
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.utils.ScreenUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A base class to manage a bottom sheet dialog in compose
 */
open class AGComposeBottomSheetDialog : BottomSheetDialogFragment() {

    /**
     * Subclasses override this, and it is read when the ComposeView content is set.
     */
    open val content: @Composable () -> Unit = {}

    private fun initView(rootView: ComposeView) {
        // Keeps the composition alive until the view tree's lifecycle owner is destroyed, then
        // disposes it.
        rootView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed,
        )
        rootView.setContent {
            AGThemeCompose(dynamicColor = false) {
                content()
            }
        }
    }

    /**
     * setStyle is called here because the style must be set before onCreateDialog builds the
     * dialog from it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set the style of the BottomSheetDialog
        setStyle(
            STYLE_NORMAL,
            R.style.AGBottomSheetDialog,
        )
    }

    /**
     * The onCreateDialog method is called to create the dialog for the BottomSheetDialogFragment.
     * It takes the dialog created by the superclass, configures its window and hosts a ComposeView in it.
     *
     * @param savedInstanceState The saved instance state of the fragment.
     * @return The created dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // 设置窗口
            window?.apply {
                setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                )
                // With decor fitting off, content can draw behind the system bars, and
                // adjust-resize shrinks the window for the keyboard.
                WindowCompat.setDecorFitsSystemWindows(this, false)
                addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
                setFormat(PixelFormat.TRANSLUCENT)
            }
            ComposeView(requireContext()).apply {
                setContentView(this)
                initView(this)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // 获取BottomSheetDialog实例
        (dialog as? BottomSheetDialog)?.let { dialog ->
            // 获取Context对象
            context?.let { context ->
                // 获取BottomSheetBehavior并修改参数
                dialog.behavior.apply {
                    // Expanded is requested now and again after layout in the posted block,
                    // because the first request may apply before the sheet is measured.
                    state = BottomSheetBehavior.STATE_EXPANDED
                    isFitToContents = true // 自适应内容高度
                    isHideable = true
                }
                // 使用 post 确保在视图布局完成后，且BottomSheetDialog显示后执行展开逻辑
                val bottomSheet =
                    dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
                bottomSheet?.post {
                    dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    // 强制重新布局
                    bottomSheet.requestLayout()
                }

                // 如果是大屏设备，修改BottomSheetDialog的宽度和最大宽度
                if (ScreenUtil.isLargeScreen(context) && bottomSheet != null) {
                    // The width is the smaller of screen width minus 48dp and 500dp. If dp2px
                    // gives 96 and 1000 pixels on a 1200-pixel screen, the sheet becomes min(1104,
                    // 1000) = 1000 pixels.
                    val layoutParams = bottomSheet.layoutParams
                    // 根据屏幕宽度计算BottomSheetDialog的最大宽度
                    val maxDialogWidth = minOf(
                        ScreenUtil.getScreenWidth(context) - ScreenUtil.dp2px(context, 48),
                        ScreenUtil.dp2px(context, 500),
                    )
                    dialog.behavior.maxWidth = maxDialogWidth
                    layoutParams.width = maxDialogWidth
                    // Only CoordinatorLayout params carry gravity, and centering keeps the
                    // narrowed sheet in the middle.
                    if (layoutParams is CoordinatorLayout.LayoutParams) {
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                    }
                    bottomSheet.layoutParams = layoutParams
                }
            }
        }
    }

    fun showSafely(
        fragmentManager: FragmentManager,
        tag: String,
    ): Boolean {
        // Committing after state is saved would throw, so the method returns false instead.
        if (fragmentManager.isStateSaved) {
            return false
        }
        // Check if the fragment is already showing
        if (fragmentManager.findFragmentByTag(tag) != null) {
            // An existing fragment with this tag prevents a second sheet from being added.
            return false
        }
        // Any exception is reported as false, while true only means the asynchronous commit was
        // scheduled.
        return try {
            // Show the bottom sheet dialog fragment
            fragmentManager.beginTransaction().add(this, tag).commit()
            true
        } catch (e: Exception) {
            false
        }
    }

}
