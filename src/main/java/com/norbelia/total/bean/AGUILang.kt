/*
 * Holds one UI language entry and computes its settings subtitle.
 */
package com.norbelia.total.bean

import java.util.Locale

data class AGUILang(
    val langIsoCode: String,
    val showLangText: String,
    val locale: Locale,
    var isSelect: Boolean = false
) {
    /**
     * 设置页列表副标题：zh-TW 按系统语言固定为「中文 (繁体)」或英文「Chinese (Traditional)」，
     * 其余条目使用 [locale] 的显示名。
     */
    fun displaySubtitle(): String {
        // Matching ignores case, so zh-tw also takes the fixed-text branch.
        if (langIsoCode.equals("zh-TW", ignoreCase = true)) {
            val sysLang = Locale.getDefault().language.lowercase(Locale.ROOT)
            return if (sysLang == "zh") "中文 (繁体)" else "Chinese (Traditional)"
        }
        // The name is given in the default display locale.
        return locale.getDisplayName()
    }
}
