/*
 * Copies text to and reads text from the system clipboard. Both copy-and-toast helpers check for
 * empty input themselves before calling copyTextToBoard, so no toast appears for empty text, and
 * they differ only in what the toast shows. Reading returns only the first clip item's text and
 * falls back to an empty string.
 */
package com.norbelia.total.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import com.norbelia.total.R
import com.hjq.toast.Toaster

object CopyTextUtils {

    /**
     * 将内容复制到剪切板
     */
    fun copyTextToBoard(context: Context, content: String) {
        // Empty content returns early, so the clipboard keeps whatever it held before.
        if (content.isEmpty()) {
            return
        }
        val systemService = context.getSystemService(Context.CLIPBOARD_SERVICE)
        val cmb = systemService as ClipboardManager
        // 将文本内容放到系统剪贴板里。
        cmb.setPrimaryClip(ClipData.newPlainText("label", content))
    }

    /**
     * 将内容复制到剪切板，并显示 Toast
     * 与 [copyTextToBoardAndShowOk] 的区别是 该方法 Toast 显示的是复制的内容
     */
    fun copyTextToBoardAndShowContent(context: Context, content: String) {
        if (content.isEmpty()) {
            return
        }
        copyTextToBoard(context, content)
        // The toast joins the success text and the copied content with ": ", so long content is
        // shown in full.
        Toaster.m(context.getString(R.string.copy_success) + ": " + content)
    }

    /**
     * 将内容复制到剪切板，并显示 Toast
     * 与 [copyTextToBoardAndShowContent] 的区别是 该方法 Toast 只显示复制成功
     */
    fun copyTextToBoardAndShowOk(context: Context, content: String) {
        if (content.isEmpty()) {
            return
        }
        copyTextToBoard(context, content)
        Toaster.l(R.string.copy_success)
    }

    /**
     * 从剪切板获取文本内容
     *
     * @param context 上下文对象
     * @return 剪切板中的文本内容，如果剪切板为空则返回空字符串
     */
    fun getTextToBoard(context: Context): String {
        val systemService = context.getSystemService(Context.CLIPBOARD_SERVICE)
        val clipboardManager = systemService as ClipboardManager
        val clipData = clipboardManager.primaryClip
        return if (clipData != null && clipData.itemCount > 0) {
            // Only the first item is read, and an item without text yields null here, which
            // becomes an empty string.
            clipData.getItemAt(0).text?.toString() ?: ""
        } else {
            ""
        }
    }
}
