/*
 * Youth-mode settings screen. It shows YouthModContentShell (a switch guarded by a PIN dialog),
 * and isYouthMode() tells other screens whether the mode is on, from the youth_mode flag in MMKV.
 */
package com.norbelia.total.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.tencent.mmkv.MMKV

class YouthModActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { YouthModContentShell() }
    }

    companion object {
        @JvmStatic
        fun isYouthMode(): Boolean = MMKV.defaultMMKV().decodeBool("youth_mode")
    }
}
