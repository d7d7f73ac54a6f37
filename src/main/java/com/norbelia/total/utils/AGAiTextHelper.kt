/*
 * Opens a bottom dialog that hosts a Compose AI text-optimization sheet, then hands the accepted
 * text back to the caller. The EditText overloads capture the selection, or the whole text when
 * nothing is selected, before the dialog opens. They then delegate to the String overload, whose
 * apply callback writes the result back through applyOptimizedText. The defaultPrompt overloads
 * only wrap the prompt in an AGAiTextConfig. The selection indices are captured once at open time
 * and reused when applying.
 */
package com.norbelia.total.utils

import android.view.View
import android.widget.EditText
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.FragmentActivity
import com.norbelia.total.R
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.hjq.toast.Toaster
import com.kongzue.dialogx.dialogs.BottomDialog
import com.kongzue.dialogx.interfaces.OnBindView

/**
 * AI 文本优化辅助入口
 */
object AGAiTextHelper {

    /**
     * 显示 AI 文本优化 BottomDialog
     *
     * 自动获取 EditText 的选中文本作为原始内容
     *
     * @param activity  FragmentActivity
     * @param editText  目标输入框（内部自动从 editText.selectionStart/End 获取选中文本）
     * @param config    配置参数（可选）
     */
    fun showOptimizeDialog(
        activity: FragmentActivity,
        editText: EditText,
        config: AGAiTextConfig = AGAiTextConfig()
    ) {
        val selectionStart = editText.selectionStart
        val selectionEnd = editText.selectionEnd
        // A selection counts only when both ends are non-negative and differ. A collapsed cursor
        // or a -1 index falls back to the whole text.
        val hasSelection = selectionStart != selectionEnd && selectionStart >= 0 && selectionEnd >= 0
        val originalText = if (hasSelection) {
            // The ends may arrive reversed if the selection was made backward. For example, start
            // 8 and end 3 still read subSequence(3, 8).
            val min = minOf(selectionStart, selectionEnd)
            val max = maxOf(selectionStart, selectionEnd)
            editText.text?.subSequence(min, max)?.toString() ?: ""
        } else {
            editText.text?.toString() ?: ""
        }

        // The captured indices and hasSelection are closed over here, so the apply step uses the
        // positions from when the dialog opened.
        showOptimizeDialog(activity, originalText, config) { optimizedText ->
            applyOptimizedText(hasSelection, selectionStart, selectionEnd, editText, optimizedText)
        }
    }

    fun showOptimizeDialog(
        activity: FragmentActivity,
        editText: EditText,
        defaultPrompt: String
    ) {
        showOptimizeDialog(activity, editText, AGAiTextConfig(defaultPrompt = defaultPrompt))
    }

    /**
     * 显示 AI 文本优化 BottomDialog
     *
     * @param activity      FragmentActivity
     * @param originalText  原始文本
     * @param config        配置参数（可选）
     * @param onApply       应用优化文本回调
     */
    fun showOptimizeDialog(
        activity: FragmentActivity,
        originalText: String,
        config: AGAiTextConfig = AGAiTextConfig(),
        onApply: (String) -> Unit
    ) {
        BottomDialog.build()
            .setCustomView(object : OnBindView<BottomDialog>(R.layout.layout_compose_empoty) {
                override fun onBind(dialog: BottomDialog?, v: View) {
                    val composeView = v.findViewById<ComposeView>(R.id.compose_view)
                    // The Compose content is installed inside onBind, so it is built from the
                    // bound custom view's compose_view.
                    composeView.setContent {
                        AGThemeCompose {
                            AiOptimizeBottomSheetContent(
                                activity = activity,
                                originalText = originalText,
                                config = config,
                                onDismiss = { dialog?.dismiss() },
                                onApply = { optimizedText ->
                                    onApply(optimizedText)
                                    dialog?.dismiss()
                                }
                            )
                        }
                    }
                }
            })
            .setAllowInterceptTouch(false)
            .show()
    }

    fun showOptimizeDialog(
        activity: FragmentActivity,
        originalText: String,
        defaultPrompt: String,
        onApply: (String) -> Unit
    ) {
        showOptimizeDialog(activity, originalText, AGAiTextConfig(defaultPrompt = defaultPrompt), onApply)
    }

    private fun applyOptimizedText(
        hasSelection: Boolean,
        selectionStart: Int,
        selectionEnd: Int,
        editText: EditText,
        optimizedText: String
    ) {
        if (hasSelection) {
            val min = minOf(selectionStart, selectionEnd)
            val max = maxOf(selectionStart, selectionEnd)
            // The replacement may differ in length from the selection. For example, replacing
            // range 3..8 with an 11-character result puts the new text at 3..14.
            editText.text?.replace(min, max, optimizedText)
            val newEnd = min + optimizedText.length
            // The cursor is placed after the inserted text only when that offset still lies within
            // the field's current length.
            if (newEnd <= (editText.text?.length ?: 0)) {
                editText.setSelection(newEnd)
            }
        } else {
            // With no selection, the whole content is replaced and the cursor moves to its end.
            editText.setText(optimizedText)
            editText.setSelection(optimizedText.length)
        }
        // The confirmation toast is shown in both branches.
        Toaster.i(R.string.ai_optimize_applied)
    }
}
