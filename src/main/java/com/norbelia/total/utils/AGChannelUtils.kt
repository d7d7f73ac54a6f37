/*
 * Resolves the app's distribution channel name by trying sources in a fixed order and stopping at
 * the first non-empty value: the channel read through ChannelReaderUtil, then the AG_CHANNEL and
 * UMENG_CHANNEL manifest metadata, then the trimmed ag_channel string resource, and finally
 * "anguo". Nothing is cached, so every call, including each isX check, reads these sources again.
 */
package com.norbelia.total.utils

import android.content.Context
import com.norbelia.total.AGBase
import com.tencent.vasdolly.helper.ChannelReaderUtil

object AGChannelUtils {
    fun getChannel(): String {
        // With no context in AGBase.mContext every source is skipped and the result is "anguo".
        AGBase.mContext?.let { context ->
            ChannelReaderUtil.getChannel(context)?.let { v ->
                if (v.isNotEmpty()) return v
            }
            ManifestUtils.getMetadata(context, "AG_CHANNEL")
                .let { v ->
                    if (!v.isNullOrEmpty()) return v
                }
            ManifestUtils.getMetadata(context, "UMENG_CHANNEL")
                .let { v ->
                    if (!v.isNullOrEmpty()) return v
                }
            // runCatching swallows failures of the resource lookup, and the return inside it still
            // exits getChannel because runCatching is inline.
            runCatching {
                val id = context.resources.getIdentifier(
                    "ag_channel", "string", context.packageName
                )
                if (id != 0) {
                    val channel = context.getString(id).trim()
                    if (channel.isNotEmpty()) return channel
                }
            }
        }
        return "anguo"
    }

    @Deprecated("Use getChannel()", ReplaceWith("getChannel()"))
    fun getUmChannel(): String = getChannel()
    /**
     * Checks compare exactly and case-sensitively, and isAnGuo is also true when no source yielded
     * a channel.
     */
    fun isAnGuo(): Boolean = "anguo" == getChannel()
    fun isHuaWei(): Boolean = "huawei" == getChannel()
    fun isHonor(): Boolean = "honor" == getChannel()
    fun isYYB(): Boolean = "yyb" == getChannel()
    fun isOppo(): Boolean = "oppo" == getChannel()
    fun isVivo(): Boolean = "vivo" == getChannel()
    fun isBaidu(): Boolean = "baidu" == getChannel()
    fun isSanliuling(): Boolean = "sanliuling" == getChannel()
    fun isWandoujia(): Boolean = "wandoujia" == getChannel()
    fun isXiaomi(): Boolean = "xiaomi" == getChannel()
    fun isSamsung(): Boolean = "samsung" == getChannel()
    fun isGoogle(): Boolean = "google" == getChannel()

    /** The analytics app key from the UMENG_APPKEY manifest meta-data, empty when absent. */
    fun getUmKey(): String = ManifestUtils.getMetadata(AGBase.mContext, "UMENG_APPKEY") ?: ""
}
