/*
 * Builds a text/plain send intent with the recipient, the subject and an optional body, then wraps
 * it in a chooser. When no app can handle the intent or starting it fails, it copies the recipient
 * address to the clipboard and shows a toast.
 */
package com.norbelia.total.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.norbelia.total.R
import com.hjq.toast.Toaster

/**
 * 邮件发送工具类
 * 提供发送邮件的功能，包括打开邮件客户端和复制邮箱地址
 */
object EmailUtils {

    /**
     * 发送邮件
     * 如果系统没有邮件客户端或无法打开，则将邮箱地址复制到剪贴板
     * 
     * @param context 上下文（支持 Activity 或 Context）
     * @param recipient 收件人邮箱地址
     * @param subject 邮件主题
     * @param message 邮件内容（可选）
     */
    fun sendEmail(
        context: Context,
        recipient: String,
        subject: String,
        message: String = ""
    ) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient))
            putExtra(Intent.EXTRA_SUBJECT, subject)
            // An empty message leaves EXTRA_TEXT unset instead of sending an empty body.
            if (!TextUtils.isEmpty(message)) {
                putExtra(Intent.EXTRA_TEXT, message)
            }
        }
        
        val chooserIntent = Intent.createChooser(
            intent,
            context.getString(R.string.choose_email)
        )
        // Contexts that are not an Activity need FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (context !is Activity) {
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        
        val emailClientOpened = runCatching {
            // Checks the inner intent, not the chooser, because a chooser always resolves; an
            // exception while starting also counts as not opened.
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(chooserIntent)
                true
            } else {
                false
            }
        }.getOrDefault(false)

        if (!emailClientOpened) {
            // 如果不能打开邮件客户端，复制到剪贴板
            CopyTextUtils.copyTextToBoard(context, recipient)
            Toaster.i(R.string.copy_success)
        }
    }
}
