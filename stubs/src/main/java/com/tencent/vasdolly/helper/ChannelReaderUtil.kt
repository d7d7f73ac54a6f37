/*
 * Stand-in for VasDolly's channel reader (com.tencent.vasdolly.helper.ChannelReaderUtil), which no
 * registry here serves. VasDolly writes a channel name into the APK's signing block at packaging
 * time; this build writes none, so there is no channel to read and getChannel answers null (the
 * app then takes the channel from its manifest meta-data).
 */
package com.tencent.vasdolly.helper

import android.content.Context

object ChannelReaderUtil {
    @JvmStatic
    fun getChannel(context: Context): String? = null
}
