/*
 * Chooses and applies the app's UI language and builds an Accept-Language header from it. The
 * choice is stored as an AGUILang under the key "ag_language" through MMKVUtils: setLanguage and
 * init write it, while getEffectiveLocale and getSupportedLanguages read it. An entry whose
 * langIsoCode is "default" means "follow the system locale". init writes such a default entry when
 * nothing usable is stored. Both init and setLanguage hand the locale to Lingver and to setLocale,
 * which updates the resource configuration of the given context.
 */
package com.norbelia.total.utils

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import com.norbelia.total.bean.AGUILang
import com.tencent.mmkv.MMKV
import com.yariksoffice.lingver.Lingver
import java.util.Locale

object AGLangUtils {

    /**
     * The result is a comma-separated list with quality weights; for example, an effective tag of
     * "zh-CN" gives "zh-CN,en;q=0.8", and a plain "en" gives "en,en-US;q=0.9".
     */
    fun getAcceptLanguage(locale: Locale = getEffectiveLocale()): String {
        val primary = getLanguageTag(locale)
        val primaryLang = locale.language.lowercase(Locale.ROOT)

        val parts = ArrayList<String>()
        parts.add(primary)

        // The bare language code is added only when the primary tag does not already start with
        // it.
        if (primaryLang.isNotBlank() && !primary.startsWith(primaryLang, ignoreCase = true)) {
            parts.add("$primaryLang;q=0.9")
        }

        // A non-English locale falls back to English at q=0.8, while an English primary tag adds
        // en-US at q=0.9 instead.
        if (primaryLang != "en") {
            parts.add("en;q=0.8")
        } else if (primary.startsWith("en", ignoreCase = true)) {
            parts.add("en-US;q=0.9")
        }

        return parts.joinToString(",")
    }

    /**
     * A failed read counts the same as a missing entry. A missing entry, a "default" entry or an
     * entry without a locale all resolve to the device default locale.
     */
    fun getEffectiveLocale(): Locale {
        val saved = runCatching { MMKVUtils.get("ag_language", AGUILang::class.java) }.getOrNull()
        return saved?.takeIf { it.langIsoCode != "default" }?.locale ?: Locale.getDefault()
    }

    /**
     * The BCP 47 tag is used when the locale gives one other than "und" (undetermined). Otherwise
     * language-country is built by hand, so Locale("fr", "") gives "fr", and a locale with no
     * language falls back to "zh-CN".
     */
    fun getLanguageTag(locale: Locale = getEffectiveLocale()): String {
        val tag = runCatching { locale.toLanguageTag() }.getOrNull().orEmpty()
        if (tag.isNotBlank() && tag != "und") return tag

        val language = locale.language
        val country = locale.country
        return when {
            language.isBlank() -> "zh-CN"
            country.isBlank() -> language
            else -> "$language-$country"
        }
    }

    /**
     * A new list is built on every call. The select flag is cleared on every entry, then set on
     * the one whose langIsoCode matches the stored entry. A missing or "default" stored entry
     * leaves no entry selected.
     */
    fun getSupportedLanguages(
        context: Context
    ): List<AGUILang> {
        val languages = listOf(
            AGUILang(
                langIsoCode = "en",
                showLangText = "English",
                locale = Locale.ENGLISH,
            ),

            // 中文
            AGUILang(
                langIsoCode = "zh-CN",
                showLangText = "中文(简体)",
                locale = Locale.forLanguageTag("zh-CN")
            ),

            // Taiwan (Traditional Mandarin)
            AGUILang(
                langIsoCode = "zh-TW",
                showLangText = "中文(繁體)",
                locale = Locale.forLanguageTag("zh-TW")
            ),

            // Spanish (support generic Spanish)
            AGUILang(
                langIsoCode = "es",
                showLangText = "Español",
                locale = Locale.forLanguageTag("es")
            ),

            // Arabic (ar)
            AGUILang(
                langIsoCode = "ar",
                showLangText = "العربية",
                locale = Locale.forLanguageTag("ar")
            ),

            // Hindi (hi)
            AGUILang(
                langIsoCode = "hi",
                showLangText = "हिन्दी",
                locale = Locale.forLanguageTag("hi")
            ),

            // Portuguese - Brazil and Portugal
            AGUILang(
                langIsoCode = "pt-BR",
                showLangText = "Português (Brasil)",
                locale = Locale.forLanguageTag("pt-BR")
            ),
            AGUILang(
                langIsoCode = "pt-PT",
                showLangText = "Português (Portugal)",
                locale = Locale.forLanguageTag("pt-PT")
            ),

            AGUILang(
                langIsoCode = "fr",
                showLangText = "Français",
                locale = Locale.FRENCH
            ),

            // Russian
            AGUILang(
                langIsoCode = "ru",
                showLangText = "Русский",
                locale = Locale.forLanguageTag("ru")
            ),

            AGUILang(
                langIsoCode = "ja",
                showLangText = "日本語",
                locale = Locale.JAPANESE
            ),
            AGUILang(
                langIsoCode = "ko",
                showLangText = "한국어",
                locale = Locale.KOREAN
            ),
            AGUILang(
                langIsoCode = "de",
                showLangText = "Deutsch",
                locale = Locale.GERMAN
            )
        )
        val config: AGUILang? = MMKVUtils.get("ag_language", AGUILang::class.java)

        languages.forEach { language ->
            language.isSelect = false
        }

        // Ensure only one language is selected
        if (config != null && config.langIsoCode != "default") {
            languages.find { it.langIsoCode == config.langIsoCode }?.apply {
                isSelect = true
            }
            return languages
        }

        return languages
    }


