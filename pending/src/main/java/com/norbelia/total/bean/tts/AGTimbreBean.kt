/*
 * Looks up a string resource through the shared app context, returning the fallback if anything
 * throws.
 */
package com.norbelia.total.bean.tts

import com.norbelia.total.AGBase

/**
 * 读取字符串资源，读取失败时返回 fallback。
 */
private fun safeTtsStr(resId: Int, fallback: String = ""): String =
    try {
        AGBase.mContext.getString(resId)
    } catch (_: Throwable) {
        fallback
    }
