/*
 * Listens for the system locale-change broadcast and, when the user's stored language choice
 * follows the system (its langIsoCode is "default"), re-applies the new system locale through
 * Lingver and posts LanguageChanged on the default EventBus for subscribers to refresh. register
 * and unregister must be used as a pair on the same instance.
 */
package com.norbelia.total.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources

import com.norbelia.total.bean.AGUILang
import com.norbelia.total.bean.EventbusParam
import com.norbelia.total.utils.MMKVUtils
import com.yariksoffice.lingver.Lingver

import org.greenrobot.eventbus.EventBus

class LanguageChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_LOCALE_CHANGED) {
            val aguiLang = MMKVUtils.get("ag_language", AGUILang::class.java)
            // When nothing is stored under "ag_language", the safe call yields null, which never
            // equals "default", so an explicitly chosen language is left untouched.
            if (aguiLang?.langIsoCode == "default") {
                // If it's the default, you may need to update or refresh the UI here
                // based on the new system default locale.
                // The device's own locale: Locale.getDefault() still holds the one Lingver applied.
                val systemDefaultLocale = Resources.getSystem().configuration.locales[0]
                Lingver.getInstance().setLocale(context, systemDefaultLocale.language,systemDefaultLocale.country)
                Lingver.getInstance().applyLocale(context)
                EventBus.getDefault().post(EventbusParam.LanguageChanged())

            }
        }
    }

    companion object {

        /**
         * Returns the registered instance; keep it for unregister, since Android throws when asked
         * to unregister a receiver it does not hold.
         */
        fun register(context: Context) = LanguageChangeReceiver().also {
            // 创建 IntentFilter 并指定语言变更的广播动作
            val intentFilter = IntentFilter(Intent.ACTION_LOCALE_CHANGED)
            // 注册广播接收器
            context.registerReceiver(it, intentFilter)
        }

        fun unregister(context: Context, receiver: LanguageChangeReceiver) {
            // 在不需要接收广播时取消注册
            context.unregisterReceiver(receiver)
        }


    }
}