    /**
     * One of three paths is chosen from the stored entry. If nothing is stored, or a non-default
     * entry has no locale, storage is reset to a "default" entry that carries the current system
     * locale. A "default" entry follows the current system locale. Any other entry applies its own
     * locale, cut down to language and country. Every path ends with setLocale on the application.
     */
    fun init(context: Application) {

        val config: AGUILang? = MMKVUtils.get("ag_language", AGUILang::class.java)

        val mmkv = MMKV.defaultMMKV()
        // 首次运行时记录系统默认的语言和国家
        if (mmkv.getString("default_language", "") == "") {
            mmkv.encode("default_language", Locale.getDefault().language)
            mmkv.encode("default_country", Locale.getDefault().country)
        }

        val locale = config?.locale
        if (config == null || (config.langIsoCode != "default" && locale == null)) {
            val defaultLocale = Locale.getDefault()

            MMKVUtils.put(
                "ag_language",
                AGUILang(
                    langIsoCode = "default",
                    showLangText = "Follow System Language",
                    locale = defaultLocale,
                    isSelect = true
                )
            )

            Lingver.f.d(
                context,
                defaultLocale
            )
            Lingver.f.b().j(context)
            setLocale(
                context,
                defaultLocale
            )
            return
        }

        if (config.langIsoCode == "default") {
            val defaultLocale = Locale.getDefault()
            // Locale(language, country) drops the script and variant before the locale is passed
            // to Lingver, while setLocale below still gets the full system locale.
            Lingver.f.d(context, Locale(defaultLocale.language, defaultLocale.country))

            Lingver.f.b().j(context)

            setLocale(
                context,
                defaultLocale
            )
            return
        }

        val baseLocale = locale ?: Locale.getDefault()
        // The stored locale is cut down to language and country in the same way, so any script or
        // variant it held is not applied.
        val finalLocale = Locale(baseLocale.language, baseLocale.country)

        Lingver.f.d(context, finalLocale)

        setLocale(
            context = context,
            locale = finalLocale
        )
    }

    /**
     * The chosen language is applied through Lingver and to this context's resources before it is
     * saved. This lets later getEffectiveLocale, getAcceptLanguage and getSupportedLanguages calls
     * reflect the choice, and the next init applies it again.
     */
    fun setLanguage(
        context: Context,
        lang: AGUILang
    ) {
        Lingver.f.b().m(
            context = context,
            language = lang.locale.language,
            country = lang.locale.country
        )
        setLocale(context, lang.locale)
        MMKVUtils.put("ag_language", lang)
    }

    /**
     * The context's current Configuration object is changed in place and then pushed back through
     * updateConfiguration, so resources loaded through this context afterward use the new locale.
     */
    fun setLocale(
        context: Context,
        locale: Locale
    ) {
        val configuration = context.resources.configuration
        configuration.setLocale(locale)
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
    }
}
